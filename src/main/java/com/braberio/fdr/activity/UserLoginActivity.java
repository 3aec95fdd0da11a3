/*
 * Login screen offering phone-and-password login plus QQ or Sina Weibo login through ShareSDK. A
 * password login runs onClick, check, then toLogin, which posts mMap to loginUrl; a third-party
 * login runs authorize, and onComplete then fills mMap from the platform profile and posts it to
 * thirdUrl. Both server replies arrive in parseData, told apart by request code, where the profile
 * is stored in shared preferences and FDRApplication.userId before the screen routes on loginFlag.
 * ShareSDK cancel and error callbacks reach the UI only through handler and handleMessage.
 */
package com.braberio.fdr.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.TaskActivity;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.widget.IconFontTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the click listener for every button, the Handler callback and the
 * ShareSDK listener, so all of these share the fields below.
 */
public class UserLoginActivity extends TaskActivity implements View.OnClickListener, Handler.Callback, PlatformActionListener {
	
	private IconFontTextView tv_close;
	private IconFontTextView tv_sina;
	private IconFontTextView tv_qq;
	
	private EditText et_phone;
	private EditText et_pwd;
	private TextView tv_forget_pwd;
	private TextView tv_regist;
	private Button btn_login;
	
	/**
	 * Shared by both login paths; each path clears it before filling it, so keys left by the other
	 * path never reach the server.
	 */
	private Map<String,String> mMap;//传输数据载体
	
	private static final int MSG_SMSSDK_CALLBACK = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR= 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	/**
	 * Both URLs are built from FDRApplication.SERVER_PATH when the activity is constructed.
	 */
	private String thirdUrl = FDRApplication.SERVER_PATH+"clientUser/loginClientUser";//第三方登录地址
	private String loginUrl = FDRApplication.SERVER_PATH+"clientUser/loginClientUserByPassword";//登录地址
	
	/**
	 * Set in onClick just before authorize and read in onComplete to choose the "type" value sent
	 * to the server.
	 */
	private int qqOrSina;//0代表qq登录，1代表新浪登录
	
	/**
	 * 0 means finish into the user center; 1 to 4 pick a target in toWhere; any other value makes
	 * a successful login start nothing.
	 */
	private int loginFlag;
	
	private Handler handler;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		// A missing extra yields 0, the user-center route.
		loginFlag = getIntent().getIntExtra("loginFlag", 0);
		// Created here on the UI thread, so handleMessage runs on that thread whichever thread
		// calls sendEmptyMessage.
		handler = new Handler(this);
		
		mMap = new HashMap<String, String>();
		
		initView();
	}
	
	private void initView() {
		tv_close = (IconFontTextView) findViewById(R.id.tv_close);
		tv_sina = (IconFontTextView) findViewById(R.id.tv_sina);
		tv_qq = (IconFontTextView) findViewById(R.id.tv_qq);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		
		et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		tv_close.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		tv_qq.setOnClickListener(this);
		tv_sina.setOnClickListener(this);
		
		//密码只保留允许的字符
		et_pwd.addTextChangedListener(new TextWatcher() {
			
			// Text as it stood before the current edit, compared in afterTextChanged to see
			// whether anything changed.
			String tmp="";
			// Whitelist of password characters: '.', '_', digits and ASCII letters.
			String digits ="._0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				tmp=s.toString();
				if(tmp.equals("")){
					
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str=s.toString();
				// Example: typing "ab#" filters to "ab", which differs, so setText("ab") fires
				// this watcher again; that pass sees "ab" against tmp "ab#", filters to "ab" equal
				// to str and returns, ending the recursion.
				if(!str.equals(tmp)){
					StringBuffer sb=new StringBuffer();
					for (int i = 0; i < str.length(); i++) {
						if(digits.indexOf(str.charAt(i))>=0){
							sb.append(str.charAt(i));
						}
					}
					
					
					tmp=sb.toString();
					if(tmp.equals(str)){
						return;
					}
			        et_pwd.setText(tmp);
					Editable etext = et_pwd.getText();
					// setText resets the cursor, so it is moved back to the end for further
					// typing.
					et_pwd.setSelection(etext.length());
					
					return;
					
				}
			}
		});
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_close:
			finish();
			// Finishing with this transition gives the same exit animation as the back key in
			// onKeyDown.
			overridePendingTransition(R.anim.my_alpha_action, R.anim.slide_down_out);
			break;
		case R.id.btn_login://登陆
			if(check()){
				toLogin();
			}
			break;
		case R.id.tv_forget_pwd://忘记密码
			Intent intent0 = new Intent(this,UserForgetPassWordActivity.class);
			startActivity(intent0);
			break;
		case R.id.tv_regist://注册
			Intent intent = new Intent(this,UserRegistActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_sina://微博登陆
			// The progress bar shown here is hidden in handleMessage when authorization is
			// cancelled or fails.
			showProgressBar();
			qqOrSina = 1;
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(sina);
			break;
		case R.id.tv_qq://qq登陆
			showProgressBar();
			qqOrSina = 0;
			Platform qzone = ShareSDK.getPlatform (QQ.NAME);
			authorize(qzone);
			break;
		default:
			break;
		}
	}
	
	//密码登录
	private void toLogin(){
		// Clearing drops third-party keys such as "type" and "avatarUrl" left by an earlier
		// onComplete.
		mMap.clear();
		mMap.put("username", et_phone.getText().toString());//手机号
		mMap.put("password", et_pwd.getText().toString());
		
		// The request code is what lets parseData pick the password-login branch for the reply.
		onAddTaskPost(Constants.REQREST_POST_LOGIN, mMap, loginUrl, context);
	}
	
	//登录验证
	private boolean check() {
		// Passes only when the phone is non-blank, exactly 11 characters long and starts with '1',
		// and the trimmed password is non-blank; for example "13812345678" with "abc" passes,
		// while "23812345678" shows the wrong-number toast.
		boolean isTalk = false;
		
		if (et_phone.getText().toString().trim().equals("")) {
			showToast(this, "手机号码不能为空");
		} else if (et_phone.getText().toString().length() == 11
				&& et_phone.getText().toString().substring(0, 1).equals("1")) {
			
			if (et_pwd.getText().toString().trim().equals("")) {
				showToast(this, "密码不能为空");
			} else {
				isTalk = true;
			}

		} else {
			showToast(this, "手机号码不正确");
		}
		
		return isTalk;
	}
	
	

	//第三方授权
	private void authorize(Platform plat) {
		// A null platform returns without contacting any service.
		if (plat == null) {
			return;
		}
		plat.setPlatformActionListener(this);
		// Removing the stored account forces a fresh authorization on every tap, and
		// showUser(null) asks for the signed-in user's profile, which is why the callbacks check
		// for ACTION_USER_INFOR.
		plat.removeAccount(true);
		plat.SSOSetting(true);
		plat.showUser(null);
	}



	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Only the user-info action is reported; a cancel of any other action is ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			// The platform's stored user id goes out as "username" and its nickname as
			// "loginName"; the server reply then comes back through parseData with
			// REQREST_POST_THIRDLOGIN.
			String id = platform.getDb().getUserId();
			String username = platform.getDb().getUserName();//昵称
			String face = platform.getDb().getUserIcon();//头像地址
			mMap.clear();
			mMap.put("username", id);//用户id
			mMap.put("loginName", username);//用户名
			mMap.put("avatarUrl", face);//头像地址
			if(qqOrSina == 0){
				mMap.put("type", "qq");//类型
			}else{
				mMap.put("type", "weibo");//类型
			}
			onAddTaskPost(Constants.REQREST_POST_THIRDLOGIN, mMap, thirdUrl, context);
		}
	}
	
	@Override
	public void onError(Platform arg0, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// The stack trace is printed for every action, not only user-info requests.
		t.printStackTrace();
	}

	//回调
	@Override
	public void parseData(int requestCode, JSONObject responsePost) {
		// Both branches read the same fields; any missing key or wrong type throws JSONException
		// before userId or preferences are touched, so a failed parse shows "登录失败" and changes no
		// stored state.
		if(requestCode == Constants.REQREST_POST_THIRDLOGIN){//第三方登录
			try {
				JSONObject ob = responsePost.getJSONObject("data");
				String loginName = "";//用户别名
				// org.json's getString renders a JSON null as the text "null", and that text is
				// turned into an empty string here; fields without this check keep the text
				// "null".
				if(ob.getString("loginName").equals("null")){
					loginName = "";
				}else{
					loginName = ob.getString("loginName");
				}
				String avatarUrl = ob.getString("avatarUrl");//用户头像地址
				String username = ob.getString("username");
				String loginType = ob.getString("loginType");
				String sex = ob.getString("sex");
				String lastUpdateTime = ob.getString("lastUpdateTime");
				boolean firstLogin = ob.getBoolean("firstLogin");
				String clientUserId = ob.getString("clientUserId");
				String city = ob.getString("city");
				String integral = ob.getString("integral");
				String weixinId = ob.getString("weixinId");
				String phoneNumber = "";
				if(ob.getString("phoneNumber").equals("null")){
					phoneNumber = "";
				}else{
					phoneNumber = ob.getString("phoneNumber");
				}
				
				String budgetTotalPrice = "";
				if(ob.getString("budgetTotalPrice").equals("null")){
					budgetTotalPrice = "";
				}else{
					budgetTotalPrice = ob.getString("budgetTotalPrice");
				}
				
				String requiredType = "";
				if(ob.getString("requiredType").equals("null")){
					requiredType = "";
				}else{
					requiredType = ob.getString("requiredType");
				}
				
				String description = ob.getString("description");
				// getInt throws for a null or non-numeric age, which fails the whole login.
				Integer age = ob.getInt("age");
				String name = "";
				if(ob.getString("name").equals("null")){
					name = "";
				}else{
					name = ob.getString("name");
				}
				String requiredSize = "";//需求面积
				if(ob.getString("requiredSize").equals("null")){
					requiredSize = "";
				}else{
					requiredSize = ob.getString("requiredSize");
				}
				String creationTime = ob.getString("creationTime");
				String lastLoginTime = ob.getString("lastLoginTime");
				String enabled = ob.getString("enabled");
				boolean infoFinished = ob.getBoolean("infoFinished");
				String requiredArea = "";//需求位置
				if(ob.getString("requiredArea").equals("null")){
					requiredArea = "";
				}else{
					requiredArea = ob.getString("requiredArea");
				}
				String address = "";//用户地址
				if(ob.getString("address").equals("null")){
					address = "";
				}else{
					address = ob.getString("address");
				}
				String personalId = ob.getString("personalId");
				Integer registrationCount = ob.getInt("registrationCount");
				Integer paymentOrderCount =ob.getInt("paymentOrderCount");
				Integer couponCount = ob.getInt("couponCount");
				
				// Assigned only after every field has parsed, so a partial reply never sets the
				// user id.
				FDRApplication.userId = clientUserId;
				
				SharedPreferences share = FDRApplication.getUserInfoShare();
				SharedPreferences.Editor edit = share.edit();
				edit.putString("loginName", loginName);
				edit.putString("avatarUrl", avatarUrl);
				edit.putString("username", username);
				edit.putString("loginType", loginType);
				edit.putString("sex", sex);
				edit.putString("lastUpdateTime", lastUpdateTime);
				edit.putBoolean("firstLogin", firstLogin);
				edit.putString("clientUserId", clientUserId);
				edit.putString("city", city);
				edit.putString("integral", integral);
				edit.putString("weixinId", weixinId);
				edit.putString("phoneNumber", phoneNumber);
				edit.putString("budgetTotalPrice", budgetTotalPrice);
				edit.putString("requiredType", requiredType);
				edit.putString("description", description);
				edit.putInt("age", age);
				edit.putString("name", name);
				edit.putString("requiredSize", requiredSize);
				edit.putString("creationTime", creationTime);
				edit.putString("lastLoginTime", lastLoginTime);
				edit.putString("enabled", enabled);
				edit.putBoolean("infoFinished", infoFinished);
				edit.putString("requiredArea", requiredArea);
				edit.putString("address", address);
				edit.putString("personalId", personalId);
				edit.putInt("registrationCount", registrationCount);
				edit.putInt("paymentOrderCount", paymentOrderCount);
				edit.putInt("couponCount", couponCount);
				// commit writes synchronously, so the next screen reads the updated profile.
				edit.commit();
				
				// A loginFlag of 0 goes to the user center according to firstLogin; any other
				// value goes to toWhere.
				if(loginFlag == 0){
					toUserCenter(firstLogin);
				}else{
					toWhere();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(this, "登录失败");
			}
		
		}else if(requestCode == Constants.REQREST_POST_LOGIN){//普通登录
			try {
				JSONObject ob = responsePost.getJSONObject("data");
				String loginName = "";//用户别名
				if(ob.getString("loginName").equals("null")){
					loginName = "";
				}else{
					loginName = ob.getString("loginName");
				}
				String avatarUrl = ob.getString("avatarUrl");//用户头像地址
				String username = ob.getString("username");
				String loginType = ob.getString("loginType");
				String sex = ob.getString("sex");
				String lastUpdateTime = ob.getString("lastUpdateTime");
				boolean firstLogin = ob.getBoolean("firstLogin");
				String clientUserId = ob.getString("clientUserId");
				String city = ob.getString("city");
				String integral = ob.getString("integral");
				String weixinId = ob.getString("weixinId");
				String phoneNumber = "";
				if(ob.getString("phoneNumber").equals("null")){
					phoneNumber = "";
				}else{
					phoneNumber = ob.getString("phoneNumber");
				}
				
				String budgetTotalPrice = "";
				if(ob.getString("budgetTotalPrice").equals("null")){
					budgetTotalPrice = "";
				}else{
					budgetTotalPrice = ob.getString("budgetTotalPrice");
				}
				
				String requiredType = "";
				if(ob.getString("requiredType").equals("null")){
					requiredType = "";
				}else{
					requiredType = ob.getString("requiredType");
				}
				
				String description = ob.getString("description");
				Integer age = ob.getInt("age");
				String name = "";
				if(ob.getString("name").equals("null")){
					name = "";
				}else{
					name = ob.getString("name");
				}
				String requiredSize = "";//需求面积
				if(ob.getString("requiredSize").equals("null")){
					requiredSize = "";
				}else{
					requiredSize = ob.getString("requiredSize");
				}
				String creationTime = ob.getString("creationTime");
				String lastLoginTime = ob.getString("lastLoginTime");
				String enabled = ob.getString("enabled");
				boolean infoFinished = ob.getBoolean("infoFinished");
				String requiredArea = "";//需求位置
				if(ob.getString("requiredArea").equals("null")){
					requiredArea = "";
				}else{
					requiredArea = ob.getString("requiredArea");
				}
				String address = "";//用户地址
				if(ob.getString("address").equals("null")){
					address = "";
				}else{
					address = ob.getString("address");
				}
				String personalId = ob.getString("personalId");
				Integer registrationCount = ob.getInt("registrationCount");
				Integer paymentOrderCount =ob.getInt("paymentOrderCount");
				Integer couponCount = ob.getInt("couponCount");
				
				FDRApplication.userId = clientUserId;
				
				SharedPreferences share = FDRApplication.getUserInfoShare();
				SharedPreferences.Editor edit = share.edit();
				edit.putString("loginName", loginName);
				edit.putString("avatarUrl", avatarUrl);
				edit.putString("username", username);
				edit.putString("loginType", loginType);
				edit.putString("sex", sex);
				edit.putString("lastUpdateTime", lastUpdateTime);
				edit.putBoolean("firstLogin", firstLogin);
				edit.putString("clientUserId", clientUserId);
				edit.putString("city", city);
				edit.putString("integral", integral);
				edit.putString("weixinId", weixinId);
				edit.putString("username", username);
				edit.putString("phoneNumber", phoneNumber);
				edit.putString("budgetTotalPrice", budgetTotalPrice);
				edit.putString("requiredType", requiredType);
				edit.putString("description", description);
				edit.putInt("age", age);
				edit.putString("name", name);
				edit.putString("requiredSize", requiredSize);
				edit.putString("creationTime", creationTime);
				edit.putString("lastLoginTime", lastLoginTime);
				edit.putString("enabled", enabled);
				edit.putBoolean("infoFinished", infoFinished);
				edit.putString("requiredArea", requiredArea);
				edit.putString("address", address);
				edit.putString("personalId", personalId);
				edit.putInt("registrationCount", registrationCount);
				edit.putInt("paymentOrderCount", paymentOrderCount);
				edit.putInt("couponCount", couponCount);
				edit.commit();
				
				if(loginFlag == 0){
					toUserCenter(firstLogin);
				}else{
					toWhere();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(this, "登录失败");
			}
		}
		
	}
	
	/**
	 * Each target gets the same loginFlag value back as an extra; unlike toUserCenter this does
	 * not finish, so the login screen stays in the back stack.
	 */
	private void toWhere() {
		if(loginFlag == 1){//评论页
			Intent intent = new Intent(this,CommentActivity.class);
			intent.putExtra("loginFlag", 1);
			startActivity(intent);
		}else if(loginFlag == 2){//活动详情页
			Intent intent = new Intent(this,ActionDetailsActivity.class);
			intent.putExtra("loginFlag", 2);
			startActivity(intent);
		}else if(loginFlag == 3){//房屋详情页
			Intent intent = new Intent(this,HouseDetailsActivity.class); 
			intent.putExtra("loginFlag", 3);
			startActivity(intent);
		}else if(loginFlag == 4){//报名页
			Intent intent = new Intent(this,SignupActivity.class);
			intent.putExtra("loginFlag", 4);
			startActivity(intent);
		}
	}

	/**
	 * A true firstLogin opens PerfectUserInfoActivity to complete the profile, otherwise
	 * UserCenterActivity opens; the login screen then finishes either way.
	 */
	private void toUserCenter(boolean firstLogin){	
		if(firstLogin){//第一次登录 进入个人信息修改完善
			Intent intent = new Intent(this,PerfectUserInfoActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this,UserCenterActivity.class);
			startActivity(intent);
		}
		
		finish();
	}

	//多线程刷新UI
	@Override
	public boolean handleMessage(Message msg) {
		// Returning false lets the Handler's own handleMessage run after this one.
		switch (msg.what) {
		case MSG_AUTH_CANCEL: {//授权取消
			hideProgressBar();
			showToast(this, "取消授权");
		}
		break;
		case MSG_AUTH_ERROR: {// 授权失败
			hideProgressBar();
			showToast(this, "授权失败");
		}
		break;
		case MSG_AUTH_COMPLETE: {//授权成功
			hideProgressBar();
		}
		break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event, with repeat count 0, finishes the screen; every key
		// returns false, leaving the event unconsumed.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			finish();
			overridePendingTransition(R.anim.my_alpha_action, R.anim.slide_down_out);
		}
		return false;
	}

}
