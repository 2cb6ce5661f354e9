/*
 * Shows the translation tab for one exam level. Once the view exists, the guide page for that
 * level loads into the embedded WebView, and two entries open the daily translation screen or the
 * question bank. The level and model arrive through the arguments, so they survive the framework
 * rebuilding the fragment.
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
import com.jalvatro.cet.activity.FanyiActvity;
import com.jalvatro.cet.activity.TikuActvity;
import com.jalvatro.cet.tools.ActivityUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Hosts the translation entries and shows a level-specific translation guide page inline.
 */
@ContentView(value = R.layout.viewpagerfragmentlayoutfanyi)
@SuppressLint("ValidFragment")
public class MainfanyiFragment extends Fragment {

	/**
	 * Both fields stay 0 when the fragment is built without arguments.
	 */
	private int model;
	private int cet;

	@ViewInject(value = R.id.tiku_count)
	private TextView tiku_count;
	@ViewInject(value = R.id.webview)
	private WebView webview;

	private final String cet4_translate_guide = "http://res.study-content.example/html-main/CET4/cet4-Translation/Guide.html";// 四级翻译指导
	private final String cet6_translate_guide = "http://res.study-content.example/html-main/CET6/cet6-Translation/Guide.html";// 六级翻译指导

	/**
	 * Returns null until onCreateView has run the injection.
	 */
	public WebView getWebview() {
		return webview;
	}

	public MainfanyiFragment() {
	}

	public MainfanyiFragment(int cet, int model) {
		this.model = model;
		this.cet = cet;
		// The values are kept in the arguments as well as the fields, because a rebuilt fragment
		// gets only the arguments.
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
		// Inflates the @ContentView layout and fills the @ViewInject fields, so tiku_count and
		// webview are ready by onViewCreated.
		return x.view().inject(this, inflater, container);
	}

	/**
	 * Any level other than 4 loads the CET6 guide: for example level 6, or 0 from a fragment built
	 * without arguments.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 题库列出 18 套真题, 与写作一样
		tiku_count.setText(18 + "题");
		// 根据cet加载对应的翻译指导页面
		load_url(cet == 4 ? cet4_translate_guide : cet6_translate_guide);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void load_url(String url) {
		webview.setWebViewClient(new WebViewClient());
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy even if it is stale, and goes to the
		// network only when nothing is cached.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// SINGLE_COLUMN lays the page out in one column to the WebView's width.
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.loadUrl(url);
	}

	@Event(value = { R.id.day_layout, R.id.tiku }, type = View.OnClickListener.class)
	private void click(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("cet", cet);
		// The daily entry passes on this fragment's model, while the question bank always gets
		// model 1, whatever model the tab was built with.
		switch (v.getId()) {
		case R.id.day_layout:
			bundle.putInt("model", model);
			ActivityUtils.startActivity(getActivity(), FanyiActvity.class, bundle);
			break;
		case R.id.tiku:
			bundle.putInt("model", 1);
			ActivityUtils.startActivity(getActivity(), TikuActvity.class, bundle);
			break;
		}
	}
}
