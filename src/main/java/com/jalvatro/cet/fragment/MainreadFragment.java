/*
 * Shows the reading tab for one exam level. Once the view exists, it counts the level's questions
 * of each reading type from the question bank. Its entries open reading practice, self-study,
 * statistics, wrong answers and saved questions. Reading practice goes through read(), which
 * checks the connection and may ask before using mobile data. The level and model travel in the
 * arguments, so a rebuilt fragment keeps them.
 */
package com.jalvatro.cet.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.activity.ErrorActvity;
import com.jalvatro.cet.activity.ReadActvity;
import com.jalvatro.cet.activity.SaveActvity;
import com.jalvatro.cet.activity.StaticsActvity;
import com.jalvatro.cet.activity.ZixueActvity;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.tools.ActivityUtils;
import com.jalvatro.cet.tools.NetworkConstants;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Hosts the reading entries: daily reading, the three reading sections and the study tools.
 */
@ContentView(value = R.layout.viewpagerfragmentlayoutread)
@SuppressLint("ValidFragment")
public class MainreadFragment extends Fragment {

	@ViewInject(value = R.id.tv_001)
	private TextView tv_001;
	@ViewInject(value = R.id.tv_002)
	private TextView tv_002;
	@ViewInject(value = R.id.tv_003)
	private TextView tv_003;

	/**
	 * Both fields stay 0 when the fragment is built without arguments.
	 */
	private int model;
	private int cet;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return x.view().inject(this, inflater, container);
	}

	public MainreadFragment(int cet, int model) {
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

	public MainreadFragment() {
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	/**
	 * 各题型的题目数
	 */
	private void init() {
		tv_001.setText(count("选词填空") + "题");
		tv_002.setText(count("信息匹配") + "题");
		tv_003.setText(count("仔细阅读") + "题");
	}

	private int count(String type) {
		// Counts every yuedu row of this level and type across all dates and papers; for example,
		// level 4 and "选词填空" filter on cet = '4' AND type = '选词填空'. MyDataBase.init must have run
		// first, since getSingle is null before it.
		return MyDataBase.getSingle().search("yuedu", Integer.toString(cet), null, null, type).size();
	}

	@Event(value = { R.id.day_layout, R.id.zixue_layout, R.id.statics_layout,
			R.id.cuoti_layout, R.id.save_layout, R.id.xuanci,
			R.id.pipei, R.id.zixiyuedu }, type = View.OnClickListener.class)
	private void click(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("cet", cet);
		// Every entry carries the level, but only the daily entry and the four tool entries set a
		// model.
		switch (v.getId()) {
		case R.id.day_layout:
			// 每日阅读：随机一篇文章
			bundle.putInt("model", 5);
			// Daily reading sends model 5 and no type; the three section entries below send a type
			// and no model.
			read(bundle);
			break;
		case R.id.xuanci:
			bundle.putString("type", "选词填空");
			read(bundle);
			break;
		case R.id.pipei:
			bundle.putString("type", "信息匹配");
			read(bundle);
			break;
		case R.id.zixiyuedu:
			bundle.putString("type", "仔细阅读");
			read(bundle);
			break;
		case R.id.zixue_layout:
			bundle.putInt("model", model);
			ActivityUtils.startActivity(getActivity(), ZixueActvity.class, bundle);
			break;
		case R.id.statics_layout:
			bundle.putInt("model", model);
			ActivityUtils.startActivity(getActivity(), StaticsActvity.class, bundle);
			break;
		case R.id.cuoti_layout:
			bundle.putInt("model", model);
			ActivityUtils.startActivity(getActivity(), ErrorActvity.class, bundle);
			break;
		case R.id.save_layout:
			bundle.putInt("model", model);
			ActivityUtils.startActivity(getActivity(), SaveActvity.class, bundle);
			break;
		}
	}

	/**
	 * Opens ReadActvity behind the same network check as the listening entries: no connection
	 * shows a toast; off Wi-Fi the data warning shows while "tips" in "TIPS" is true.
	 */
	private void read(final Bundle bundle) {
		if (!ActivityUtils.isNetActive(getActivity())) {// 未联网
			ActivityUtils.showToast(getActivity(), "请联网后重试！");
			return;
		}
		// Uses the same "TIPS" file and key that the continue button below writes.
		SharedPreferences tips = getActivity().getSharedPreferences("TIPS", Activity.MODE_PRIVATE);
		// On Wi-Fi the screen opens at once. Off Wi-Fi it also opens at once unless "tips" is
		// true, and an absent key reads as false. Only "tips" set to true off Wi-Fi reaches the
		// dialog.
		if (NetworkConstants.getNetWorkStatus(getActivity()) == ConnectivityManager.TYPE_WIFI
				|| !tips.getBoolean("tips", false)) {
			ActivityUtils.startActivity(getActivity(), ReadActvity.class, bundle);
			return;
		}
		// 此处应提示用户这个是流量
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("小提示");
		builder.setMessage("当前无wifi连接，进入将消耗流量！是否继续？");
		// The dialog is not cancelable, ignores touches outside it, and has the back key consumed
		// below, so only its two buttons close it.
		builder.setCancelable(false);
		builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the screen first, then stores tips as false, so later entries made off
				// Wi-Fi skip the dialog.
				dialog.cancel();
				ActivityUtils.startActivity(getActivity(), ReadActvity.class, bundle);
				// 不再提示
				SharedPreferences.Editor edit_tips = getActivity()
						.getSharedPreferences("TIPS", Activity.MODE_PRIVATE).edit();
				edit_tips.putBoolean("tips", false);
				// commit writes to disk before returning, unlike apply.
				edit_tips.commit();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Cancelling leaves tips unchanged, so the dialog appears again next time.
				dialogInterface.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true for both the down and up events of the back key consumes it;
				// other keys pass through.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}
}
