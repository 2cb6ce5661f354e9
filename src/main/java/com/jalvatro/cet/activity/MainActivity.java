/*
 * Hosts five exam-section pages (listen, read, translate, write, exam) in a ViewPager, with a tab
 * row underneath and a left sliding menu, for the CET level passed in the launching intent.
 * Selecting a page highlights its tab and sets the title for the current level. A local
 * "mainactivity" broadcast switches the level, rebuilds every page, stores the level in
 * preferences and forces the title to refresh. Opening or closing the menu is announced as a
 * "slide" broadcast. Back first walks the web view history on the translate and write pages, and
 * otherwise needs two presses within two seconds to exit.
 */
package com.jalvatro.cet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.fragment.MainListenFragment;
import com.jalvatro.cet.fragment.MainWriteFragment;
import com.jalvatro.cet.fragment.MainfanyiFragment;
import com.jalvatro.cet.fragment.MainreadFragment;
import com.jalvatro.cet.fragment.ZhentiFragment;
import com.jalvatro.cet.tools.ActivityUtils;
import com.jalvatro.cet.tools.DeviceUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mobile.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.mainlayout)
public class MainActivity extends BaseActivity {
	
	@ViewInject(R.id.cet_main)private LinearLayout cet_main;
	private SlidingMenu menu;
	@ViewInject(R.id.viewpager)private ViewPager viewPager;
	@ViewInject(R.id.cet_main_tv)private TextView main_text;
	@ViewInject(R.id.listen_image)private ImageView listen_image;
	@ViewInject(R.id.read_image)private ImageView read_image;
	@ViewInject(R.id.translate_image)private ImageView translate_image;
	@ViewInject(R.id.write_image)private ImageView write_image;
	@ViewInject(R.id.exam_image)private ImageView exam_image;
	@ViewInject(R.id.listen_text)private TextView listen_text;
	@ViewInject(R.id.read_text)private TextView read_text;
	@ViewInject(R.id.translate_text)private TextView translate_text;
	@ViewInject(R.id.write_text)private TextView write_text;
	@ViewInject(R.id.exam_text)private TextView exam_text;
	/**
	 * Created by the Myadapter constructor and rebuilt in place by the level broadcast; its order
	 * must match the tab positions 0 to 4.
	 */
	private  List<Fragment>list;
	/**
	 * Both fragments are kept here so onBackPressed can reach their web views; they are replaced
	 * on every level switch.
	 */
	private MainWriteFragment mainWriteFragment;
	private MainfanyiFragment mainfanyiFragment;
	private BroadcastReceiver br;
	/**
	 * The level is 4 unless changed; every title check treats any value other than 4 as CET-6.
	 */
	private int cet=4;
	/**
	 * Starts at 8, which no page index (0 to 4) can equal, so the first onPageSelected always
	 * resets all five tabs before highlighting one.
	 */
	private int currentPage=8;
	private Animation anim;
	private Myadapter myadapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	public void init(){
	    
		// Every @ViewInject field is null until this runs, so it must come before any view is
		// touched below.
		x.view().inject(this);
		ActivityUtils.initTranslucentStatus(this);
		anim=AnimationUtils.loadAnimation(this, R.anim.button);
		// The key here is "CET"; if the extra is missing the level defaults to 4.
		cet=getIntent().getIntExtra("CET", 4);
		if(cet==4)
			main_text.setText(getResources().getString(R.string.cet_four_listen));
		else main_text.setText(getResources().getString(R.string.cet_six_listen));
		MyDataBase.init(this);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)cet_main.getLayoutParams();
		lp.topMargin= DeviceUtils.getStatusBarHeight(this);
		cet_main.setLayoutParams(lp);
		
		slidingmenu();
		
		FragmentManager fm=getSupportFragmentManager();
		fm.beginTransaction();
		
		// The adapter constructor fills list and the two fragment fields. The page listener and
		// the broadcast receiver below rely on them existing.
		myadapter=new Myadapter(fm);
		
		viewPager.setAdapter(myadapter);
		// With five pages, a limit of 4 on each side keeps every page alive once it has been
		// created.
		viewPager.setOffscreenPageLimit(4);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Greys out all five tabs, but only when the page actually changes, so reselecting
				// the current page keeps its highlight.
				if(currentPage!=position){
					listen_image.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.listen));
					listen_text.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.gray));
					read_image.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.read));
					read_text.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.gray));
					translate_image.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.translate));
					translate_text.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.gray));
					write_image.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.write));
					write_text.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.gray));
					exam_image.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.zhenti));
					exam_text.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.gray));
				}
				currentPage=position;
				// Each case sets the title for the current level, highlights its own tab and plays
				// the button animation on it; positions outside 0 to 4 change nothing.
				switch (position) {
				case 0:
					if(cet==4)
						main_text.setText(getResources().getString(R.string.cet_four_listen));
					else main_text.setText(getResources().getString(R.string.cet_six_listen));
					listen_image.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.listen_select));
					listen_text.setTextColor(ContextCompat.getColor(MainActivity.this,android.R.color.holo_blue_dark));
					listen_image.startAnimation(anim);
					break;
				case 1:
					if(cet==4)
						main_text.setText(getResources().getString(R.string.cet_four_read));
					else main_text.setText(getResources().getString(R.string.cet_six_read));
					read_image.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.read_select));
					read_text.setTextColor(ContextCompat.getColor(MainActivity.this,android.R.color.holo_blue_dark));
					read_image.startAnimation(anim);
					break;
				case 2:
					if(cet==4)
						main_text.setText(getResources().getString(R.string.cet_four_translate));
					else main_text.setText(getResources().getString(R.string.cet_six_translate));
					translate_image.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.translate_select));
					translate_text.setTextColor(ContextCompat.getColor(MainActivity.this,android.R.color.holo_blue_dark));
					translate_image.startAnimation(anim);
					break;
				case 3:
					if(cet==4)
						main_text.setText(getResources().getString(R.string.cet_four_write));
					else main_text.setText(getResources().getString(R.string.cet_six_write));
					write_image.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.write_select));
					write_text.setTextColor(ContextCompat.getColor(MainActivity.this,android.R.color.holo_blue_dark));
					write_image.startAnimation(anim);
					break;
				case 4:
					if(cet==4)
						main_text.setText(getResources().getString(R.string.cet_four_exam));
					else main_text.setText(getResources().getString(R.string.cet_six_exam));
					exam_image.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.zhenti_select));
					exam_text.setTextColor(ContextCompat.getColor(MainActivity.this,android.R.color.holo_blue_dark));
					exam_image.startAnimation(anim);
					break;

				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
		});
		
		LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("mainactivity");
		br=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// The key here is "cet" in lower case; a missing extra yields 0, which the title
				// checks treat as CET-6.
				cet=intent.getIntExtra("cet", 0);
				// Fresh fragments are built for the new level in the same five-slot order the
				// constructor uses, so the tab-to-page mapping stays intact.
				list.clear();
				mainfanyiFragment=new MainfanyiFragment(cet,1);
				mainWriteFragment=new MainWriteFragment(cet,2);
				list.add(new MainListenFragment(cet,1));
				list.add(new MainreadFragment(cet,2));
				list.add(mainfanyiFragment);
				list.add(mainWriteFragment);
				list.add(new ZhentiFragment(cet));
				// Because getItemPosition returns POSITION_NONE, this destroys every existing page
				// and recreates each one from the rebuilt list.
				myadapter.notifyDataSetChanged();
				
				SharedPreferences share=getSharedPreferences("CET", MODE_PRIVATE);
				SharedPreferences.Editor edit=share.edit();
				edit.putInt("cet", cet);
				// commit writes synchronously, so the new level is stored before the pager is
				// nudged below.
				edit.commit();
				// setCurrentItem on the page already showing does not fire onPageSelected, so the
				// pager steps to a neighbour and back to redraw the title for the new level. For
				// example, index 4 goes to 1 and then back to 4 (there is no page 5), and index 2
				// goes to 3 and then back to 2.
				int index=viewPager.getCurrentItem();
				if(index==0||index==4){
					viewPager.setCurrentItem(1);
					viewPager.setCurrentItem(index);
				}
				else{
					viewPager.setCurrentItem(index+1);
					viewPager.setCurrentItem(index);
				}
			}
			
		};
		// Paired with the unregisterReceiver call in onDestroy.
		localBroadcastManager.registerReceiver(br, intentFilter);
	}
	
	
	/**
	 * The user image opens the sliding menu. Each section button jumps to its fixed page index 0
	 * to 4, matching the list order.
	 */
	@Event(value={R.id.image_user,R.id.listen,R.id.read,R.id.translate,R.id.write,R.id.exam,R.id.menu},type=View.OnClickListener.class)
	private void click(View V){
		switch(V.getId()){
		case R.id.image_user:
			menu.showMenu();
			break;
		case R.id.listen:
			viewPager.setCurrentItem(0);
			break;
		case R.id.read:
			viewPager.setCurrentItem(1);
			break;
		case R.id.translate:
			viewPager.setCurrentItem(2);
			break;
		case R.id.write:
			viewPager.setCurrentItem(3);
			break;
		case R.id.exam:
			viewPager.setCurrentItem(4);
			break;
		
		}
		
	}
	
	private void slidingmenu(){
		menu=new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		// Above the menu, only a swipe from the screen edge opens it; behind it, a touch anywhere
		// on screen can close it.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.slidelayout);
		// The open and close listeners send the same "slide" action with the current level,
		// differing only in the "switch" extra ("open" or "close").
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			
			@Override
			public void onOpen() {
				Intent intent=new Intent("slide");
				intent.putExtra("switch", "open");
				intent.putExtra("cet", cet);
				LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
			}
		});
		
		menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			
			@Override
			public void onClose() {
				Intent intent=new Intent("slide");
				intent.putExtra("switch", "close");
				intent.putExtra("cet", cet);
				LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * The constructor writes the outer fields list, mainfanyiFragment and mainWriteFragment, so it
	 * must run before anything reads them.
	 */
	class Myadapter extends FragmentStatePagerAdapter{
		
		public Myadapter(FragmentManager fm) {
			super(fm);
			mainfanyiFragment=new MainfanyiFragment(cet,1);
			mainWriteFragment=new MainWriteFragment(cet,2);
			list=new ArrayList<Fragment>();
			list.add(new MainListenFragment(cet,1));
			list.add(new MainreadFragment(cet,2));
			list.add(mainfanyiFragment);
			list.add(mainWriteFragment);
			list.add(new ZhentiFragment(cet));
		}
		
		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
		@Override
		public int getCount() {
			return list.size();
		}
		
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild all pages
            // instead of reusing the old fragments.
            return myadapter.POSITION_NONE;
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(br);
	}
	/**
	 * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
	 * toast.
	 */
	private long firstTime;
	@Override
	public void onBackPressed() {
		
		// On page 2 or 3, back goes to the previous page in that fragment's web view while it has
		// history, and exiting is considered only after that.
		if(viewPager.getCurrentItem()==2&&mainfanyiFragment!=null&&mainfanyiFragment.getWebview()!=null
				&&mainfanyiFragment.getWebview().canGoBack()){
			mainfanyiFragment.getWebview().goBack();// 返回前一个页面
		}
		else if(viewPager.getCurrentItem()==3&&mainWriteFragment!=null&&mainWriteFragment.getWebview()!=null
				&&mainWriteFragment.getWebview().canGoBack()){
			mainWriteFragment.getWebview().goBack();// 返回前一个页面
		}
		else {
			// Example: a press at 10000 ms stores 10000; a second press at 11500 ms (1500 ms
			// later) exits, while one at 12500 ms (2500 ms later) shows the toast again and
			// restarts the window.
			long secondTime=System.currentTimeMillis();
			if(secondTime-firstTime>2000){
				ActivityUtils.showToast(this,"再按一次退出程序");
				firstTime=secondTime;
			}
			else{
				// Closes the shared database if it is open before the activity finishes and the
				// application exits.
				if(MyDataBase.getSingle()!=null)MyDataBase.getSingle().close();
				FeedbackAPI.cleanActivity();
				finish();
				overridePendingTransition(R.anim.exit_enter, R.anim.exit_out);
				MyApplication.exit(MainActivity.this);
			}
		}
	}
}
