/*
 * Shows a spinner of matches above a fixed list of seven query entries, after a background task
 * has copied the server's match list into the local database. onActivityCreated starts
 * SearchLoadTask. The task fetches all matches through the SOAP helpers, deletes local matches the
 * server no longer lists, and downloads fresh schedules for matches that are not finished locally.
 * It then reads every stored match back into itemList. onPostExecute binds itemList to the spinner
 * and SearchListViewAdapter to the list, and a tap on a row opens an activity for the selected
 * match. The fragment and every task share one DBManager: onDestroy closes it if the latest task
 * has finished, otherwise that task closes it after the fragment has detached.
 */
package com.simple.diswim;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.simple.diswim.db.DBManager;
import com.simple.diswim.entity.CItem;
import com.simple.diswim.entity.MatchInfo;
import com.simple.diswim.util.Base64Trans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 赛事查询Fragment
 */
public class SearchFragment extends Fragment {
    /**
     * Log tag shared by the fragment, the task and the static SOAP helpers.
     */
    private static final String TAG = "SearchFragment";

    /**
     * Its selected CItem supplies the match number and name that every list-row tap sends to the
     * next activity.
     */
    private static Spinner spnMatch;
    /**
     * Rebuilt on the background thread from the local match table after each sync, then handed to
     * a new spinner adapter in onPostExecute.
     */
    private List<CItem> itemList;
    /**
     * Created only when null in onActivityCreated and used by every task from its background
     * thread; onDestroy and onPostExecute decide between them which one closes it.
     */
    private DBManager dbm;
    /**
     * Reassigned before every execute, so the identity check in onPostExecute and the status check
     * in onDestroy both look at the newest task.
     */
    private SearchLoadTask searchLoad;//最近一次的同步任务（任务依次执行，它最后结束）

    /**
     * Made visible in onPreExecute and hidden only when onPostExecute finds the fragment still
     * attached.
     */
    private LinearLayout searchLoadingLayout;	//加载层
    private SearchListViewAdapter searchAdapter;
    private ListView searchListView;

    private static ArrayAdapter<CItem> spnAdapter; //下拉框匹配的adapter

    public int flag = 0;
    /**
     * Both helpers call this same service and differ only in the method name they invoke.
     */
    private static String matchServiceName = "NewMatchService";
    private static String matchMethodName = "getMatchWithJson" ;
    private static String scheduleMethodName = "getScheduleWithJson" ;

    /**
     * Only inflates the layout; views are looked up later in onActivityCreated, once getView() can
     * return them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    /**
     * If the latest task is still running, the database stays open for it; that task's
     * onPostExecute sees getActivity() return null and closes it there instead.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //同步中离开页面时，由最后的同步任务结束时关闭数据库
        if (dbm != null && searchLoad.getStatus() == AsyncTask.Status.FINISHED) dbm.closeDB();
    }

    /**
     * Binds the views and starts the first sync. Because dbm is created only when null, a
     * re-created view keeps using the same manager.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        spnMatch= (Spinner) getView().findViewById(R.id.spn_match);
        searchLoadingLayout=(LinearLayout) getView().findViewById(R.id.search_loading_layout);
        searchListView=(ListView) getView().findViewById(R.id.search_item_lv);
        //取DB成绩管理类
        if (dbm == null) dbm = new DBManager(getActivity().getApplicationContext());
        searchLoad=new SearchLoadTask();
        searchLoad.execute();
    }

    /**
     * A message whose what is 1 starts a new sync task and makes it the latest one, taking over
     * responsibility for closing dbm; any other message is ignored.
     */
    Handler syncHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1) {
                searchLoad=new SearchLoadTask();
                searchLoad.execute();
            }
        }
    };

    /**
     * 查询赛事信息，并同步到本地数据库
     */
    private class SearchLoadTask extends AsyncTask<String,Integer,String>{
        /**
         * Runs on the UI thread before doInBackground, so the loading layer covers all of the
         * network and database work.
         */
        @Override
        protected void onPreExecute() {
            searchLoadingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Returns, as a string, how many matches had a schedule written, counting one per
         * addJsonMatchSchedule call. For example, two server matches that are unfinished and whose
         * schedules both arrive, plus one match already finished on both sides, give "2". A
         * JSONException ends the sync early, but the local table is still read, so the spinner
         * shows whatever is stored.
         */
        @Override
        protected String doInBackground(String... params) {
            List<MatchInfo> matchList;
            List<MatchInfo> localMatchList;
            String matchJsonStr;
            String scheduleStr;
            JSONArray matchJsonArray;
            JSONObject matchJsonObj;
            MatchInfo match;
            int retCode=0;  //返回值，从服务器获取信息并进行本地操作的结果
            //取本地数据库与服务器通讯
            try {
                // An empty argument requests every match. The helper returns an empty string for
                // no reply, "anyType", "[]" or any exception, and in each of those cases the whole
                // sync is skipped.
                matchJsonStr = getJsonMatchByWS("");
                //服务器正常返回非空信息后进行本地操作，否则无对应信息
                if (!matchJsonStr.equals("")) {
                    // Text that is not a JSON array throws JSONException here, before any local
                    // row is touched.
                    matchJsonArray = new JSONArray(matchJsonStr);
                    matchList = new ArrayList<MatchInfo>();
                    int isOver=0;
                    //解析JSON字符串
                    for (int i = 0; i < matchJsonArray.length(); i++) {
                        // Every field is read with getString, so a missing key throws
                        // JSONException and stops the parsing and the rest of the sync.
                        matchJsonObj = (JSONObject) matchJsonArray.get(i);
                        match = new MatchInfo();
                        match.setMatchNo(matchJsonObj.getString("match_no"));
                        match.setMatchName(matchJsonObj.getString("match_name"));
                        match.setMatchVenue(matchJsonObj.getString("match_venue"));
                        match.setStartDate(matchJsonObj.getString("match_start_date"));
                        match.setEndDate(matchJsonObj.getString("match_end_date"));
                        match.setMatchUrl(matchJsonObj.getString("match_url"));
                        // A JSON null reaches getString as the text "null" and is treated as not
                        // finished (0). Any other value goes through Integer.parseInt, so "1"
                        // gives 1.
                        if (matchJsonObj.getString("is_over")==null || matchJsonObj.getString("is_over").equals("null")) {
                            isOver=0;
                        } else {
                            isOver=Integer.parseInt(matchJsonObj.getString("is_over"));
                        }
                        match.setIsOver(isOver);
                        matchList.add(match);
                    }
                    // Pass one is a nested scan of local against server numbers that deletes every
                    // local match the server did not return. With local A and B and server B and
                    // C, only A is deleted here; C is handled in pass two.
                    int localHas;
                    //先找到本地比服务器端多出的赛事并删除
                    localMatchList=dbm.queryMatchInfo();
                    for (int i=0;i<localMatchList.size();i++) {
                        localHas=0;
                        for (int j=0;j<matchList.size();j++) {
                            if (localMatchList.get(i).getMatchNo().equals(matchList.get(j).getMatchNo())) {
                                localHas=1;//本地记录在服务器找到
                                break;
                            }
                        }
                        //执行删除并输出信息
                        if (localHas==0) {
                            int count=dbm.deleteMatchInfo(localMatchList.get(i).getMatchNo());
                            Log.i(TAG, "本地赛事["+localMatchList.get(i).getMatchNo()+"]在服务端没有，删除结果:[" + count+"]");
                        }
                    }
                    //根据服务器返回的内容和已保存的赛事情况进行相应的删除和插入操作
                    for (int i = 0; i < matchList.size(); i++) {
                        match=matchList.get(i);
                        // matchNo keys each schedule request, delete and lookup below.
                        String matchNo=match.getMatchNo();
                        //服务器端赛事未结束
                        if (match.getIsOver()==0) {
                            //从服务器端取具体赛程
                            scheduleStr = getJsonMatchScheduleByWS(matchNo,"0");  //第二个赋值为菜单位置,0为全部
                            //取到内容才进行本地处理
                            if (!scheduleStr.equals("")) {
                                //先删除本地的信息
                                int count=dbm.deleteMatchInfo(matchNo);
                                // The delete runs before addJsonMatchSchedule so the old rows for
                                // this match are gone before the new ones are written. The count
                                // is 0 when the match was not stored yet.
                                Log.i(TAG, "赛事["+matchNo+"]服务端未结束，本地直接删除，删除结果:[" + count+"]");
                                //然后进行插入操作
                                dbm.addJsonMatchSchedule(match, scheduleStr);
                                Log.i(TAG, "插入赛事日程["+matchNo+"]");
                                // Counted only after a schedule has been written; an empty fetch
                                // leaves retCode unchanged.
                                retCode=retCode+1;
                            }
                        } else {//服务器端赛事已结束
                            // The result is always dereferenced, and a null match number in it is
                            // taken to mean that no local row exists.
                            MatchInfo myMatch=dbm.queryMatchInfo(matchNo);
                            //查询到本地有此赛事时
                            if (myMatch.getMatchNo()!=null) {
                                //若本地赛事尚未结束
                                if (myMatch.getIsOver()==0) {  //本地有尚未结束的情况下，先删除本地，再插入新的
                                    //从服务器端取具体赛程
                                    scheduleStr = getJsonMatchScheduleByWS(matchNo,"0");  //第二个赋值为菜单位置,0为全部
                                    //取到内容才进行本地处理
                                    if (!scheduleStr.equals("")) {
                                        //删除本地的信息
                                        int count=dbm.deleteMatchInfo(matchNo);
                                        // Reached when the local copy was stored while the match
                                        // was still running, so it is replaced by the final
                                        // schedule.
                                        Log.i(TAG, "赛事["+matchNo+"]服务端结束，本地未结束，删除结果:[" + count+"]");
                                        //然后进行插入操作
                                        dbm.addJsonMatchSchedule(match, scheduleStr);
                                        Log.i(TAG, "插入赛事日程["+matchNo+"]");
                                        retCode=retCode+1;
                                    }
                                } else {//本地此赛事已结束，不再联网取数据，不再执行修改
                                    // Finished on both sides, so no schedule request is made; each
                                    // later sync costs no network call for this match.
                                    Log.i(TAG, "赛事["+matchNo+"]服务端与本地均已结束，不再插入赛事和日程");
                                }
                            } else {//未找到本地有对应赛事时，取服务器上赛程信息，插入本地
                                //从服务器端取具体赛程
                                scheduleStr = getJsonMatchScheduleByWS(matchNo,"0");  //第二个赋值为菜单位置,0为全部
                                //取到内容才进行本地处理
                                if (!scheduleStr.equals("")) {
                                    //直接插入本地
                                    dbm.addJsonMatchSchedule(match, scheduleStr);
                                    // Pass one never deletes this match because the server lists
                                    // it, so a plain insert is enough.
                                    Log.i(TAG, "赛事["+matchNo+"]服务端结束，本地没有，插入");
                                    retCode=retCode+1;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG,"同步比赛信息解析JSON字符串异常！详细信息：["+e.getMessage()+"]");
            }

            // Runs whether the sync succeeded, failed or was skipped, so the spinner always
            // reflects the local table; an empty table gives an empty spinner.
            itemList = new ArrayList<CItem>();
            matchList=dbm.queryMatchInfo();
            //将赛事信息加入Spinner赛事选单中
            for (int i=0;i<matchList.size();i++) {
                match= matchList.get(i);
                // The match number becomes the CItem id (GetID) and the name its value (GetValue);
                // the tap handler reads both back from the selected item.
                CItem cItem = new CItem(match.getMatchNo(), match.getMatchName());
                itemList.add(cItem);
            }
            Log.i(TAG, "赛事查询结果:["+matchList.size()+"]");
            //返回同步成功的赛事数
            return retCode+"";
        }

        //多线程异步任务回调函数
        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        //多线程异步任务回调函数
        @Override
        protected void onPostExecute(String result) {
            //同步中已离开页面，最后的同步任务结束时关闭数据库
            if (getActivity() == null && this == searchLoad) dbm.closeDB();
            //加载结束前已离开页面时，Fragment已脱离Activity，不再建列表
            if (!result.equals("") && getActivity() != null) {
                // Reached only when the fragment is still attached, so getActivity() is not null
                // for the adapters built below.
                searchLoadingLayout.setVisibility(View.GONE);

                // A new adapter on every run replaces whatever an earlier task bound, so the
                // spinner shows the latest itemList.
                spnAdapter = new ArrayAdapter<CItem>(getActivity(),android.R.layout.simple_spinner_dropdown_item,itemList);
                spnMatch.setAdapter(spnAdapter);

                // Built here rather than in onActivityCreated, so the query rows appear only after
                // the first sync has finished.
                searchAdapter=new SearchListViewAdapter();
                searchListView.setAdapter(searchAdapter);
                // The row position selects the target activity. Positions 0 to 6 follow the order
                // of itemViews in SearchListViewAdapter, so reordering one list means reordering
                // the other.
                searchListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Both stay empty when the spinner has no selection, which turns every
                        // case into a toast with no navigation.
                        String matchNo="";
                        String matchName="";
                        switch(position) {
                            //点击赛事介绍
                            case 0:
                                //取Spiner当前选中的赛事
                                if (spnMatch.getSelectedItem()!=null) {
                                    // trim() strips spaces around the stored id and name before
                                    // they are used as a lookup key or a title.
                                    matchNo=((CItem)spnMatch.getSelectedItem()).GetID().trim();
                                    matchName=((CItem)spnMatch.getSelectedItem()).GetValue().trim();
                                } else {
                                    Toast.makeText(getActivity(), "当前没有可供查询的赛事，请稍后再试！", Toast.LENGTH_LONG).show();
                                }
                                if (!matchNo.equals("")) {
                                    // Position 0 is the only case that reads the database again;
                                    // it sends the match's stored URL, not its number, under the
                                    // "info" key.
                                    MatchInfo match = dbm.queryMatchInfo(matchNo);

                                    Intent intent = new Intent(getActivity(), MatchWebViewActivity.class);
                                    Bundle dataBundle = new Bundle();
                                    dataBundle.putString("title", "赛事介绍");
                                    dataBundle.putString("info", match.getMatchUrl());
                                    intent.putExtras(dataBundle);
                                    getActivity().startActivity(intent);
                                    // Applied right after startActivity, so the new activity
                                    // slides in from the right.
                                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);//点击跳转到 activity跳转动画
                                }
                                break;
                            //点击比赛日程查询
                            case 1:
                                //取Spiner当前选中的赛事
                                if (spnMatch.getSelectedItem()!=null) {
                                    matchNo=((CItem)spnMatch.getSelectedItem()).GetID().trim();
                                    matchName=((CItem)spnMatch.getSelectedItem()).GetValue().trim();
                                } else {
                                    Toast.makeText(getActivity(), "当前没有可供查询的赛事，请稍后再试！", Toast.LENGTH_LONG).show();
                                }
                                if (!matchNo.equals("")) {
                                    // Positions 1 to 6 all send matchNo and matchName in the
                                    // bundle; only the target activity class differs.
                                    Intent intent = new Intent(getActivity(), ScheduleSearchActivity.class);
                                    Bundle dataBundle = new Bundle();
                                    dataBundle.putString("matchNo", matchNo);
                                    dataBundle.putString("matchName", matchName);
                                    intent.putExtras(dataBundle);
                                    getActivity().startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);//点击跳转到 activity跳转动画
                                }
                                break;
                            //点击秩序单查询
                            case 2:
                                //取Spiner当前选中的赛事
                                if (spnMatch.getSelectedItem()!=null) {
                                    matchNo=((CItem)spnMatch.getSelectedItem()).GetID().trim();
                                    matchName=((CItem)spnMatch.getSelectedItem()).GetValue().trim();
                                } else {
                                    Toast.makeText(getActivity(), "当前没有可供查询的赛事，请稍后再试！", Toast.LENGTH_LONG).show();
                                }
                                if (!matchNo.equals("")) {
                                    // Same bundle keys as the other cases, so the receiving
                                    // activity reads matchNo and matchName under identical names.
                                    Intent intent = new Intent(getActivity(), OrderSearchActivity.class);
                                    Bundle dataBundle = new Bundle();
                                    dataBundle.putString("matchNo", matchNo);
                                    dataBundle.putString("matchName", matchName);
                                    intent.putExtras(dataBundle);
                                    getActivity().startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);//点击跳转到 activity跳转动画
                                }
                                break;
                            //点击运动员参赛项目查询
                            case 3:
                                //取Spiner当前选中的赛事
                                if (spnMatch.getSelectedItem()!=null) {
                                    matchNo=((CItem)spnMatch.getSelectedItem()).GetID().trim();
                                    matchName=((CItem)spnMatch.getSelectedItem()).GetValue().trim();
                                } else {
                                    Toast.makeText(getActivity(), "当前没有可供查询的赛事，请稍后再试！", Toast.LENGTH_LONG).show();
                                }
                                if (!matchNo.equals("")) {
                                    Intent intent = new Intent(getActivity(), ItemSearchActivity.class);
                                    Bundle dataBundle = new Bundle();
                                    dataBundle.putString("matchNo", matchNo);
                                    dataBundle.putString("matchName", matchName);
                                    intent.putExtras(dataBundle);
                                    getActivity().startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);//点击跳转到 activity跳转动画
                                }
                                break;
                            //点击比赛成绩查询
                            case 4:
                                //取Spiner当前选中的赛事
                                if (spnMatch.getSelectedItem()!=null) {
                                    matchNo=((CItem)spnMatch.getSelectedItem()).GetID().trim();
                                    matchName=((CItem)spnMatch.getSelectedItem()).GetValue().trim();
                                } else {
                                    Toast.makeText(getActivity(), "当前没有可供查询的赛事，请稍后再试！", Toast.LENGTH_LONG).show();
                                }
                                if (!matchNo.equals("")) {
                                    // matchName is sent along so the receiving screen can show the
                                    // match without querying for it.
                                    Intent intent = new Intent(getActivity(), ScoreSearchActivity.class);
                                    Bundle dataBundle = new Bundle();
                                    dataBundle.putString("matchNo", matchNo);
                                    dataBundle.putString("matchName", matchName);
                                    intent.putExtras(dataBundle);
                                    getActivity().startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);//点击跳转到 activity跳转动画
                                }
                                break;
                            //点击全能成绩查询
                            case 5:
                                //取Spiner当前选中的赛事
                                if (spnMatch.getSelectedItem()!=null) {
                                    matchNo=((CItem)spnMatch.getSelectedItem()).GetID().trim();
                                    matchName=((CItem)spnMatch.getSelectedItem()).GetValue().trim();
                                } else {
                                    Toast.makeText(getActivity(), "当前没有可供查询的赛事，请稍后再试！", Toast.LENGTH_LONG).show();
                                }
                                if (!matchNo.equals("")) {
                                    Intent intent = new Intent(getActivity(), AllroundSearchActivity.class);
                                    Bundle dataBundle = new Bundle();
                                    dataBundle.putString("matchNo", matchNo);
                                    dataBundle.putString("matchName", matchName);
                                    intent.putExtras(dataBundle);
                                    getActivity().startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);//点击跳转到 activity跳转动画
                                }
                                break;
                            //点击比赛成绩公告（成绩排行榜）
                            case 6:
                                //取Spiner当前选中的赛事
                                if (spnMatch.getSelectedItem()!=null) {
                                    matchNo=((CItem)spnMatch.getSelectedItem()).GetID().trim();
                                    matchName=((CItem)spnMatch.getSelectedItem()).GetValue().trim();
                                } else {
                                    Toast.makeText(getActivity(), "当前没有可供查询的赛事，请稍后再试！", Toast.LENGTH_LONG).show();
                                }
                                if (!matchNo.equals("")) {
                                    // Last case. Any position beyond 6 matches no case and does
                                    // nothing.
                                    Intent intent = new Intent(getActivity(), RankSearchActivity.class);
                                    Bundle dataBundle = new Bundle();
                                    dataBundle.putString("matchNo", matchNo);
                                    dataBundle.putString("matchName", matchName);
                                    intent.putExtras(dataBundle);
                                    getActivity().startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);//点击跳转到 activity跳转动画
                                }
                                break;
                        }
                    }
                });

            }
        }

        //多线程异步任务回调函数
        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Builds all seven row views once in its constructor and returns those same View objects from
     * getView, ignoring convertView. This works only because the list is short and fixed.
     */
    public class SearchListViewAdapter extends BaseAdapter {
        View[] itemViews;
        public SearchListViewAdapter() {
            // The array length fixes getCount at 7, matching the seven cases of the tap handler.
            itemViews = new View[7];  // itemViews is View[]
            // The second argument selects the icon in makeItemView and equals the row position
            // plus one.
            itemViews[0] = makeItemView("赛事介绍", 1);
            itemViews[1] = makeItemView("比赛日程查询", 2);
            itemViews[2] = makeItemView("秩序单查询", 3);
            itemViews[3] = makeItemView("运动员参赛项目查询", 4);
            itemViews[4] = makeItemView("比赛成绩查询", 5);
            itemViews[5] = makeItemView("全能成绩查询", 6);
            itemViews[6] = makeItemView("比赛成绩公告", 7);
        }

        @Override
        public int getCount() {
            return itemViews.length;
        }

        @Override
        public View getItem(int position) {
            // Returns the row View itself rather than a data item; a position outside 0 to 6
            // throws ArrayIndexOutOfBoundsException.
            return itemViews[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, since rows are never reordered or removed.
            return position;
        }

        /**
         * Needs an attached activity for the inflater, which holds because the adapter is created
         * only in onPostExecute after getActivity() has been checked. An imgType outside 1 to 7
         * keeps the layout's default image.
         */
        private View makeItemView(String itemTitle, int imgType) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 使用layout的View扩展
            View itemView = inflater.inflate(R.layout.search_item, null);
            // 获得图片资源
            ImageView image = (ImageView) itemView.findViewById(R.id.search_item_image);
            // 为图片绑定数据
            switch (imgType) {
                case 1:
                    image.setImageResource(R.drawable.match);
                    break;
                case 2:
                    image.setImageResource(R.drawable.schedule);
                    break;
                case 3:
                    image.setImageResource(R.drawable.order);
                    break;
                case 4:
                    image.setImageResource(R.drawable.round);
                    break;
                case 5:
                    image.setImageResource(R.drawable.result);
                    break;
                case 6:
                    image.setImageResource(R.drawable.allround);
                    break;
                case 7:
                    image.setImageResource(R.drawable.record);
                    break;
            }

            // 获得文字资源
            TextView title = (TextView) itemView.findViewById(R.id.search_item_title);
            // 为组件绑定数据
            title.setText(itemTitle);
            return itemView;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns the prebuilt row for the position without recycling, so each row always
            // keeps its own icon and title.
            return itemViews[position];
        }
    }

    /**
     * 使用Webservice同步赛事信息,传入空表示同步所有赛事！
     */
    private static String getJsonMatchByWS(String matchNo){
        // Sends one SOAP 1.1 request with matchNo encoded by Base64Trans.encodeStr and returns the
        // JSON text decoded by Base64Trans.decodeStr. It returns an empty string when there is no
        // response, when the reply contains "anyType", when it decodes to "[]", or when any
        // exception is thrown. The call blocks, so it must run off the UI thread, as it does in
        // doInBackground.
        final String NAMESPACE = "http://webservice.simple.com/";  //缺省标准
        String URL = "http://www.results-service.example:8080/SRS/WS/"+matchServiceName;
        final String METHOD_NAME = matchMethodName;
        String matchData = "" ;
        HttpTransportSE ht = new HttpTransportSE(URL);
        // ksoap2's debug flag makes the transport keep the raw request and response text for
        // inspection.
        ht.debug = true;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject soapReq = new SoapObject(NAMESPACE, METHOD_NAME);
        //执行多个参数需要写很多行了
        soapReq.addProperty("matchNo",Base64Trans.encodeStr(matchNo));      //参数赋值
        envelope.bodyOut = soapReq;
        try {
            // The SOAP action is passed as null, so only the method name in the body selects the
            // operation.
            ht.call(null, envelope);
            if (envelope.getResponse()!= null) {
                // 获取返回的数据
                SoapObject object = (SoapObject)envelope.bodyIn;
                // 获取返回的结果
                String retStr=object.getProperty(0).toString();
                //如果服务器端取不到数据，会返回anyType{}
                if (retStr.contains("anyType")) retStr="";
                matchData= Base64Trans.decodeStr(retStr);
                // An empty JSON array becomes "" so callers need only one check for no data.
                if (matchData.equals("[]")) {
                    Log.i(TAG,"getJsonMatchByWS服务器返回[]");
                    matchData="";
                }
            } else {
                Log.i(TAG,"getJsonMatchByWS无返回值");
            }
        }catch (Exception e) {
            Log.i(TAG,"getJsonMatchByWS异常，详细信息：["+e.getMessage()+"]");
            //取值时错误不需要做特别处理
        }
        // Still "" unless a reply arrived, and every exception is swallowed above, so callers
        // never see an error; they see only an empty result.
        return matchData;
    }

    /**
     * 使用Webservice同步指定赛事日程,传入空表示同步所有日程！
     */
    private static String getJsonMatchScheduleByWS(String matchNo,String sceneNo){
        // Same exchange as getJsonMatchByWS, but it calls the schedule method and adds an encoded
        // sceneNo. The task always passes "0", which the calling comments describe as all scenes.
        final String NAMESPACE = "http://webservice.simple.com/";  //缺省标准
        String URL = "http://www.results-service.example:8080/SRS/WS/"+matchServiceName;
        final String METHOD_NAME = scheduleMethodName;
        String matchData = "" ;
        HttpTransportSE ht = new HttpTransportSE(URL);
        ht.debug = true;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject soapReq = new SoapObject(NAMESPACE, METHOD_NAME);
        //执行多个参数需要写很多行了
        soapReq.addProperty("matchNo",Base64Trans.encodeStr(matchNo));      //参数赋值
        // sceneNo is encoded the same way as matchNo; the server receives both as encoded strings.
        soapReq.addProperty("sceneNo",Base64Trans.encodeStr(sceneNo));      //参数赋值
        envelope.bodyOut = soapReq;
        try {
            ht.call(null, envelope);
            if (envelope.getResponse()!= null) {
                // 获取返回的数据
                SoapObject object = (SoapObject)envelope.bodyIn;
                // 获取返回的结果
                String retStr=object.getProperty(0).toString();
                //如果服务器端取不到数据，会返回anyType{}
                if (retStr.contains("anyType")) retStr="";
                matchData= Base64Trans.decodeStr(retStr);
                if (matchData.equals("[]")) {
                    Log.i(TAG,"getJsonMatchScheduleByWS服务器返回[]");
                    matchData="";
                }
            } else {
                Log.i(TAG,"getJsonMatchScheduleByWS无返回");
            }
        }catch (Exception e) {
            Log.i(TAG,"getJsonMatchScheduleByWS异常，详细信息：["+e.getMessage()+"]");
            //取值时错误不需要做特别处理
        }
        // An empty result makes SearchLoadTask skip both the delete and the insert for this match,
        // so its local schedule stays as it was.
        return matchData;
    }
}
