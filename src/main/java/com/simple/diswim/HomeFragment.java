/*
 * Shows the home message list and keeps it in step with a local database and a SOAP web service.
 * On activity creation a HomeLoadTask reads the highest stored message number, asks the service
 * for newer messages and saves them. It then replaces homeMsglist with the full database set and
 * builds the adapter on the main thread. Pull-to-refresh and load-more run on worker threads that
 * add rows to homeMsglist and post to refreshOrMoreHandler, which rebuilds the rows and ends the
 * list's pending state. Context-menu actions pin, unpin or delete a row, writing the database
 * before the list, and the database manager is closed by onDestroy or by the last load task if one
 * is still running then.
 */
package com.simple.diswim;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.simple.diswim.db.DBManager;
import com.simple.diswim.entity.HomeMsg;
import com.simple.diswim.util.Base64Trans;
import com.simple.diswim.util.HomeDynamicListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HomeFragment extends Fragment implements
		HomeDynamicListView.HomeDynamicListViewListener {
	private static final String TAG = "HomeFragment";
	// 本地上所有主页消息
	private LinkedList<HomeMsg> homeMsglist = new LinkedList<HomeMsg>();
	/**
	 * Created once in onActivityCreated and shared by the load task, the item click handler and
	 * the context-menu actions, so it must stay open until the last of them has run.
	 */
	private DBManager dbm;
	private HomeDynamicListView homeListView;
	/**
	 * Null until the first load task finishes, since it is only built in onPostExecute.
	 */
	private HomeDynamicListViewAdapter homeAdapter;
	// 最近一次的装载任务（任务依次执行，它最后结束）
	private HomeLoadTask homeLoad;
	private LinearLayout homeLoadingLayout;
	private ProgressDialog homeDialog;

	/**
	 * The service path appended to the base address and the SOAP method name; both are used only
	 * by getJsonNewMessageByWS.
	 */
	private static String messageServiceName = "NewMessageService";
	private static String newMessageMethodName = "getNewMessagesWithJson4Android";

	/**
	 * A message with what 1 starts a fresh load and records it in homeLoad, which decides who
	 * closes the database; any other code is dropped.
	 */
	Handler syncHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				homeLoad = new HomeLoadTask();
				homeLoad.execute();
			}
		}
	};

	/**
	 * Receives worker-thread results on the looper this handler is bound to, so the views can be
	 * touched; what 0 is a refresh, 1 a load-more, and arg1 is the number of rows added. Rows are
	 * rebuilt only when arg1 is positive, but the list's pending state is always ended.
	 */
	Handler refreshOrMoreHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Refresh
				if (msg.arg1 > 0) {
					homeAdapter.notifyDataSetChanged();
					// Refreshed rows were put at the front, so the view jumps back to the top.
					homeListView.setSelection(0);
					homeListView.doneRefresh();
				} else
					homeListView.doneRefresh();
			} else if (msg.what == 1) {
				// More
				if (msg.arg1 > 0) {
					homeAdapter.notifyDataSetChanged();
					// Older rows were appended, so the view moves to the end of the list.
					homeListView.setSelection(homeMsglist.size());
					homeListView.doneMore();
				} else
					homeListView.doneMore();
			} else
				super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		homeLoadingLayout = (LinearLayout) getView().findViewById(
				R.id.home_loading_layout);
		homeListView = (HomeDynamicListView) getView().findViewById(
				R.id.home_message_lv);
		homeListView.setDoMoreWhenBottom(false);
		// Pull-to-refresh and load-more from the list are answered by onRefreshOrMore below.
		homeListView.setOnRefreshListener(this);

		homeDialog = new ProgressDialog(this.getActivity());
		homeDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// DB管理类
		if (dbm == null) dbm = new DBManager(getActivity().getApplicationContext());

		// homeLoad keeps this task so onDestroy can tell whether a load is still running.
		homeLoad = new HomeLoadTask();
		homeLoad.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog exists only once onActivityCreated has run.
		if (homeDialog != null) {
			homeDialog.dismiss();
		}
		// While a load still runs, its onPostExecute closes the database instead.
		if (dbm != null && homeLoad.getStatus() == AsyncTask.Status.FINISHED) dbm.closeDB();
	}

	/**
	 * Item 0 toggles the pin and item 1 deletes, matching the ids added in onCreateContextMenu;
	 * any other id returns false so other handlers may take it.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		boolean result = true;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem
				.getMenuInfo();
		// The menu id comes from the adapter's getItemId, which returns the row position, so it
		// indexes homeMsglist directly.
		int position = (int) menuInfo.id;
		switch (menuItem.getItemId()) {
		case 0:
			HomeMsg homeMsg = homeMsglist.get(position);
			// isTop holds the index the item had before pinning plus one, and 0 means not pinned.
			// Example: pinning row 3 stores 4 and moves the item to index 0; unpinning puts it
			// back at index 3.
			if (homeMsg.getIsTop() == 0) {
				homeMsg.setIsTop(position + 1);
				// 先更新数据库，再更新当前列表
				dbm.updateIsTop(position + 1, homeMsg.get_id());
				// A row already at index 0 needs no move; only its flag changes.
				if (position > 0) {
					// 更新当前列表
					homeMsglist.remove(position);
					homeMsglist.add(0, homeMsg);
					homeAdapter.notifyDataSetChanged();
				}
				homeListView.setSelection(0);
			} else {
				dbm.updateIsTop(0, homeMsg.get_id());
				// Read before the flag is cleared below, since the flag is the only record of the
				// row's old place.
				int pos = homeMsg.getIsTop() - 1;
				homeMsg.setIsTop(0);
				// 更新当前列表
				homeMsglist.remove(position);
				// After deletes the stored index may be past the end: then the row goes last.
				homeMsglist.add(Math.min(pos, homeMsglist.size()), homeMsg);
				homeAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			// The row is deleted from the database by its _id, then removed from the list at the
			// same index.
			HomeMsg delHomeMsg = homeMsglist.get(position);
			int ret = dbm.deleteHomeMsg(delHomeMsg.get_id() + "");
			Log.i(TAG, "dbm删除[" + delHomeMsg.getMsgId() + "]结果:[" + ret + "]");
			homeMsglist.remove(position);
			homeAdapter.notifyDataSetChanged();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Either way the new rows are made on a worker thread and handed back through
	 * refreshOrMoreHandler. Refresh puts five unread messages of type 2 at the front; load-more
	 * appends five read messages of type 1 at the end.
	 */
	@Override
	public boolean onRefreshOrMore(final HomeDynamicListView homeDynamicListView,
			boolean refresh) {

		if (refresh) {
			// Refresh
			Log.i(TAG, "刷新新数据！");
			new Thread(new Runnable() {

				@Override
				public void run() {
					List<HomeMsg> newHomeMsglist = new ArrayList<HomeMsg>();
					for (int i = 1; i <= 5; ++i) {
						HomeMsg homeMsg = new HomeMsg();
						homeMsg.setMsgId(i + "");
						homeMsg.setMsgType(2);
						homeMsg.setIsNew(1);
						homeMsg.setMsgTitle("新标题" + i);
						homeMsg.setMsgMemo("新摘要信息" + i + "...");
						homeMsg.setRcvTime("下午18:30");
						homeMsg.setMsgInfo("http://www.baidu.com");
						// Inserting at the front reverses the loop order, so the batch reads 5, 4,
						// 3, 2, 1 and lands before the existing rows in that order.
						newHomeMsglist.add(0, homeMsg);
					}
					// Locks the shared list while this worker thread changes it.
					synchronized (homeMsglist) {
						homeMsglist.addAll(0, newHomeMsglist);
					}
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = newHomeMsglist.size();
					refreshOrMoreHandler.sendMessage(msg);
				}
			}).start();

		} else {
			// More
			Log.i(TAG, "加载老数据！");
			new Thread(new Runnable() {

				@Override
				public void run() {
					List<HomeMsg> moreHomeMsglist = new ArrayList<HomeMsg>();
					for (int i = 1; i <= 5; ++i) {
						HomeMsg homeMsg = new HomeMsg();
						homeMsg.setMsgId(i + "");
						homeMsg.setMsgType(1);
						homeMsg.setIsNew(0);
						homeMsg.setMsgTitle("老标题" + i);
						homeMsg.setMsgMemo("老摘要信息" + i + "...");
						homeMsg.setRcvTime("下午18:30");
						homeMsg.setMsgInfo("老详细信息" + i);
						// Appending keeps the loop order, so the batch reads 1 to 5 after the
						// existing rows.
						moreHomeMsglist.add(homeMsg);
					}
					synchronized (homeMsglist) {
						homeMsglist.addAll(moreHomeMsglist);
					}
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = moreHomeMsglist.size();
					refreshOrMoreHandler.sendMessage(msg);
				}
			}).start();
		}
		return false;
	}

	/**
	 * Sends msgNo Base64-encoded as the msgNo property of a SOAP 1.1 request and Base64-decodes
	 * the first property of the reply. Returns an empty string when there is no reply, the reply
	 * is an anyType value, it decodes to an empty JSON array, or any exception is thrown; callers
	 * treat empty as no new messages.
	 */
	private static String getJsonNewMessageByWS(String msgNo) {
		String msgData = "";
		HttpTransportSE transport = new HttpTransportSE(
				"http://www.swim.example:8080/SRS/WS/" + messageServiceName);
		transport.debug = true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		SoapObject request = new SoapObject("http://webservice.simple.com/",
				newMessageMethodName);
		request.addProperty("msgNo", Base64Trans.encodeStr(msgNo));
		envelope.bodyOut = request;
		try {
			transport.call(null, envelope);
			if (envelope.getResponse() != null) {
				String retStr = ((SoapObject) envelope.bodyIn).getProperty(0)
						.toString();
				// An empty or nil value prints with anyType in its text and holds no Base64 data,
				// so it is cleared before decoding.
				if (retStr.contains("anyType")) {
					retStr = "";
				}
				msgData = Base64Trans.decodeStr(retStr);
				if(msgData.equals("[]"))
				{
					Log.i(TAG, "getJsonNewMessageByWS服务器返回[]");
					msgData = "";
				}
			} else {
				Log.i(TAG, "getJsonNewMessageByWS无返回值");
			}
		} catch (Exception e) {
			Log.i(TAG, "getJsonNewMessageByWS异常，详细信息：[" + e.getMessage() + "]");
		}
		return msgData;
	}

	/**
	 * Runs the sync off the main thread: doInBackground touches only the database and network, and
	 * onPostExecute does all view work. Its parameters and progress values are not used.
	 */
	private class HomeLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			homeLoadingLayout.setVisibility(ViewGroup.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			
			// A null number skips the network call, and the task then only reloads what the
			// database already holds.
			String msgNo = dbm.queryMaxLocalMsgNo();
			Log.i(TAG, "本地最新的消息编号为：[" + msgNo + "]");
			String newMsgJsonStr;
			try {
				newMsgJsonStr = "";
				if (msgNo != null) {
					newMsgJsonStr = getJsonNewMessageByWS(msgNo);
					Log.i(TAG, "getJsonNewMessageByWS返回值长度为：[" + newMsgJsonStr.length()
							+ "]");
				}

				// An empty reply skips parsing but still falls through to the database reload
				// below.
				if (newMsgJsonStr != null && !newMsgJsonStr.equals("")) {
					List<HomeMsg> msgList = new ArrayList<HomeMsg>();

					JSONArray msgJsonArray = new JSONArray(newMsgJsonStr);
					int jsonArrayLen = msgJsonArray.length();
					for (int i = 0; i < jsonArrayLen; i++) {
						JSONObject msgJsonObj = (JSONObject) msgJsonArray
								.get(i);
						HomeMsg homeMsg = new HomeMsg();
						homeMsg.setMsgId(msgJsonObj.getString("sno"));
						homeMsg.setMsgTitle(msgJsonObj.getString("title"));
						homeMsg.setMsgMemo(msgJsonObj.getString("memo"));
						// type arrives as a string and must hold an integer, since it is parsed
						// here.
						homeMsg.setMsgType(Integer.parseInt(msgJsonObj
								.getString("type")));
						homeMsg.setRcvTime(msgJsonObj.getString("deploy_time"));
						// 注意，消息内容和其类型有关，0 首页新闻 1首页公告
						String msgInfo = "";
						// Type 0 is a news item whose content is a page name appended to the
						// server's html folder to form the URL the web view opens; type 1 is a
						// notice whose content is the text itself; other types keep an empty info.
						if (msgJsonObj.getString("type").equals("0")) {
							msgInfo = "http://www.swim.example:8080/SRS/resources/html/"
									+ msgJsonObj.getString("content");
						} else if (msgJsonObj.getString("type").equals("1")) {
							msgInfo = msgJsonObj.getString("content");
						}

						Log.i(TAG, "消息内容:[" + msgInfo + "]");
						homeMsg.setMsgInfo(msgInfo);

						// 以下为本地服务器所没有的
						homeMsg.setIsTop(0);
						homeMsg.setTopTime("");
						homeMsg.setIsNew(1);
						homeMsg.setRemark("");
						msgList.add(homeMsg);
					}
					// The whole batch is written in one call after the loop, so a parse error in
					// any element leaves the database unchanged for this sync.
					if (msgList.size() > 0) {
						// 存入数据库
						dbm.addHomeMsg(msgList);
						Log.i(TAG, "接收并保存新消息-[" + msgList.size() + "]条");
					}
				}
			} catch (JSONException e) {
				// After a parse error the task still goes on to reload the stored messages.
				Log.e(TAG, "同步消息解析JSON字符串异常！详细信息：[" + e.getMessage() + "]");
			}
			// 读取数据库
			// The list is replaced by the database's full set, pin and read flags included.
			homeMsglist = dbm.queryHomeMsg();
			Log.i(TAG, "dbm查询[" + homeMsglist.size() + "]条记录");
			// Always non-empty, so onPostExecute builds the adapter while the fragment is attached.
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			// The screen was left during the loads: the last one closes the database.
			if (getActivity() == null && this == homeLoad) dbm.closeDB();
			// The user may have left before the load ended: a detached fragment builds no rows.
			if (!result.equals("") && getActivity() != null) {
				// The adapter builds its rows from homeMsglist as doInBackground left it.
				homeLoadingLayout.setVisibility(ViewGroup.GONE);
				homeAdapter = new HomeDynamicListViewAdapter();
				homeListView.setAdapter(homeAdapter);
				homeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Click positions count one row ahead of the data, so position 1 is index
						// 0 of homeMsglist.
						HomeMsg homeMsg = homeMsglist.get(position - 1);
						int msgType = homeMsg.getMsgType();

						String rcvTime = homeMsg.getRcvTime();
						String msgTitle = homeMsg.getMsgTitle();
						String msgInfo = homeMsg.getMsgInfo();

						ImageView imageSign = (ImageView) view
								.findViewById(R.id.home_message_sign_image);
						// Hides the unread mark on the tapped row directly, since no adapter
						// rebuild follows the click.
						imageSign.setVisibility(ViewGroup.GONE);
						// 更新当前列表
						homeMsg.setIsNew(0);
						homeMsglist.remove(position - 1);
						homeMsglist.add(position - 1, homeMsg);
						// 更新数据库
						dbm.updateIsNew(0, homeMsg.get_id());

						// Type 0 opens the web page view with title and URL, type 1 opens the
						// notice view with title, text and time; any other type is only marked
						// read.
						if (msgType == 0) {
							// 进入网页
							Intent intent = new Intent(getActivity(),
									HomeWebDetailActivity.class);
							Bundle dataBundle = new Bundle();
							dataBundle.putString("title", msgTitle);
							Log.i(TAG, "新闻URL-[" + msgInfo + "]");
							dataBundle.putString("info", msgInfo);
							intent.putExtras(dataBundle);
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.zoom_in, R.anim.hold);
						} else if (msgType == 1) {
							// 查看通知详细信息
							Intent intent = new Intent(getActivity(),
									HomeLocalDetailActivity.class);
							Bundle dataBundle = new Bundle();
							dataBundle.putString("title", msgTitle);
							dataBundle.putString("info", msgInfo);
							dataBundle.putString("time", rcvTime);
							intent.putExtras(dataBundle);
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.zoom_in, R.anim.hold);
						}
					}

				});
				// The menu label follows the pin flag, and the ids 0 and 1 given here are the ones
				// onContextItemSelected switches on.
				homeListView
						.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

							@Override
							public void onCreateContextMenu(ContextMenu conMenu,
									View view, ContextMenu.ContextMenuInfo info) {
								AdapterView.AdapterContextMenuInfo myInfo = (AdapterView.AdapterContextMenuInfo) info;
								// As in onContextItemSelected, the item id is the row index in
								// homeMsglist.
								int position = (int) myInfo.id;

								HomeMsg homeMsg = homeMsglist.get(position);
								conMenu.setHeaderTitle(homeMsg.getMsgTitle());

								if (homeMsg.getIsTop() > 0)
									conMenu.add(0, 0, 0, "取消置顶");
								else
									conMenu.add(0, 0, 0, "置顶");
								conMenu.add(0, 1, 1, "删除");
							}

						});

			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onCancelled() {

		}

	}

	/**
	 * Builds a view for every message at construction and on each notifyDataSetChanged, and
	 * getView returns those prebuilt views without using convertView. getCount reflects
	 * homeMsglist only as of the last rebuild, so every change to the list must be followed by
	 * notifyDataSetChanged before the list view reads it.
	 */
	public class HomeDynamicListViewAdapter extends BaseAdapter {

		View[] itemViews;

		public HomeDynamicListViewAdapter() {
			itemViews = new View[homeMsglist.size()];
			for (int i = 0; i < homeMsglist.size(); ++i) {
				HomeMsg homeMsg = homeMsglist.get(i);
				itemViews[i] = makeItemView(homeMsg.getMsgId(),
						homeMsg.getMsgType(), homeMsg.getIsNew(),
						homeMsg.getIsTop(), homeMsg.getMsgTitle(),
						homeMsg.getMsgMemo(), homeMsg.getRcvTime(),
						homeMsg.getMsgInfo());
			}
		}

		@Override
		public int getCount() {
			return itemViews.length;
		}

		@Override
		public View getItem(int position) {
			return itemViews[position];
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as id; the context menu relies on this to index homeMsglist.
			return position;
		}

		/**
		 * Pinned rows get a tinted background, unread rows show the mark, and the icon follows
		 * type 0 or 1. The memo is trimmed and cut to 20 characters plus "..."; an empty memo or
		 * the text null falls back to msgInfo under the same limit. Example: a 25-character memo
		 * shows its first 20 characters followed by "...".
		 */
		private View makeItemView(String msgId, int msgType, int isNew,
				int isTop, String msgTitle, String msgMemo, String rcvTime,
				String msgInfo) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater
					.inflate(R.layout.home_message, null);

			if (isTop > 0) {
				itemView.setBackgroundColor(Color.rgb(214, 235, 225));
			}

			ImageView imageSign = (ImageView) itemView
					.findViewById(R.id.home_message_sign_image);
			if (isNew == 1) {
				imageSign.setImageResource(R.drawable.sign);
			} else {
				imageSign.setVisibility(ViewGroup.GONE);
			}

			ImageView image = (ImageView) itemView
					.findViewById(R.id.home_message_image);
			if (msgType == 0) {
				image.setImageResource(R.drawable.news);
			} else if (msgType == 1) {
				image.setImageResource(R.drawable.notice);
			}

			TextView title = (TextView) itemView
					.findViewById(R.id.home_message_title);
			title.setText(msgTitle);

			TextView memo = (TextView) itemView
					.findViewById(R.id.home_message_memo);
			String memoStr = msgMemo;
			memoStr = memoStr.trim();
			if (memoStr.equals("") || memoStr.equals("null")) {
				if (msgInfo.length() > 20) {
					// ...>20
					memoStr = msgInfo.substring(0, 20);
					memoStr += "...";
				} else
					memoStr = msgInfo;
			} else {
				if (memoStr.length() > 20) {
					// ...>20
					memoStr = memoStr.substring(0, 20);
					memoStr += "...";
				}
			}
			memo.setText(memoStr);

			TextView date = (TextView) itemView
					.findViewById(R.id.home_message_date);
			date.setText(rcvTime);
			return itemView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return itemViews[position];
		}

		@Override
		public void notifyDataSetChanged() {
			// Every row view is rebuilt on each change, so the cost grows with the list size.
			itemViews = new View[homeMsglist.size()];
			for (int i = 0; i < homeMsglist.size(); ++i) {
				HomeMsg homeMsg = homeMsglist.get(i);
				itemViews[i] = makeItemView(homeMsg.getMsgId(),
						homeMsg.getMsgType(), homeMsg.getIsNew(),
						homeMsg.getIsTop(), homeMsg.getMsgTitle(),
						homeMsg.getMsgMemo(), homeMsg.getRcvTime(),
						homeMsg.getMsgInfo());
			}
			// The base call makes the list view re-read the count and views from the new array.
			super.notifyDataSetChanged();
		}
	}
}
