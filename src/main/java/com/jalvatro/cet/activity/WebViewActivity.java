/*
 * Displays one web page in an in-app WebView. init injects the views, picks the title from the
 * extra "type", sets up the WebView and loads the extra "url". The back key first walks back
 * through the page history, while the back image closes the screen outright.
 */
package com.jalvatro.cet.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.tools.ActivityUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Shows the page given in extra "url"; extra "type" (zhunbei, miji) names it in the title.
 */
@ContentView(R.layout.webviewlayout)
public class WebViewActivity extends BaseActivity {

	@ViewInject(R.id.cet_main_tv)
	private TextView cet_main_tv;
	@ViewInject(R.id.webview)
	private WebView webview;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		// Injection must run before the first use of cet_main_tv or webview below, since both
		// fields are null until it does.
		x.view().inject(this);
		ActivityUtils.initTranslucentStatus(this);
		String type = getIntent().getStringExtra("type");
		// Any other type, or none, leaves the title that the layout gives.
		if ("zhunbei".equals(type)) {
			cet_main_tv.setText("写作准备");
		} else if ("miji".equals(type)) {
			cet_main_tv.setText("写作秘籍");
		}
		// Without a WebViewClient, links the page follows would go to an outside browser instead
		// of loading here.
		webview.setWebViewClient(new WebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Event(value = R.id.image_back, type = View.OnClickListener.class)
	private void click(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		if (webview.canGoBack()) {
			webview.goBack();// 返回前一个页面
		} else {
			super.onBackPressed();
		}
	}
}
