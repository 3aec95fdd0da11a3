/*
 * Registers a new account with a phone number, a verification code and a password entered twice. A
 * tap on the code link checks the number, posts it to the verify endpoint and starts a 60-second
 * countdown that keeps the link disabled. A tap on submit validates all fields, then posts them to
 * the register endpoint. Both requests go through the base class's onAddTaskPost, share the one
 * mMap, and come back to parseData keyed by their request code, which shows the server's message
 * and, on a success status, opens the login screen and closes this one. Both password fields drop
 * any character other than letters, digits, '.' and '_' as it is typed.
 */
package com.braberio.fdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.AsyncTaskActivity;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.widget.IconFontTextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 注册
 */
public class UserRegistActivity extends AsyncTaskActivity implements View.OnClickListener {
	private IconFontTextView tv_back;
	private Button btn_submit;
	private EditText et_phone, et_identity, et_pwd, et_repwd;
	private TextView tv_title, tv_get_identity;
	private String registUrl = FDRApplication.SERVER_PATH + "clientUser/registerUserByApp";
	private String phoneUrl = FDRApplication.SERVER_PATH + "clientUser/verifyPhoneNo";
	/**
	 * Request parameters, cleared and refilled before each post, so a request carries only the
	 * keys set by the method that sends it.
	 */
	private HashMap<String, Object> mMap;
	/**
	 * Verification-code countdown, kept so onDestroy can cancel it.
	 */
	private CountDownTimer count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		mMap = new HashMap<String, Object>();
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_tv);
		tv_back = (IconFontTextView) findViewById(R.id.title_left_btn);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_identity = (EditText) findViewById(R.id.et_identity);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_repwd = (EditText) findViewById(R.id.et_repwd);
		tv_get_identity = (TextView) findViewById(R.id.tv_get_identity);
		tv_title.setText("注册");
		tv_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tv_get_identity.setOnClickListener(this);
		// 只允许输入字母、数字、"."和"_"
		et_pwd.addTextChangedListener(new TextWatcher() {
			
			// Text as it stood before the current edit; set in beforeTextChanged and compared in
			// afterTextChanged.
			String tmp="";
			String digits="._0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				tmp=s.toString();
				if(tmp.equals("")){
				}else{
					
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str=s.toString();
				// The setText below fires this watcher again: beforeTextChanged then records the
				// unfiltered text, and afterTextChanged sees the filtered text, finds nothing left
				// to drop and returns, so the filtering does not loop. Example: typing '#' after
				// 'ab' gives 'ab#', which is filtered to 'ab' and written back.
				if(!str.equals(tmp)){
					StringBuffer sb=new StringBuffer();
					for(int i=0;i<str.length();i++){
						if(digits.indexOf(str.charAt(i))>=0){
							sb.append(str.charAt(i));
						}
					}
					tmp=sb.toString();
					if(tmp.equals(str)){
						return;
					}
					et_pwd.setText(tmp);
					Editable etext=et_pwd.getText();
					// Only when characters were dropped; the caret then jumps to the end.
					et_pwd.setSelection(etext.length());
				}
			
			}
		});
		
		// Same filter as on the first password field, applied to the confirmation field.
		et_repwd.addTextChangedListener(new TextWatcher() {
			
			String tmp="";
			String digits="._0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				tmp=s.toString();
				if(tmp.equals("")){
				}else{
					
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str=s.toString();
				if(!str.equals(tmp)){
					StringBuffer sb=new StringBuffer();
					for(int i=0;i<str.length();i++){
						if(digits.indexOf(str.charAt(i))>=0){
							sb.append(str.charAt(i));
						}
					}
					tmp=sb.toString();
					if(tmp.equals(str)){
						return;
					}
					et_repwd.setText(tmp);
					Editable etext=et_repwd.getText();
					et_repwd.setSelection(etext.length());
				}
			
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Both action branches run their check first; a failing check has already shown a toast,
		// and nothing is sent.
		switch (v.getId()) {
		case R.id.btn_submit: {
			if (check()) {
				toRegist();
			} else {
				return;
			}
			break;
		}
		case R.id.tv_get_identity: {
			if (checkPhone()) {
				getIdentity();
				// Once disabled, the link takes no taps until the countdown's onFinish enables it
				// again, so a new code can't be requested within 60 seconds.
				tv_get_identity.setEnabled(false);
			} else {
				return;
			}
			break;
		}
		case R.id.title_left_btn:
			finish();
			break;
		}
	}
	
	/**
	 * 注册
	 */
	private void toRegist() {
		mMap.clear();
		// The confirmation field is sent as the password; check() has already required it to equal
		// the first field after trimming.
		mMap.put("username", et_phone.getText().toString().trim());
		mMap.put("vCode", et_identity.getText().toString().trim());
		mMap.put("password", et_repwd.getText().toString().trim());
		// REQREST_POST_REGIST must match the branch in parseData.
		onAddTaskPost(Constants.REQREST_POST_REGIST, mMap, registUrl);
	}

	/**
	 * 获取验证码
	 */
	private void getIdentity() {
		mMap.clear();
		// Unlike the other fields, the phone number is sent untrimmed, as checkPhone measured it.
		mMap.put("phoneNo", et_phone.getText().toString());
		mMap.put("validate", "true");
		onAddTaskPost(Constants.REQREST_POST_IDENTITY, mMap, phoneUrl);
		// The countdown starts as soon as the request is queued, whatever the server replies.
		getCode();
	}
	
	private void getCode(){
		// 60000 ms in 1000 ms steps; integer division shows whole seconds, so 59999 ms left reads
		// '59秒'.
		count=new CountDownTimer(60000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				tv_get_identity.setText(millisUntilFinished/1000+"秒");
			}
			
			@Override
			public void onFinish() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tv_get_identity.setText("重新获取验证码");
						tv_get_identity.setEnabled(true);
						count.cancel();
					}
				});
			}
		};
		count.start();
	}

	@Override
	public void parseData(int requestCode, JSONObject responsePost) {
		// Each branch parses the reply here and posts only the toast and navigation to the UI
		// thread; a reply without 'message' or 'status' is only logged.
		if (requestCode == Constants.REQREST_POST_IDENTITY) {
			try {
				final String message = responsePost.getString("message");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast(getApplicationContext(), message);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == Constants.REQREST_POST_REGIST) {
			try {
				// Any status other than 'success' keeps the user on this screen with the server's
				// message.
				if(responsePost.getString("status").equals("success")){
					final String message = responsePost.getString("message");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(getApplicationContext(), message);
							// 注册成功跳转至登录
							Intent intent = new Intent(UserRegistActivity.this, UserLoginActivity.class);
							startActivity(intent);
							finish();
						}
					});
				}else{
					final String message = responsePost.getString("message");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(getApplicationContext(), message);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 验证手机号是否正确
	 */
	private boolean checkPhone() {
		boolean b = false;
		if (et_phone.getText().toString().trim().equals("")) {
			showToast(context, "手机号码不能为空");
		}  else if (et_phone.getText().toString().length() == 11 && et_phone.getText().toString().substring(0, 1).equals("1")) {
			b = true;
		} else {
			showToast(this, "手机号码不正确");
		}
		return b;
	}

	/**
	 * 验证信息
	 */
	private boolean check() {
		// Conditions are tried in order and only the first failure is toasted: empty fields, then
		// mismatched passwords (compared after trimming), then the same phone format checkPhone
		// uses.
		boolean b = false;
		if (et_phone.getText().toString().trim().equals("")) {
			showToast(context, "手机号码不能为空");
		} else if (et_identity.getText().toString().trim().equals("")) {
			showToast(context, "验证码不能为空");
		} else if (et_pwd.getText().toString().trim().equals("")) {
			showToast(context, "密码不能为空");
		} else if (et_repwd.getText().toString().trim().equals("")) {
			showToast(context, "确认密码不能为空");
		} else if (!et_pwd.getText().toString().trim().equals(et_repwd.getText().toString().trim())) {
			showToast(context, "两次输入的密码不一致");
		} else if (et_phone.getText().toString().length() == 11 && et_phone.getText().toString().substring(0, 1).equals("1")) {
			b = true;
		} else {
			showToast(this, "手机号码不正确");
		}
		return b;
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the views after the screen is gone.
		if (count != null) {
			count.cancel();
		}
		System.gc();
		super.onDestroy();
	}
}
