/*
 * Lets a user pick a competition, enter an ID and password, and log in through SOAP web services
 * before moving to the main screen. On creation it starts a MatchTask that fetches the competition
 * list off the UI thread and fills the spinner's adapter. Clicking login validates the fields, may
 * store the credentials in the "userInfo" preferences, and starts a LoginTask with the selected
 * match number, ID and password. The click handler writes matchNo, matchName, userId and userPwd
 * into fields that LoginTask reads again when it forwards them to MainActivity. The checkbox
 * listener owns the ISCHECK flag that onCreate reads to prefill the form.
 */
package com.simple.diswim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.simple.diswim.entity.CItem;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginActivity extends Activity {
	
	private static final String TAG = "LoginActivity";
	private Spinner spnMatch;
	private EditText edtId;
	private EditText edtPwd;
	private Button btnLogin;
	private SharedPreferences sp;
	private CheckBox rememberMe;
	private LinearLayout loginLoadingLayout;
	
	/**
	 * Starts empty. MatchTask.onPostExecute appends one CItem per competition, and the adapter
	 * shows each item using its toString().
	 */
	private ArrayAdapter<CItem> spnAdapter;
	
	/**
	 * Each service name is appended to the shared base address, and each method name is sent in
	 * the SOAP body under the same namespace.
	 */
	private String matchServiceName = "MatchService";
	private String matchMethodName = "getMatch";
	
	private String loginServiceName = "LoginService";
	private String loginMethodName = "getUserVerify";
	
	/**
	 * Set when login is clicked and read again in LoginTask.onPostExecute, both to build
	 * MainActivity's extras and for the permission-error message.
	 */
	private String matchName;
	private String matchNo;
	private String userId;
	private String userPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		//放宽线程策略：磁盘与网络访问只记录日志
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		    .detectDiskReads()
		    .detectDiskWrites()
		    .detectNetwork()
		    .penaltyLog()
		    .build());
		// The VM policy logs leaked SQLite or closeable objects, and penaltyDeath then ends the
		// process.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		    .detectLeakedSqlLiteObjects()
		    .detectLeakedClosableObjects()
		    .penaltyLog()
		    .penaltyDeath()
		    .build());
		
		spnMatch = (Spinner)findViewById(R.id.spn_match);
		edtId = (EditText)findViewById(R.id.edt_id);
		edtPwd = (EditText)findViewById(R.id.edt_pwd);
		btnLogin = (Button)findViewById(R.id.btn_login);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		rememberMe = (CheckBox)findViewById(R.id.cb_remember_me);
		loginLoadingLayout = (LinearLayout)findViewById(R.id.login_loading_layout);
		
		// The list stays empty until MatchTask delivers, so until then getSelectedItem() returns
		// null and login is refused with a toast.
		List<CItem> itemList = new ArrayList<CItem>();
		
		spnAdapter = new ArrayAdapter<CItem>(this, android.R.layout.simple_spinner_item, itemList);
		spnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnMatch.setAdapter(spnAdapter);
		spnMatch.setOnItemSelectedListener(new MatchSpinnerSelectedListener());
		spnMatch.setVisibility(View.VISIBLE);
		//赛事列表在后台获取，不阻塞UI线程
		new MatchTask().execute();
		
		// The box is checked here before its listener is attached below, so restoring the state
		// does not rewrite ISCHECK. The "" defaults leave the fields blank when nothing was
		// stored.
		boolean isCheck = sp.getBoolean("ISCHECK", false);
		if (isCheck) {
			rememberMe.setChecked(true);
			edtId.setText(sp.getString("USER_NAME", ""));
			edtPwd.setText(sp.getString("PASSWORD", ""));
		}
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both values are trimmed, so input made only of spaces counts as empty. The ID is
				// checked before the password, so each click shows at most one toast.
				userId = edtId.getText().toString().trim();
				userPwd = edtPwd.getText().toString().trim();
				if (userId.equals("")) {
					Toast.makeText(LoginActivity.this, "请填写用户名", Toast.LENGTH_LONG).show();
				}else{
					if (userPwd.equals("")) {
						Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
					}else{
						// Saving happens before the server verifies anything, whatever the server
						// later answers.
						if (rememberMe.isChecked()) {
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("USER_NAME", userId);
							editor.putString("PASSWORD", userPwd);
							editor.commit();
						}
						
						// Null while the adapter is empty, for example before MatchTask finishes
						// or when the service returned no data.
						if (spnMatch.getSelectedItem() != null) {
							// The ID becomes the matchNo sent to the login service. The value is
							// the display name passed on to MainActivity.
							matchNo = ((CItem)spnMatch.getSelectedItem()).GetID().trim();
							matchName = ((CItem)spnMatch.getSelectedItem()).GetValue().trim();
							//创建异步任务，并开启
							LoginTask login = new LoginTask();
							// The order matters: doInBackground reads the parameters by position
							// as match number, ID and password.
							login.execute(matchNo, userId, userPwd);//启动异步任务
						}else{
							Toast.makeText(LoginActivity.this, "当前没有可供查询的赛事，请稍后再试！", Toast.LENGTH_LONG).show();
						}
						
					}
				}
			}
		});
		
		rememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Unchecking removes only PASSWORD. USER_NAME stays stored but is not prefilled on
				// the next start, because ISCHECK is then false.
				if (rememberMe.isChecked()) {
					Log.i(TAG, "记住密码已选中！");
					sp.edit().putBoolean("ISCHECK", true).commit();
				}else{
					Log.i(TAG, "记住密码没有选中！");
					//不再记住时删除已保存的密码
					sp.edit().putBoolean("ISCHECK", false).remove("PASSWORD").commit();
				}
				
			}
		});
		
	}

	/**
	 * 获取赛事信息
	 */
	private String getMatchDataByWS(){
		final String SERVICE_URL = "http://www.srs-service.example:8080/SRS/WS/" + matchServiceName;//WebService服务地址
		String matchData = "";
		//创建HttpTransportSE对象，传递WebService服务器地址  
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);  
		ht.debug = true;  
		//使用SOAP1.1协议创建Envelop对象  
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
		//实例化SoapObject对象：第一个参数是目标命名空间，第二个参数是所要调用的方法名称
		SoapObject request = new SoapObject("http://webservice.simple.com/", matchMethodName);
		envelope.bodyOut = request;//将SoapObject对象设置为SoapEnvelope对象的传出SOAP消息  
		try {  
			// A null SOAP action is passed, so only the endpoint address and the method name in
			// the body pick the operation.
			ht.call(null, envelope);//调用WebService  
			if (envelope.getResponse() != null) {  //判断是否有返回值  
				// The first property of the response body is returned as text. Any exception, from
				// the network or the cast, is printed and leaves "", which MatchTask treats as no
				// data.
				matchData = ((SoapObject)envelope.bodyIn).getProperty(0).toString();
				Log.i("diswim", "返回值 = [" + matchData + "]");
			}else{
				Log.i("diswim", "无返回值");
			}
		} catch (Exception e) {  
			e.printStackTrace();  
		}
		return matchData;
	}
	
	/**
	 * 登录校验
	 */
	private String loginVerifyByWS(String matchNo, String userId, String userPwd){
		final String SERVICE_URL = "http://www.srs-service.example:8080/SRS/WS/" + loginServiceName;//WebService服务地址
		String verifyResult = "";
		//创建HttpTransportSE对象，传递WebService服务器地址  
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);  
		ht.debug = true;  
		//使用SOAP1.1协议创建Envelop对象  
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
		//实例化SoapObject对象：第一个参数是目标命名空间，第二个参数是所要调用的方法名称
		SoapObject request = new SoapObject("http://webservice.simple.com/", loginMethodName);
		// The property names must match the service's parameter names, and the properties are
		// added in request order.
		request.addProperty("matchNo", matchNo);
		request.addProperty("userId", userId);
		request.addProperty("userPwd", userPwd);
		envelope.bodyOut = request;//将SoapObject对象设置为SoapEnvelope对象的传出SOAP消息  
		try {  
			ht.call(null, envelope);//调用WebService  
			if (envelope.getResponse() != null) {  //判断是否有返回值  
				// The first response property is the status code that LoginTask.onPostExecute
				// interprets. A failed call returns "" instead.
				verifyResult = ((SoapObject)envelope.bodyIn).getProperty(0).toString();
				Log.i("diswim", "返回值 = [" + verifyResult + "]");
			}else{
				Log.i("diswim", "无返回");
			}
		} catch (Exception e) {  
			e.printStackTrace();  
		}
		return verifyResult;
	}
	
	/**
	 * 后台获取赛事列表并填入赛事下拉框
	 */
	private class MatchTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return getMatchDataByWS();
		}
		
		@Override
		protected void onPostExecute(String matchStr) {
			//获取赛事列表，格式为 "编号_名称,编号_名称,..."
			Log.i(TAG, "WebService返回值为：[" + matchStr + "]");
			// "" means either an empty answer or a failed call. In both cases the spinner stays
			// empty.
			if (!matchStr.equals("")) {
				String [] matchItem = matchStr.split(",");
				for (int i = 0; i < matchItem.length; i++) {
					// Example: "3_Spring Meet,5_Finals" splits into "3_Spring Meet" and
					// "5_Finals", giving CItem("3", "Spring Meet") and CItem("5", "Finals"). The
					// ID comes first and the name second.
					String [] mItem = matchItem[i].split("_");
					CItem cItem = new CItem(mItem[0], mItem[1]);
					spnAdapter.add(cItem);
				}
			}
		}
	}
	
	 private class LoginTask extends AsyncTask<String, Integer, String> {
		 
	    	/**
	    	 * 在后台任务开始执行之前调用，在主线程中执行，在这里显示加载动画并禁用登录按钮
	    	 */
	        @Override
	        protected void onPreExecute() {
	            Log.i(TAG, "onPreExecute() called");
	            loginLoadingLayout.setVisibility(View.VISIBLE);
	            // While the task runs, the disabled button stops a second LoginTask from starting.
	            // It is enabled again only on failure, because on success the activity finishes.
	            btnLogin.setEnabled(false);
	            ImageView loadImage = (ImageView)findViewById(R.id.load_img);
	            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),  
	                 R.anim.animation);  
	             loadImage.startAnimation(hyperspaceJumpAnimation);  
	        }
	 
	        /**
	         * 在后台执行登录校验
	         * 参数依次为赛事编号、用户名、密码（与execute()传入的参数一致），
	         * 返回值会传给onPostExecute
	         */
	        @Override
	        protected String doInBackground(String... params) {
	            Log.i(TAG, "doInBackground(Params... params) called");
	            // loginVerifyByWS catches its own exceptions, so a failure reaches onPostExecute
	            // as "" rather than as a thrown error.
	            return loginVerifyByWS(params[0], params[1], params[2]);//返回登录验证结果
	        }
	 
	        /**
	         * 当后台操作进度改变时会被调用，可根据后台操作进行相应的UI显示
	         */
	        @Override
	        protected void onProgressUpdate(Integer... progresses) {
	            Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
	        }
	 
	        /**
	         * 当后台操作结束时，此方法会被调用，可根据计算结果进行相应的UI显示
	         */
	        @Override
	        protected void onPostExecute(String result) {
	            Log.i(TAG, "onPostExecute(Result result) called");
	            // "0" means success, "1" wrong credentials, and "2" no permission for the chosen
	            // match. Anything else, including "", is shown as a system fault.
	            if (result.equals("0")) {//登陆成功
	            	Intent intent = new Intent(LoginActivity.this, MainActivity.class);
	            	Bundle dataArgs = new Bundle();
	            	dataArgs.putString("matchNo", matchNo);
	            	dataArgs.putString("userId", userId);
	            	dataArgs.putString("userPwd", userPwd);
	            	dataArgs.putString("matchName", matchName);
	            	intent.putExtras(dataArgs);
	            	startActivity(intent);
	            	// finish() removes this screen, so pressing back in MainActivity does not
	            	// return to the login form.
	            	finish();
	            }else{
	            	// This undoes onPreExecute, hiding the loading overlay and allowing another
	            	// attempt.
	            	loginLoadingLayout.setVisibility(View.INVISIBLE);
	            	btnLogin.setEnabled(true);
	            	if (result.equals("1")) {
	            		Toast.makeText(LoginActivity.this, "用户名或密码错误，请重新登录！", Toast.LENGTH_LONG).show();
					}else if(result.equals("2")){
						Toast.makeText(LoginActivity.this, "您没有查询-[" + matchName + "]-的权限！", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(LoginActivity.this, "系统故障，请稍后再试！", Toast.LENGTH_LONG).show();
					}
	            }
	        }
	 
	        /**
	         * 在用户取消作业时被调用
	         */
	        @Override
	        protected void onCancelled() {
	            Log.i(TAG, "onCancelled() called");
	        }
	 
	    }
	
	/**
	 * Both callbacks are empty. The chosen match is read with getSelectedItem() when login is
	 * clicked.
	 */
	class MatchSpinnerSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
}
