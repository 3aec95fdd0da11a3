/*
 * Checkout screen for an activity: it shows the price, lets the user apply a coupon and then pays
 * through Alipay. Submit calls initData, which POSTs to create an order. parseData with tag 7
 * reads the orderCode and GETs the Alipay parameters. With tag 12 it builds and signs the order
 * string, and pay runs PayTask on a worker thread. MyHandler receives the result text on the
 * activity's thread and navigates based on from. The coupon choice comes back through onNewIntent,
 * and onResume sets the toggle from couponId.
 */
package com.braberio.fdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alipay.sdk.app.PayTask;
import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.TaskActivity;
import com.braberio.fdr.alipay.SignUtils;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.widget.IconFontTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 * 
 */
public class PayActivity extends TaskActivity implements View.OnClickListener {
	// 提交支付订单
	private String orderurl = "";
	// 获取支付宝参数
	private String payurl = "";
	// 活动id
	private String activityId;
	// 价格
	private String price;
	// 标题
	private TextView tv_title;
	// 返回按钮
	private IconFontTextView tv_back;
	/**
	 * Shared by both server calls: it holds the order fields on submit, then is cleared and reused
	 * for the orderCode lookup.
	 */
	private Map<String, String> mMap;
	// 提交订单
	private Button btn_submit;
	// 优惠卷 红利
	private ToggleButton tb_coupon;
	// 定义handler对象
	private MyHandler mHandler = new MyHandler();
	// 优惠后应付金额
	private RelativeLayout rl_should_price;
	/**
	 * Shown and hidden together with rl_should_price.
	 */
	private View v_should_price;
	// 应付金额
	private TextView tv_should_price;
	// 商品总价
	private TextView tv_prep_price;
	// 支付总价
	private TextView tv_totle_price;
	// 所选优惠券id
	private String couponId;
	// 标识
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		orderurl = FDRApplication.SERVER_PATH
				+ "paymentOrder/createPaymentOrderOnline";
		payurl = FDRApplication.SERVER_PATH
				+ "paymentOrder/getAlipayParamByOrder";
		mMap = new HashMap<String, String>();
		Intent intent = getIntent();
		activityId = intent.getStringExtra("activityId");
		price = intent.getStringExtra("price");
		// Defaults to 0 when the extra is missing, which sends a successful payment to
		// ActionDetailsActivity.
		from = intent.getIntExtra("from", 0);

		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mMap.clear();
		mMap.put("clientUserId", FDRApplication.userId);
		mMap.put("activityId", activityId);
		// couponId is null unless a coupon was chosen, and only then is it sent.
		if (couponId != null) {
			mMap.put("couponId", couponId);
		}
		// The reply comes back to parseData with tag 7.
		onAddTaskPost(Constants.REQREST_GET_CREATEPAYMENT, mMap, orderurl, context);
	}

	/**
	 * @param reg 标识
	 * @param responsePost 返回的数据
	 */
	@Override
	public void parseData(int reg, JSONObject responsePost) {
		if (reg == 7) {
			try {
				JSONObject object = responsePost.getJSONObject("data");
				String orderCode = object.getString("orderCode");
				// The literal text null means no order code came back; the flow stops there
				// without any message.
				if (!orderCode.equals("null")) {
					mMap.clear();
					mMap.put("orderCode", orderCode);
					// Second step: fetch the Alipay parameters for this order, which return with
					// tag 12.
					onAddTaskGet(Constants.REQREST_GET_PAY, mMap, payurl, context);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				showToast(getApplicationContext(), "支付失败");
			}
		} else if (reg == 12) {
			try {
				JSONObject obj = responsePost.getJSONObject("data");
				// optString yields an empty string for missing keys, but title uses getString, so
				// a missing title ends the flow with only a logged trace.
				String pubKey = obj.optString("ali_public_key");
				String priKey = obj.optString("key");
				String notifyUrl = obj.optString("notify_url");
				String returnUrl = obj.optString("return_url");
				String seller = obj.optString("seller_email");
				// This local price shadows the field; the server-supplied amount, not the one on
				// screen, becomes total_fee.
				String price = obj.optString("price");
				String partner = obj.optString("partner");
				String outTradeId = obj.optString("orderId");
				String title = obj.getString("title");

				pay(pubKey, priKey, notifyUrl, returnUrl, seller, price,
						partner, outTradeId, title);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 实例化控件
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_tv);
		tv_back = (IconFontTextView) findViewById(R.id.title_left_btn);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tb_coupon = (ToggleButton) findViewById(R.id.tb_coupon);
		rl_should_price = (RelativeLayout) findViewById(R.id.rl_should_price);
		v_should_price = findViewById(R.id.v_should_price);
		tv_should_price = (TextView) findViewById(R.id.tv_should_price);
		tv_prep_price = (TextView) findViewById(R.id.tv_prep_price);
		tv_totle_price = (TextView) findViewById(R.id.tv_totle_price);

		tv_title.setText("支付");

		tv_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		// The price from the intent is shown unchanged as both the goods price and the starting
		// total.
		tv_prep_price.setText("￥ " + price);
		tv_totle_price.setText("￥ " + price);
		// 优惠卷 红利选择
		tb_coupon
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking opens CouponActivity with fromFlag 1; onNewIntent reads any
						// coupon amount and couponId that arrive in a new intent.
						if (isChecked) {
							Intent intent = new Intent(PayActivity.this,
									CouponActivity.class);
							intent.putExtra("fromFlag", 1);
							startActivity(intent);
						} else {
							// Unchecking drops the coupon: it hides the discount row, restores the
							// full total and clears couponId so the next order omits it.
							rl_should_price.setVisibility(View.GONE);
							v_should_price.setVisibility(View.GONE);
							tv_totle_price.setText("￥ " + price);
							couponId = null;
						}
					}
				});
	}

	/**
	 * 接收红利传递过来的值
	 * 
	 * @param intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Here the price extra is the coupon amount, not the activity price; an intent without it
		// changes nothing.
		String shouldprice = intent.getStringExtra("price");
		if (shouldprice != null) {
			couponId = intent.getStringExtra("couponId");
			rl_should_price.setVisibility(View.VISIBLE);
			v_should_price.setVisibility(View.VISIBLE);
			tv_should_price.setText("￥ " + shouldprice);
			DecimalFormat df = new DecimalFormat("#.##"); 
			double p1 = Double.parseDouble(price);
			double p2 = Double.parseDouble(shouldprice);
			// For example, price 100 and a coupon of 15.5 give 84.5. The #.## pattern keeps at
			// most two decimals and drops trailing zeros, so 100 minus 20 shows as 80. This total
			// is for display only.
			double total = p1 - p2;
			tv_totle_price.setText("￥ " + df.format(total));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Syncs the toggle with couponId after returning. If no coupon was picked, couponId is
		// still null and the toggle is unchecked, which runs the reset branch above.
		if (couponId == null) {
			tb_coupon.setChecked(false);
		} else {
			tb_coupon.setChecked(true);
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.btn_submit:
			// Each tap sends a new order-creation request.
			initData();
			break;
		default:
			break;
		}
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content, String pri) {
		// Delegates to SignUtils using the key taken from the tag 12 response.
		return SignUtils.sign(content, pri);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Appended after the signature as the final field of payInfo.
		return "sign_type=\"RSA\"";
	}

	/**
	 * sign the order info and call the Alipay SDK. 签名订单信息并调起支付宝支付
	 * 
	 */
	private void pay(String pubKey, String priKey, String notifyUrl,
			String returnUrl, String seller, String price, String partner,
			String outTradeId, String title) {

		// 订单
		String orderInfo = getNewOrderInfo(pubKey, priKey, notifyUrl,
				returnUrl, seller, price, partner, outTradeId, title);
		// The signature covers orderInfo before the sign fields are appended, so the order of
		// these steps matters.
		String sign = sign(orderInfo, priKey);
		try {
			// URL-encoded before being placed inside the quoted sign field; if encoding fails, the
			// raw signature is used.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// PayTask.pay blocks until the payment flow returns, so it runs on a new thread and hands
		// the result text to mHandler with what set to 1.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getNewOrderInfo(String pubKey, String priKey,
			String notifyUrl, String returnUrl, String seller, String price,
			String partner, String outTradeId, String title) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + partner + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + seller + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + outTradeId + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + title + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + title + "g" + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=" + "\"" + returnUrl + "\"";

		// The result has the form partner="…"&seller_id="…"&…&return_url="…", with every value in
		// double quotes and the body being the title followed by g.
		return orderInfo;
	}

	/**
	 * 支付宝支付Handler，处理支付回调消息
	 * 
	 */
	class MyHandler extends Handler {

		/**
		 * The no-argument form binds to the looper of the thread that creates the activity, so
		 * handleMessage runs there.
		 */
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String msgStr = (String) msg.obj;
			// Success depends only on whether the result text contains resultStatus={9000};
			// msg.what is not checked, and any other text shows a failure toast.
			int indexOf = msgStr.indexOf("resultStatus={9000}");
			if (indexOf < 0) {
				showToast(getApplicationContext(), "支付失败");
			} else {
				// A from of 0 opens ActionDetailsActivity, and any other value opens
				// HouseDetailsActivity, each with the paymessage extra; this screen is not
				// finished.
				if (from == 0) {
					Intent intent = new Intent(PayActivity.this,
							ActionDetailsActivity.class);
					intent.putExtra("paymessage", "支付成功");
					startActivity(intent);
				} else {
					Intent intent = new Intent(PayActivity.this,
							HouseDetailsActivity.class);
					intent.putExtra("paymessage", "支付成功");
					startActivity(intent);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Requests a garbage collection before the normal teardown.
		System.gc();
		super.onDestroy();
	}
}
