/*
 * Shows the writing section for one exam level. It fixes the question-bank count at 18, loads the
 * writing guide page for the level into an embedded WebView, and opens other screens when entries
 * are tapped. cet and model come from the two-argument constructor through the fragment arguments
 * and are read back in onCreate, so a rebuilt fragment keeps them. xUtils inflates the layout and
 * binds the views and clicks in onCreateView, and then onViewCreated runs init, which needs those
 * injected views.
 */
package com.jalvatro.cet.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.activity.TikuActvity;
import com.jalvatro.cet.activity.WebViewActivity;
import com.jalvatro.cet.activity.WriteActvity;
import com.jalvatro.cet.tools.ActivityUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.viewpagerfragmentlayoutwrite)
@SuppressLint("ValidFragment")
public class MainWriteFragment extends Fragment {


	/**
	 * Question-bank count, fixed by init. Inside its case, the click handler's local Bundle named
	 * tiku hides this field.
	 */
	private int tiku;
	private int model;
	private int cet;

	@ViewInject(value = R.id.tiku_count)
	private TextView tiku_count;
	@ViewInject(value = R.id.layout_hide)
	private final String cet4_write_prepare = "http://res.study-content.example/html-main/CET4/cet4-Writing/Prepare.html";// 四级写作准备
	private final String cet4_write_cheats = "http://res.study-content.example/html-main/CET4/cet4-Writing/Cheats.html";// 四级写作秘籍
	private final String cet4_write_guide = "http://res.study-content.example/html-main/CET4/cet4-Writing/Guide.html";// 四级写作指导
	private final String cet6_write_prepare = "http://res.study-content.example/html-main/CET6/cet6-Writing/Prepare.html";// 六级写作准备
	private final String cet6_write_cheats = "http://res.study-content.example/html-main/CET6/cet6-Writing/Cheats.html";// 六级写作秘籍
	private final String cet6_write_guide = "http://res.study-content.example/html-main/CET6/cet6-Writing/Guide.html";// 六级写作指导

	/**
	 * Returns the injected WebView, which stays null until onCreateView has run.
	 */
	public WebView getWebview() {
		return webview;
	}

	@ViewInject(value = R.id.webview)
	private WebView webview;

	public MainWriteFragment() {
	}

	/**
	 * The values also go into the arguments, since only those are kept when the framework
	 * recreates the fragment through the no-argument constructor.
	 */
	public MainWriteFragment(int cet, int model) {
		this.model = model;
		this.cet = cet;
		Bundle args = new Bundle();
		args.putInt("cet", cet);
		args.putInt("model", model);
		setArguments(args);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The framework rebuilds this fragment (after a rotation or a restart of the process)
		// through the no-argument constructor; the level and model come back from the arguments.
		if (getArguments() != null) {
			cet = getArguments().getInt("cet");
			model = getArguments().getInt("model");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return x.view().inject(this, inflater, container);
	}

	/**
	 * Each call starts loading the page first and then sets the client and settings. The client
	 * returns false from shouldOverrideUrlLoading, so links followed inside the page load in this
	 * same WebView instead of being handed to another app.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void load_url(String url) {
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});

		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);// 隐藏缩放按钮
		webview.getSettings().setSupportZoom(true);// 可以缩放
		webview.getSettings().setDisplayZoomControls(false);// 隐藏缩放按钮
		// Uses a cached copy whenever one exists, even if it has expired, and goes to the network
		// only when nothing is cached.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.getSettings().setAppCacheEnabled(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// 单列布局
		webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setAllowFileAccess(true);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	/**
	 * Any cet other than 4, including the 0 left when no arguments were set, loads the cet6 guide.
	 */
	private void init() {
		tiku = 18;
		tiku_count.setText(tiku + "题");
		// 根据cet加载对应的写作指导页面
		if (cet == 4) {
			load_url(cet4_write_guide);
		} else {
			load_url(cet6_write_guide);
		}

	}

	@Event(value = { 2131558713, 2131558715, 2131558716, 2131558731,
			2131558718, 2131558723, 2131558725 }, type = View.OnClickListener.class)
	private void click(View v) {
		switch (v.getId()) {
		case R.id.day_layout:
			Bundle day = new Bundle();
			day.putInt("cet", cet);
			day.putInt("model", model);
			ActivityUtils.startActivity(getActivity(), WriteActvity.class, day);
			break;
		case R.id.zhunbei:
			Bundle zhunbei = new Bundle();
			if (cet == 4) {
				zhunbei.putString("url", cet4_write_prepare);
			} else {
				zhunbei.putString("url", cet6_write_prepare);
			}
			zhunbei.putString("type", "zhunbei");
			ActivityUtils.startActivity(getActivity(), WebViewActivity.class,
					zhunbei);
			break;
		case R.id.miji:
			Bundle miji = new Bundle();
			if (cet == 4) {
				miji.putString("url", cet4_write_cheats);
			} else {
				miji.putString("url", cet6_write_cheats);
			}
			miji.putString("type", "miji");
			ActivityUtils.startActivity(getActivity(), WebViewActivity.class,
					miji);
			break;
		case R.id.tiku:
			Bundle tiku = new Bundle();
			tiku.putInt("cet", cet);
			tiku.putInt("model", 2);
			ActivityUtils.startActivity(getActivity(), TikuActvity.class, tiku);
			break;
		}
	}
}
