/*
 * Shows one writing task for the CET level passed in the intent and counts down the time left on
 * screen. When both date and paper are given, the first row found for them is shown; otherwise a
 * random row for that level is shown. A background thread lowers min and miao once per second and
 * posts the new time to jishi_text on the UI thread. Leaving by a button, the back key or the
 * clock reaching 0:00 calls back with a result code before finishing, so the caller gets the
 * remaining min and miao. The jishi flag is shared by the thread, the timeout and onDestroy, and
 * stops the loop.
 */
package com.jalvatro.cet.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.WriteDao;
import com.jalvatro.cet.tools.ActivityUtils;

import java.util.List;
import java.util.Random;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/** 
 * @Description: 作文题试题
 */
@ContentView(R.layout.zhentiwritelayout)
public class ZhentiWriteActvity extends BaseActivity {

	@ViewInject(R.id.jishi_text)
	private TextView jishi_text;
	@ViewInject(R.id.question)
	private LinearLayout question;
	@ViewInject(R.id.write_question)
	private TextView write_question;
	@ViewInject(R.id.write_image)
	private ImageView write_image;
	@ViewInject(R.id.zhenti_all)
	private LinearLayout zhenti_all;
	@ViewInject(R.id.zhuguan)
	private TextView zhuguan;
	/**
	 * Start values only: init replaces both with the intent's min and miao extras.
	 */
	private int min = 119;
	private int miao = 60;
	/**
	 * Read on the timer thread each tick; cleared by onDestroy and by the timeout on the UI
	 * thread.
	 */
	private boolean jishi = true;
	private boolean yejian;
	private List<WriteDao> writeDaos;
	/**
	 * Index into writeDaos of the task on screen.
	 */
	private int result;
	private int cet;
	private String date;
	private String paper;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		init();
	}

	/** 
	* 初始化
	*/ 
	private void init() {
		ActivityUtils.initTranslucentStatus(this);
		cet = getIntent().getIntExtra("cet",0);
		// Missing extras give 0, so the countdown starts from whatever the caller sent.
		miao = getIntent().getIntExtra("miao",0);
		min = getIntent().getIntExtra("min",0);
		date = getIntent().getStringExtra("date");
		paper = getIntent().getStringExtra("paper");
		// The clock starts before the task is loaded, so loading time counts against it.
		jishi();// 计时
		SharedPreferences share = getSharedPreferences("shezhi_button",Context.MODE_PRIVATE);
		if (share.contains("yejian")) {
			yejian = share.getBoolean("yejian", false);
		}
		if (yejian) {
			// 夜间界面
			zhenti_all.setBackgroundResource(R.color.gray_dark);
			question.setBackgroundResource(R.color.gray_dark);
			jishi_text.setTextColor(ContextCompat.getColor(this, R.color.gray));
			write_question.setTextColor(ContextCompat.getColor(this, R.color.gray));
			zhuguan.setTextColor(ContextCompat.getColor(this, R.color.gray));
		} else {
			zhenti_all.setBackgroundResource(R.color.blue);
			question.setBackgroundResource(R.color.white);
			jishi_text.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
			write_question.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
			zhuguan.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
		}
		// With both date and paper given, result stays 0, so the first matching row is shown. A paper
		// with no task leaves the question text as the layout set it.
		if (date != null && paper != null) {
			// 有指定日期
			result = 0;
			writeDaos = (List<WriteDao>) MyDataBase.getSingle().search("xiezuo",Integer.toString(cet),date,paper,null);
			if (writeDaos != null && writeDaos.size() != 0) {
				write_question.setText(writeDaos.get(result).getQuestion());
				// An image is shown only when its path contains "http"; otherwise write_image
				// keeps the visibility set in the layout.
				if (writeDaos.get(result).getImage()!=null&&writeDaos.get(result).getImage().contains("http")) {
					write_image.setVisibility(View.VISIBLE);
					x.image().bind(write_image,writeDaos.get(result).getImage());
				}
			}
		}else {
			// 随机题目
			writeDaos = (List<WriteDao>) MyDataBase.getSingle().search("xiezuo",Integer.toString(cet),null,null,null);
			if (writeDaos != null && writeDaos.size() > 0) {
				Random random = new Random();
				// nextInt(size) returns 0 to size-1, for example 0 to 4 for five rows. The size
				// check above matters because nextInt(0) throws.
				result = random.nextInt(writeDaos.size());//产生随机数
				write_question.setText(writeDaos.get(result).getQuestion());
				if (writeDaos.get(result).getImage()!=null&&writeDaos.get(result).getImage().contains("http")) {
					write_image.setVisibility(View.VISIBLE);
					x.image().bind(write_image,writeDaos.get(result).getImage());
				}
			}
		}
	}
	
	/** 
	* 点击事件汇总
	* @param v
	*/ 
	@Event(type = View.OnClickListener.class, value = { R.id.tv_easy,
			R.id.tv_nomal, R.id.tv_diffcult,R.id.image_back })
	private void click(View v) {
		Bundle bundles = new Bundle();
		bundles.putInt("min", min);
		bundles.putInt("miao", miao);
		// Result codes: 4, 5 and 6 for tv_easy, tv_nomal and tv_diffcult, and 1 for image_back.
		switch (v.getId()) {
		case R.id.tv_easy:
			back(4);
			finish();
			break;
		case R.id.tv_nomal:
			back(5);
			finish();
			break;
		case R.id.tv_diffcult:
			back(6);
			finish();
			break;	
		case R.id.image_back:
			back(1);
			finish();
			break;
		}

	}
	
	/** 
	* 计时
	*/ 
	private void jishi() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (jishi) {
					// Seconds wrap into the minute. For example, 12:00 becomes 11:59, and 12:07
					// becomes 12:06.
					if (miao == 0) {
						miao = 59;
						min = min - 1;
					} else {
						miao = miao - 1;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Single-digit seconds get a leading zero, so min 3 and miao 5 show as
							// "3:05".
							if (String.valueOf(miao).length() == 1) {
								jishi_text.setText(min + ":0" + miao);
							} else {
								jishi_text.setText(min + ":" + miao);
							}
							// Clears jishi first so the worker loop ends, then reports result 3
							// before closing.
							if (min == 0 && miao == 0) {
								jishi = false;
								back(3);
								finish();
							}

						}
					});
					try {
						// One step per second. Posting to the UI thread does not wait, so each
						// tick lasts slightly more than a second.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/** 
	* 返回键监听
	*/ 
	@Override
	public void onBackPressed() {
		// The result has to be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		back(1);
		super.onBackPressed();
	}
	
	/** 
	* 返回时的参数传递
	* @param i
	*/ 
	private void back(int i){
		// Sets only the result. Every caller calls finish itself, or lets the back key do it.
		Intent intent = new Intent();
		intent.putExtra("min", min);
		intent.putExtra("miao", miao);
		setResult(i, intent);
	}

	
	@Override
	protected void onDestroy() {
		// Makes the timer loop exit after its current sleep, so no further UI updates are posted.
		jishi = false;
		super.onDestroy();
	}

}
