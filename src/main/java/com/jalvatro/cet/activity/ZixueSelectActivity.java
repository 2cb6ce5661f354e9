/*
 * Lists the items for the chosen CET level, model and date, and opens the matching practice screen
 * when one is tapped. A tap bundles cet, date, paper, the tapped row's text as "type", tv_content
 * and a "zixue" flag. It then starts ListenActvity when model is 1 and ReadActvity for any other
 * model. The screen only opens while the device has network. On a non-Wi-Fi connection, a
 * confirmation dialog first appears if the stored "tips" flag is true. Confirming clears that
 * flag, so the warning is not shown again.
 */
package com.jalvatro.cet.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.adpater.ZixueSelectListviewAdapter;
import com.jalvatro.cet.tools.ActivityUtils;
import com.jalvatro.cet.tools.NetworkConstants;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Description: 自学试题选择
 */
@ContentView(R.layout.zixueselectlayout)
public class ZixueSelectActivity extends BaseActivity{
	
	@ViewInject(R.id.listview_zixue_select)
	private ListView listview_tiku;
	@ViewInject(R.id.zixue_title)
	private TextView tiku_title;
	private int cet;
	private int model;
	private String date;
	private String paper;
	private String tv_content;
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	/** 
	 * 初始化
	 */
	private void init() {
		x.view().inject(this);
		ActivityUtils.initTranslucentStatus(this);
		Bundle bundle = getIntent().getExtras();
		cet = bundle.getInt("cet");
		model = bundle.getInt("model");
		date = bundle.getString("date");
		paper = bundle.getString("paper");
		tv_content = bundle.getString("tv_content");
		// Other models keep the title set in the layout.
		if (model == 1) {
			// 听力
			tiku_title.setText("听力");
		}
		//初始化所有题目
		listview_tiku.setAdapter(new ZixueSelectListviewAdapter(cet, model,
				date, this));
		listview_tiku.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// The row's visible tiku_item text becomes the "type" passed on, so the label text
				// decides what the next screen receives.
				TextView textView = (TextView) view.findViewById(R.id.tiku_item);
				Bundle bundle = new Bundle();
				bundle.putInt("cet", cet);
				bundle.putString("date", date.toString());
				bundle.putString("paper", paper);
				bundle.putString("type", textView.getText()
						.toString());
				bundle.putString("tv_content", tv_content);
				final SharedPreferences share = getSharedPreferences("shezhi_button",
						Context.MODE_PRIVATE);
				// With "jiexi" unset or false, zixue is 2. The commit below then stores true, so
				// every later tap, including in later sessions, sends 1.
				if(share.getBoolean("jiexi", false)){
					bundle.putInt("zixue", 1);
				}else {
					bundle.putInt("zixue", 2);
				}
				SharedPreferences.Editor edit = share.edit();
				edit.putBoolean("jiexi", true);
				// commit writes synchronously, so the flag is stored before the next screen
				// starts.
				edit.commit();
				//移动网络状态
				if (ActivityUtils.isNetActive(ZixueSelectActivity.this)) {
					// Wi-Fi takes the wifi branch below. Any other value is treated as mobile
					// data.
					if (NetworkConstants.getNetWorkStatus(ZixueSelectActivity.this) != ConnectivityManager.TYPE_WIFI) {
						SharedPreferences tips = getSharedPreferences("TIPS",
								Context.MODE_PRIVATE);
						// A missing "tips" key skips the dialog and opens the screen directly,
						// like the stored-false case.
						if (tips.contains("tips")) {
							if (tips.getBoolean("tips", true)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										ZixueSelectActivity.this);
								builder.setTitle("小提示");
								builder.setMessage("当前无wifi连接，进入将消耗流量！是否继续？");
								// Together with setCanceledOnTouchOutside(false) and the key
								// listener below, the dialog can only be closed by its two
								// buttons.
								builder.setCancelable(false);
								builder.setPositiveButton("继续",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												SharedPreferences tips = getSharedPreferences(
														"TIPS", Context.MODE_PRIVATE);
												SharedPreferences.Editor edit_tips = tips
														.edit();
												// Persisted, so later non-Wi-Fi taps take the else
												// branch and skip the dialog.
												edit_tips.putBoolean("tips", false);//提示一次不再提示需要本地存储
												edit_tips.commit();
												dialog.cancel();
													if (model == 1) {
														// 听力
														ActivityUtils.startActivity(
																ZixueSelectActivity.this,
																ListenActvity.class,
																bundle);
													}else{
														ActivityUtils.startActivity(
																ZixueSelectActivity.this,
																ReadActvity.class,
																bundle);
													}

											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogInterface, int i) {
												// Cancel only closes the dialog. Nothing is opened,
												// and "tips" stays true, so the warning appears
												// again next time.
												dialogInterface.cancel();
											}
										});
								AlertDialog dialog = builder.create();
								dialog.show();
								dialog.setCanceledOnTouchOutside(false);
								dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialog, int keyCode,
											KeyEvent event) {
										// Consumes the back key so the dialog stays open.
										if (keyCode == KeyEvent.KEYCODE_BACK) {
											return true;
										} else {
											return false;
										}
									}
								});

							} else {
									// Reached when the user has already accepted mobile data use.
									if (model == 1) {
										// 听力
										ActivityUtils.startActivity(
												ZixueSelectActivity.this,
												ListenActvity.class,
												bundle);
									}else{
										ActivityUtils.startActivity(
												ZixueSelectActivity.this,
												ReadActvity.class,
												bundle);
									}

							}
						} else {
								if (model == 1) {
									// 听力
									ActivityUtils.startActivity(
											ZixueSelectActivity.this,
											ListenActvity.class,
											bundle);
								}else{
									ActivityUtils.startActivity(
											ZixueSelectActivity.this,
											ReadActvity.class,
											bundle);
								}

						}
					} else {//wifi网络
						
								// Wi-Fi needs no confirmation.
								if (model == 1) {
									// 听力
									ActivityUtils.startActivity(
											ZixueSelectActivity.this,
											ListenActvity.class,
											bundle);
								}else {
									ActivityUtils.startActivity(
											ZixueSelectActivity.this,
											ReadActvity.class,
											bundle);
								}
							

					}
				}else {
					// No screen opens without network. The "jiexi" flag was still set above.
					ActivityUtils.showToast(ZixueSelectActivity.this, "请联网后重试！");
				}

			}
		});
	}
	
	/** 
	* 点击事件汇总
	* @param v
	*/ 
	@Event(type = View.OnClickListener.class, value={R.id.zixue_image_back})
	private void click(View v){
		switch (v.getId()) {
		// Only a finish, so no result is returned to the caller.
		case R.id.zixue_image_back:
			finish();
			break;
		}
	}
}
