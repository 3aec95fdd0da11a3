/*
 * Shows the privacy policy page in a WebView with JavaScript on, zoom off and caching disabled,
 * and closes when the title back icon is tapped.
 */
package com.braberio.fdr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.braberio.fdr.R;
import com.braberio.fdr.widget.IconFontTextView;

//隐私政策页面
public class SecretActivity extends Activity {

	private TextView tv_title;
	private WebView wv;
	private IconFontTextView ib_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secret);

		tv_title = (TextView) findViewById(R.id.title_tv);
		tv_title.setText("隐私政策");

		ib_back = (IconFontTextView) this.findViewById(R.id.title_left_btn);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setSupportZoom(false);
		wv.getSettings().setBuiltInZoomControls(false);

		// 支持javascript
		wv.getSettings().setJavaScriptEnabled(true);
		// Turning off the app cache and using LOAD_NO_CACHE makes each opening fetch the page from
		// the network rather than a stored copy.
		wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.loadUrl("http://www.app-vendor.example/webSrc/policy/privacyPolicy.html");

    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The cache is cleared before destroy, because the WebView cannot be used once it has been
		// destroyed.
		wv.clearCache(true);
        wv.destroy();
        System.gc();
		super.onDestroy();
	}
	
}
