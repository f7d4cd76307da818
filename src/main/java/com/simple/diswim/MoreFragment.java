/*
 * Shows the "More" tab as a ListView whose adapter builds every row view once, up front. Tapping
 * position 0 opens AboutUsActivity with a slide-in animation. The layout is inflated in
 * onCreateView, and the list is wired up in onActivityCreated, once getView() and getActivity()
 * are both available.
 */
package com.simple.diswim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class MoreFragment extends Fragment 
{
	private ListView moreListView;
	private MoreListViewAdapter moreAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_more, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	    
	    // getView() returns the root inflated in onCreateView, so this lookup must run after it.
	    moreListView = (ListView)getView().findViewById(R.id.more_item_lv);
	    
	    // The adapter constructor inflates rows through getActivity(), so the fragment must
	    // already be attached.
	    moreAdapter  = new MoreListViewAdapter();
	    moreListView.setAdapter(moreAdapter);
	    
	    moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Positions match the indexes in itemViews, so a new row also needs its own case
				// here.
				switch(position)
				{
					case 0://关于数智赛事通程序
					    Intent sstIntent = new Intent(MoreFragment.this.getActivity(), AboutUsActivity.class);    	
				        // The bundle is empty; AboutUsActivity receives no parameters.
				        Bundle sstDataBundle = new Bundle();
				        //把参数传递给Intent
				        sstIntent.putExtras(sstDataBundle);
				    	MoreFragment.this.getActivity().startActivity(sstIntent);
				    	MoreFragment.this.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
				}
			}
	    });
	}
	
	public class MoreListViewAdapter extends BaseAdapter
	{
		/**
		 * One prebuilt view per row, indexed by list position; its length is the row count.
		 */
		View[] itemViews;
		
		public MoreListViewAdapter() 
		{
			itemViews = new View[1];
			itemViews[0] = makeItemView("关于数智赛事通", 1);
		}
		
		@Override
		public int getCount() 
		{
			return itemViews.length;
		}
		
		@Override
		public View getItem(int position) 
		{
			return itemViews[position];
		}
		
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		/**
		 * imgType selects the icon. Only 1 sets an image, and any other value leaves the layout's
		 * default.
		 */
		private View makeItemView(String itemTitle, int imgType)
		{
	           LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	           // Inflated with a null parent, so the root's layout parameters from the XML are
	           // dropped.
	           View itemView = inflater.inflate(R.layout.search_item, null);
             
	           //显示图标
	           ImageView image = (ImageView) itemView.findViewById(R.id.search_item_image);
	           switch(imgType)
	           {
	           	case 1:
	               image.setImageResource(R.drawable.sst);
	           	break;
	           }
             
	           //显示title
	           TextView title = (TextView) itemView.findViewById(R.id.search_item_title);
	           title.setText(itemTitle);
             
	           return itemView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// convertView is ignored, and the same prebuilt view is returned on every call. This
			// works because each row has exactly one view of its own.
			return itemViews[position];
		}
		
	}
}
