/*
 * Shows the listening section for one exam level and opens the matching screen when an entry is
 * tapped. The level (cet) and a mode value (model) come in through the two-argument constructor.
 * They are stored in the fragment arguments and read back in onCreate, so a fragment rebuilt by
 * the framework gets the same values. onCreateView lets xUtils inflate the layout and fill the
 * annotated views, and then onViewCreated calls init to write the question counts and the first
 * section label. click handles every tapped entry: the four listening entries check the network
 * and, when not on Wi-Fi, may ask before launching ListenActvity, while the other entries launch
 * their screen at once.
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
import com.jalvatro.cet.activity.ListenActvity;
import com.jalvatro.cet.activity.SaveActvity;
import com.jalvatro.cet.activity.StaticsActvity;
import com.jalvatro.cet.activity.ZixueActvity;
import com.jalvatro.cet.tools.ActivityUtils;
import com.jalvatro.cet.tools.NetworkConstants;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Hosts the listening entries. cet and model come from the two-argument constructor, which also
 * keeps them in the arguments for a fragment the framework rebuilds.
 */
@ContentView(value = R.layout.viewpagerfragmentlayoutlinsten)
@SuppressLint("ValidFragment")
public class MainListenFragment extends Fragment {

	/**
	 * Filled by xUtils during onCreateView and null before that, so no code may touch them before
	 * onViewCreated.
	 */
	@ViewInject(value = R.id.tv_001)
	private TextView tv_001;
	@ViewInject(value = R.id.tv_002)
	private TextView tv_002;
	@ViewInject(value = R.id.tv_003)
	private TextView tv_003;
	@ViewInject(value = R.id.tv_01)
	private TextView tv_01;

	private int type1_count_da;
	private int type2_count_da;
	private int type3_count_da;

	private int type1_count_xiao;
	private int type2_count_xiao;
	private int type3_count_xiao;
	/**
	 * Both stay zero until the constructor or onCreate sets them; model is passed unchanged to
	 * ZixueActvity, StaticsActvity, ErrorActvity and SaveActvity.
	 */
	private int model;
	private int cet;

	/**
	 * Label for the first listening section, chosen in init. The short_news entry also sends it as
	 * its "type" extra, so the label on screen and the type requested always match.
	 */
	private String content;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// xUtils inflates the layout named in @ContentView, assigns the @ViewInject fields and
		// binds the @Event click method of this fragment.
		return x.view().inject(this, inflater, container);
	}

	/**
	 * Writes the values into both the fields and the arguments, because only the arguments survive
	 * when the framework rebuilds the fragment.
	 */
	public MainListenFragment(int cet, int model) {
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

	/**
	 * The framework uses this constructor to rebuild the fragment, and it leaves cet and model at
	 * zero until onCreate reads the arguments. With no arguments at all, cet stays 0: init takes
	 * its non-6 branch (counts 14, 72, 100) and, since 0 is not 4, labels the section 短对话.
	 */
	public MainListenFragment() {
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init writes to the injected TextViews, which are only assigned by the injection in
		// onCreateView, so it must run here and not in onCreate.
		init();
	}

	/**
	 * The two level tests differ: the counts test cet == 6 and the label tests cet == 4. For cet 6
	 * the screen shows 20, 72 and 94 with 短对话, and for cet 4 it shows 14, 72 and 100 with 短新闻. Any
	 * other value gets the cet 4 counts but the 短对话 label.
	 */
	private void init() {
		if (cet == 6) {// 四级和六级的题目数目不同
			type1_count_da = 6;
			type2_count_da = 20;
			type3_count_da = 28;

			type1_count_xiao = 20;
			type2_count_xiao = 72;
			type3_count_xiao = 94;
		} else {
			type1_count_da = 6;
			type2_count_da = 20;
			type3_count_da = 30;
			type1_count_xiao = 14;
			type2_count_xiao = 72;
			type3_count_xiao = 100;
		}
		tv_001.setText(type1_count_xiao + "题");
		tv_002.setText(type2_count_xiao + "题");
		tv_003.setText(type3_count_xiao + "题");
		if (cet == 4) {
			content = "短新闻";
		} else {
			content = "短对话";
		}
		tv_01.setText(content);
	}

	/**
	 * One handler serves all eight entries, dispatched on the view id. The four listening entries
	 * share one flow: with no connection they show a toast, and on Wi-Fi they start ListenActvity
	 * at once. On any other connection they read the "tips" flag in the private "TIPS"
	 * preferences: a missing or false flag opens the screen directly, and only a present, true
	 * flag shows the confirmation dialog.
	 */
	@Event(value = { R.id.day_layout, R.id.zixue_layout, R.id.statics_layout,
			R.id.cuoti_layout, R.id.save_layout, R.id.short_news,
			R.id.long_talk, R.id.articel }, type = View.OnClickListener.class)
	private void click(View v) {
		switch (v.getId()) {
		case R.id.day_layout:
			Bundle day = new Bundle();
			day.putInt("cet", cet);
			// The daily entry always sends model 5 in place of the fragment's own model, and it
			// sends no "type" extra.
			day.putInt("model", 5);
			if (ActivityUtils.isNetActive(getActivity())) {// 首先判断网络连接
				// Any active connection whose type is not TYPE_WIFI, such as mobile data, counts
				// as metered here.
				if (NetworkConstants.getNetWorkStatus(getActivity()) != ConnectivityManager.TYPE_WIFI) {// 判断网络类型
					// 此处应提示用户这个是流量
					SharedPreferences tips = getActivity().getSharedPreferences(
							"TIPS", Activity.MODE_PRIVATE);
					// Because contains is checked first, the true default passed to getBoolean
					// below is never used, and a missing key skips the dialog.
					if (tips.contains("tips")) {// 判断是否存在提示
						if (tips.getBoolean("tips", true)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setTitle("小提示");
							builder.setMessage("当前无wifi连接，进入将消耗流量！是否继续？");
							// Together with setCanceledOnTouchOutside(false) and the key listener
							// that swallows Back, this leaves the two buttons as the only ways to
							// close the dialog.
							builder.setCancelable(false);
							builder.setPositiveButton("继续",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											// The screen starts before the flag is written. commit
											// then stores false at once, and because all four
											// listening entries read this same key, later taps on
											// any of them skip the dialog.
											ActivityUtils.startActivity(
													getActivity(),
													ListenActvity.class, day);
											// 并且不再提醒
											SharedPreferences tips = getActivity()
													.getSharedPreferences(
															"TIPS",
															Activity.MODE_PRIVATE);
											SharedPreferences.Editor edit_tips = tips
													.edit();
											edit_tips.putBoolean("tips", false);
											edit_tips.commit();

										}
									});
							// Cancel only closes the dialog; the flag stays true, so the next tap
							// asks again.
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											dialogInterface.cancel();
										}
									});
							AlertDialog dialog = builder.create();
							dialog.show();
							dialog.setCanceledOnTouchOutside(false);
							dialog.setOnKeyListener(new OnKeyListener() {

								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									// Returning true consumes Back, so the dialog cannot be
									// dismissed without a choice; other keys are handled as usual.
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										return true;
									} else {
										return false;
									}
								}
							});
						} else {
							ActivityUtils.startActivity(getActivity(),
									ListenActvity.class, day);
						}
					} else {// 之前没有对该项进行设置，直接进入
						ActivityUtils.startActivity(getActivity(),
								ListenActvity.class, day);
					}
				} else {// 表示是wifi直接进行下去
					// On Wi-Fi the preferences are never read, so the flag is neither checked nor
					// changed.
					ActivityUtils
							.startActivity(getActivity(),
									ListenActvity.class, day);
				}
			} else {// 未联网
				ActivityUtils.showToast(getActivity(), "请联网后重试！");
			}

			break;
		// The next four entries pass cet and model unchanged and open without any network check.
		case R.id.zixue_layout:
			Bundle zixue = new Bundle();
			zixue.putInt("cet", cet);
			zixue.putInt("model", model);
			ActivityUtils.startActivity(getActivity(), ZixueActvity.class,
					zixue);
			break;
		case R.id.statics_layout:
			Bundle statics = new Bundle();
			statics.putInt("cet", cet);
			statics.putInt("model", model);
			ActivityUtils.startActivity(getActivity(), StaticsActvity.class,
					statics);
			break;
		case R.id.cuoti_layout:
			Bundle cuoti = new Bundle();
			cuoti.putInt("cet", cet);
			cuoti.putInt("model", model);
			ActivityUtils.startActivity(getActivity(), ErrorActvity.class,
					cuoti);
			break;
		case R.id.save_layout:
			Bundle save = new Bundle();
			save.putInt("cet", cet);
			save.putInt("model", model);
			ActivityUtils.startActivity(getActivity(), SaveActvity.class, save);
			break;
		case R.id.short_news:
			Bundle short_news = new Bundle();
			short_news.putInt("cet", cet);
			// Uses the label chosen by init, so the type sent follows the level in the way init
			// describes.
			short_news.putString("type", content);
			if (ActivityUtils.isNetActive(getActivity())) {// 首先判断网络连接
				if (NetworkConstants.getNetWorkStatus(getActivity()) != ConnectivityManager.TYPE_WIFI) {// 判断网络类型
					// 此处应提示用户这个是流量
					SharedPreferences tips = getActivity().getSharedPreferences(
							"TIPS", Activity.MODE_PRIVATE);
					if (tips.contains("tips")) {// 判断是否存在提示

						if (tips.getBoolean("tips", true)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setTitle("小提示");
							builder.setMessage("当前无wifi连接，进入将消耗流量！是否继续？");
							builder.setCancelable(false);
							// Same confirmation as the daily entry. Accepting here also turns the
							// prompt off for the day_layout, long_talk and articel entries.
							builder.setPositiveButton("继续",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											ActivityUtils.startActivity(
													getActivity(),
													ListenActvity.class,
													short_news);
											// 不再提示
											SharedPreferences tips = getActivity()
													.getSharedPreferences(
															"TIPS",
															Activity.MODE_PRIVATE);
											SharedPreferences.Editor edit_tips = tips
													.edit();
											edit_tips.putBoolean("tips", false);
											edit_tips.commit();

										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											dialogInterface.cancel();

										}
									});
							AlertDialog dialog = builder.create();
							dialog.show();
							dialog.setCanceledOnTouchOutside(false);
							dialog.setOnKeyListener(new OnKeyListener() {

								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										return true;
									} else {
										return false;
									}
								}
							});
						} else {
							ActivityUtils.startActivity(getActivity(),
									ListenActvity.class, short_news);
						}
					} else {// 之前没有对该项进行设置，直接进入
						ActivityUtils.startActivity(getActivity(),
								ListenActvity.class, short_news);
					}
				} else {// 表示是wifi直接进行下去
					ActivityUtils.startActivity(getActivity(),
							ListenActvity.class, short_news);
				}
			} else {// 未联网
				ActivityUtils.showToast(getActivity(), "请联网后重试！");
			}
			break;
		case R.id.long_talk:
			Bundle long_talk = new Bundle();
			long_talk.putInt("cet", cet);
			// Fixed type for this entry, unlike short_news, whose type depends on the level; no
			// model is sent.
			long_talk.putString("type", "长对话");
			if (ActivityUtils.isNetActive(getActivity())) {// 首先判断网络连接
				if (NetworkConstants.getNetWorkStatus(getActivity()) != ConnectivityManager.TYPE_WIFI) {// 判断网络类型
					// 此处应提示用户这个是流量
					SharedPreferences tips = getActivity().getSharedPreferences(
							"TIPS", Activity.MODE_PRIVATE);
					if (tips.contains("tips")) {// 判断是否存在提示

						if (tips.getBoolean("tips", true)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setTitle("小提示");
							builder.setMessage("当前无wifi连接，进入将消耗流量！是否继续？");
							builder.setCancelable(false);
							builder.setPositiveButton("继续",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											ActivityUtils.startActivity(
													getActivity(),
													ListenActvity.class,
													long_talk);
											// 设置不再提示
											SharedPreferences tips = getActivity()
													.getSharedPreferences(
															"TIPS",
															Activity.MODE_PRIVATE);
											SharedPreferences.Editor edit_tips = tips
													.edit();
											edit_tips.putBoolean("tips", false);
											edit_tips.commit();

										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											dialogInterface.cancel();

										}
									});
							AlertDialog dialog = builder.create();
							dialog.show();
							dialog.setCanceledOnTouchOutside(false);
							dialog.setOnKeyListener(new OnKeyListener() {

								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										return true;
									} else {
										return false;
									}
								}
							});
						} else {
							ActivityUtils.startActivity(getActivity(),
									ListenActvity.class, long_talk);
						}
					} else {// 之前没有对该项进行设置，直接进入
						ActivityUtils.startActivity(getActivity(),
								ListenActvity.class, long_talk);
					}
				} else {// 表示是wifi直接进行下去
					ActivityUtils.startActivity(getActivity(),
							ListenActvity.class, long_talk);
				}
			} else {// 未联网
				ActivityUtils.showToast(getActivity(), "请联网后重试！");
			}
			break;
		case R.id.articel:
			Bundle articel = new Bundle();
			articel.putInt("cet", cet);
			articel.putString("type", "短文理解");

			// This entry also has a fixed type and goes through the same prompt and shared flag as
			// the other three listening entries.
			if (ActivityUtils.isNetActive(getActivity())) {// 首先判断网络连接
				if (NetworkConstants.getNetWorkStatus(getActivity()) != ConnectivityManager.TYPE_WIFI) {// 判断网络类型
					// 此处应提示用户这个是流量
					SharedPreferences tips = getActivity().getSharedPreferences(
							"TIPS", Activity.MODE_PRIVATE);
					if (tips.contains("tips")) {// 判断是否存在提示

						if (tips.getBoolean("tips", true)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setTitle("小提示");
							builder.setMessage("当前无wifi连接，进入将消耗流量！是否继续？");
							builder.setCancelable(false);
							builder.setPositiveButton("继续",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											ActivityUtils.startActivity(
													getActivity(),
													ListenActvity.class,
													articel);
											// 设置不再提示
											SharedPreferences tips = getActivity()
													.getSharedPreferences(
															"TIPS",
															Activity.MODE_PRIVATE);
											SharedPreferences.Editor edit_tips = tips
													.edit();
											edit_tips.putBoolean("tips", false);
											edit_tips.commit();

										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											dialogInterface.cancel();

										}
									});
							AlertDialog dialog = builder.create();
							dialog.show();
							dialog.setCanceledOnTouchOutside(false);
							dialog.setOnKeyListener(new OnKeyListener() {

								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										return true;
									} else {
										return false;
									}
								}
							});
						} else {
							ActivityUtils.startActivity(getActivity(),
									ListenActvity.class, articel);
						}
					} else {// 之前没有对该项进行设置，直接进入
						ActivityUtils.startActivity(getActivity(),
								ListenActvity.class, articel);
					}
				} else {// 表示是wifi
					ActivityUtils.startActivity(getActivity(),
							ListenActvity.class, articel);
				}
			} else {// 未联网
				// Without a connection nothing starts and the flag is left as it is.
				ActivityUtils.showToast(getActivity(), "请联网后重试！");
			}
			break;
		}
	}

}
