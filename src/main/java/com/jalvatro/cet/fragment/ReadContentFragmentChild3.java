/*
 * Shows one four-option question from a reading passage, grades the first tap on an option, and
 * reports the result to the rest of the screen through local broadcasts. The constructor picks the
 * entry from the passage list and fixes its answer letter. onViewCreated then fills the texts,
 * applies the day or night colors stored under "shezhi_button", and registers a receiver that
 * recolors the page on request. A tap marks the correct option green and a wrong pick red, and
 * updates the zuocuo_read, zuodui_read and error_read tables when zhenti is null. It then sends
 * one broadcast for the group and one general answered broadcast, and the receiver is removed
 * again with the view.
 */
package com.jalvatro.cet.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.dbdao.ShoucangDao;
import com.mobile.MyApplication;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.viewpagerfragmentlayoutreadcontent3)
@SuppressLint("ValidFragment")
public class ReadContentFragmentChild3 extends Fragment{
	@ViewInject(R.id.read_tv_title_ques) private TextView read_tv_title_ques;
	@ViewInject(R.id.read_3_vp_num) private TextView read_3_vp_num;
	@ViewInject(R.id.read_a) private LinearLayout read_a;
	@ViewInject(R.id.read_b) private LinearLayout read_b;
	@ViewInject(R.id.read_c) private LinearLayout read_c;
	@ViewInject(R.id.read_d) private LinearLayout read_d;
	@ViewInject(R.id.read_tv_a) private TextView read_tv_a;
	@ViewInject(R.id.read_tv_b) private TextView read_tv_b;
	@ViewInject(R.id.read_tv_c) private TextView read_tv_c;
	@ViewInject(R.id.read_tv_d) private TextView read_tv_d;
	@ViewInject(R.id.all) private LinearLayout all;
	/**
	 * Icons beside the options: click gives the correct one the right icon, and a wrongly picked
	 * one the wrong icon.
	 */
	@ViewInject(R.id.read_image_a) private ImageView read_image_a;
	@ViewInject(R.id.read_image_b) private ImageView read_image_b;
	@ViewInject(R.id.read_image_c) private ImageView read_image_c;
	@ViewInject(R.id.read_image_d) private ImageView read_image_d;
	/**
	 * i is the question's place within its group, index the group (or the entry itself in model
	 * 8), and item the position in list of the entry this page shows, derived in the constructor.
	 */
	private int i,index,item;
	/**
	 * Answer letter of the entry at item, compared with "A" to "D" in click; any other value marks
	 * no option green.
	 */
	private String right;
	/**
	 * Set once the first tap is graded so that later taps do nothing; onViewCreated clears it.
	 */
	private boolean isClick;
	private Context mContext;
	/**
	 * Lists handed in by the caller; each dataBase_ method replaces its list with a fresh query
	 * before using it.
	 */
	private List<ErrorDao>errorDaos;
	private List<ErrorDao>zuocuoDaos;
	private List<ShoucangDao>zuoduiDaos;
	/**
	 * isTrue holds the outcome of the last graded tap; tiaozhuan and jiexi mirror the keys of the
	 * same names in "shezhi_button", read at tap time and forwarded in the broadcasts.
	 */
	private boolean isTrue,tiaozhuan,jiexi;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The fields annotated with @ViewInject are set during this call, before onViewCreated
		// uses them.
		return x.view().inject(this, inflater, container);
	}
	/**
	 * Null when the no-argument constructor built the page.
	 */
	private List<ReadDao>list;
	private BroadcastReceiver br;
	/**
	 * Model 8 makes index the entry itself and numbers pages by index, model 5 numbers within a
	 * group of five, and any other value numbers over the whole list.
	 */
	private int model;
	/**
	 * Null means practice, and only then do the dataBase_ methods write the zuocuo_read,
	 * zuodui_read and error_read tables.
	 */
	private String zhenti;
	/**
	 * 每个小项是   第几组    显示小项    所有真题列表
	 */
	public ReadContentFragmentChild3(String zhenti, int model, List<ErrorDao>errorDaos, List<ErrorDao>zuocuoDaos,List<ShoucangDao>zuoduiDaos, int index, int i, List<ReadDao> list) {
		this.list=list;
		this.zhenti=zhenti;
		this.model=model;
		this.i=i;
		// Everything that needs the list sits inside this check, so without a list index stays 0
		// and the three record lists stay null.
		if(list!=null){
			// The group size depends on the type of the entry at index: 5 for "仔细阅读", else 10.
			// With index=2 and i=3 that gives item 13 or 23.
			if (list.get(index).getType().equals("仔细阅读")) {
				item=index*5+i;
				}else {
					item=index*10+i;
				}
		// Model 8 overrides the value computed above, so the type lookup still runs but its result
		// is dropped.
		if(model==8){
			item=index;
		}
		// The letter is fixed here, so click grades against the entry chosen at construction.
		right=list.get(item).getRight();
		this.index=index;
		this.zuocuoDaos=zuocuoDaos;
		this.zuoduiDaos=zuoduiDaos;
		this.errorDaos=errorDaos;
		}
		// Kept across a rotation: rebuilt through the no-argument constructor it would have no question.
		setRetainInstance(true);
	}
	/**
	 * The platform recreates fragments through this constructor after a restart of the process (a
	 * rotation keeps the instance). It leaves list null, so
	 * onViewCreated fills no text and registers no receiver.
	 */
	public ReadContentFragmentChild3() {
		
	}
	/**
	 * yejian selects the dark colors; yichu_cuoti lets a right answer delete the entry from
	 * error_read.
	 */
	private boolean yejian,yichu_cuoti;
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Preferences, colors and every broadcast of this page go through this context.
		mContext=MyApplication.context;
		SharedPreferences share=mContext.getSharedPreferences("cuoti_button", Context.MODE_PRIVATE);
		// Because of the contains check, a missing key leaves the field as it was rather than
		// setting it to false; on a retained instance that is the value from the previous view.
		if(share.contains("switch")){
			yichu_cuoti=share.getBoolean("switch", false);
		}
		SharedPreferences shezhiShare=mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
		if(shezhiShare.contains("yejian")){
			yejian=shezhiShare.getBoolean("yejian", false);
		}
		// Every option text starts in a theme color here, which the receiver below tells apart
		// from the green and red that click sets.
		if(yejian){
			all.setBackgroundResource(R.color.gray_dark);
			read_tv_title_ques.setTextColor(ContextCompat.getColor(mContext,R.color.white));
			read_3_vp_num.setTextColor(ContextCompat.getColor(mContext,R.color.white));
			read_tv_a.setTextColor(ContextCompat.getColor(mContext,R.color.white));
			read_tv_b.setTextColor(ContextCompat.getColor(mContext,R.color.white));
			read_tv_c.setTextColor(ContextCompat.getColor(mContext,R.color.white));
			read_tv_d.setTextColor(ContextCompat.getColor(mContext,R.color.white));
		}else {
			all.setBackgroundResource(R.color.white);
			read_tv_title_ques.setTextColor(ContextCompat.getColor(mContext,R.color.black));
			read_3_vp_num.setTextColor(ContextCompat.getColor(mContext,R.color.black));
			read_tv_a.setTextColor(ContextCompat.getColor(mContext,R.color.black));
			read_tv_b.setTextColor(ContextCompat.getColor(mContext,R.color.black));
			read_tv_c.setTextColor(ContextCompat.getColor(mContext,R.color.black));
			read_tv_d.setTextColor(ContextCompat.getColor(mContext,R.color.black));
		}
		// A new view shows no marks, so tapping is allowed again, even on a retained instance.
		isClick=false;
		// Without a list the page stays blank and br stays null, so both destroy callbacks skip
		// unregistering.
		if(list!=null){
			read_tv_title_ques.setText(list.get(item).getQuestion());
			if(model!=8&&model!=5){
				// Shows a running number over the whole list, the question's own entry item plus 1.
				// For example, index=1 and i=2 shows "8/" followed by the list size. Model 5 always
				// counts out of 5, and model 8 counts by index.
				read_3_vp_num.setText(item+1+"/"+list.size());
			}else {
				// Model 5 with i=0 shows "1/5"; model 8 with index 4 in a 20-entry list shows
				// "5/20".
				if(model==5){
				read_3_vp_num.setText(i+1+"/"+5);
				}else {
					read_3_vp_num.setText(index+1+"/"+(list.size()));
				}
			}
			// The options are those of the question shown, entry item, whatever the group size.
			// Model 8 shows the options of the entry at index, the same entry that item selects in
			// that model.
			int m=item;
			if(model==8){
				m=index;
			}
			read_tv_a.setText(list.get(m).getAn1());
			read_tv_b.setText(list.get(m).getAn2());
			read_tv_c.setText(list.get(m).getAn3());
			read_tv_d.setText(list.get(m).getAn4());
			//监听广播，改变界面
			LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(mContext);
			IntentFilter intentFilter=new IntentFilter();
			// Only this action reaches the receiver, and LocalBroadcastManager keeps it within the
			// app process.
			intentFilter.addAction("readfragmentchild3");
			br=new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					// A sender must put position -2 to trigger the recolor; a missing extra gives
					// -1, and any other value is ignored.
					int p=intent.getIntExtra("position", -1);
					if(p==-2){
						SharedPreferences share=mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
						if(share.contains("yejian")){
							yejian=share.getBoolean("yejian", false);
						}
						if(yejian){
							all.setBackgroundResource(R.color.gray_dark);
							read_tv_title_ques.setTextColor(ContextCompat.getColor(mContext,R.color.white));
							read_3_vp_num.setTextColor(ContextCompat.getColor(mContext,R.color.white));
							// Option texts that are already green or red keep their color, so the
							// marks of a graded answer survive a theme switch; only unmarked
							// options follow the theme.
							if(read_tv_a.getTextColors().getDefaultColor()!=ContextCompat.getColor(mContext,R.color.green)&&read_tv_a.getTextColors().getDefaultColor()!=ContextCompat.getColor(mContext, R.color.red))
							read_tv_a.setTextColor(ContextCompat.getColor(mContext,R.color.white));
							if(read_tv_b.getTextColors().getDefaultColor()!=ContextCompat.getColor(mContext,R.color.green)&&read_tv_b.getTextColors().getDefaultColor()!=ContextCompat.getColor(mContext, R.color.red))
							read_tv_b.setTextColor(ContextCompat.getColor(mContext,R.color.white));
							if(read_tv_c.getTextColors().getDefaultColor()!=ContextCompat.getColor(mContext,R.color.green)&&read_tv_c.getTextColors().getDefaultColor()!=ContextCompat.getColor(mContext, R.color.red))
							read_tv_c.setTextColor(ContextCompat.getColor(mContext,R.color.white));
							if(read_tv_d.getTextColors().getDefaultColor()!=ContextCompat.getColor(mContext,R.color.green)&&read_tv_d.getTextColors().getDefaultColor()!=ContextCompat.getColor(mContext, R.color.red))
							read_tv_d.setTextColor(ContextCompat.getColor(mContext,R.color.white));
						}else {
							all.setBackgroundResource(R.color.white);
							read_tv_title_ques.setTextColor(ContextCompat.getColor(mContext,R.color.black));
							read_3_vp_num.setTextColor(ContextCompat.getColor(mContext,R.color.black));
							if(read_tv_a.getTextColors().getDefaultColor()!=ContextCompat.getColor(mContext,R.color.green)&&read_tv_a.getTextColors().getDefaultColor()!=ContextCompat.getColor(mContext, R.color.red))
							read_tv_a.setTextColor(ContextCompat.getColor(mContext,R.color.black));
							if(read_tv_b.getTextColors().getDefaultColor()!=ContextCompat.getColor(mContext,R.color.green)&&read_tv_b.getTextColors().getDefaultColor()!=ContextCompat.getColor(mContext, R.color.red))
							read_tv_b.setTextColor(ContextCompat.getColor(mContext,R.color.black));
							if(read_tv_c.getTextColors().getDefaultColor()!=ContextCompat.getColor(mContext,R.color.green)&&read_tv_c.getTextColors().getDefaultColor()!=ContextCompat.getColor(mContext, R.color.red))
							read_tv_c.setTextColor(ContextCompat.getColor(mContext,R.color.black));
							if(read_tv_d.getTextColors().getDefaultColor()!=ContextCompat.getColor(mContext,R.color.green)&&read_tv_d.getTextColors().getDefaultColor()!=ContextCompat.getColor(mContext, R.color.red))
							read_tv_d.setTextColor(ContextCompat.getColor(mContext,R.color.black));
						}
					}
				}
			};
			// Registered once for each created view, and removed by onDestroyView because it
			// writes to that view's fields.
			localBroadcastManager.registerReceiver(br, intentFilter);
		}
	}
	/**
	 * xUtils binds this private method as the click listener of the four option rows.
	 */
	@Event(value={R.id.read_a,R.id.read_b,R.id.read_c,R.id.read_d},type=View.OnClickListener.class)
	private void click(View v){
		if(!isClick){
			//答案处理：1、切换图片和背景;2、发广播，更改错题记录
			//背景和图片
			if(right.equals("A")){
				read_image_a.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.exam_right));
				read_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.green));
			}else if(right.equals("B")){
				read_image_b.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.exam_right));
				read_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.green));
			}else if(right.equals("C")){
				read_image_c.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.exam_right));
				read_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.green));
			}else if(right.equals("D")){
				read_image_d.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.exam_right));
				read_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.green));
			}
			//发广播：改变错误记录，是否跳转
			Intent intent=new Intent("readfragment2"+index);
			// Read at tap time so that a setting changed since the view was built applies; a
			// missing key keeps the field's earlier value.
			SharedPreferences share=mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
			if(share.contains("tiaozhuan")){
				tiaozhuan=share.getBoolean("tiaozhuan", false);
			}
			if(share.contains("jiexi")){
				jiexi=share.getBoolean("jiexi", false);
			}
			// Each case runs the same steps for its own letter: a gray background on the tapped
			// row, the table updates, then the group broadcast.
			switch (v.getId()) {
			case R.id.read_a:
				read_a.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
				//判断对错
				if(!right.equals("A")){
					read_image_a.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.exam_wrong));
					read_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.red));
					// A wrong pick adds the entry to zuocuo_read, removes it from zuodui_read and
					// adds it to error_read; each call writes only if the table is not already in
					// that state.
					dataBase_zuocuo(true, list.get(item).getId());
					dataBase_zuodui(false, list.get(item).getId());
					dataBase_error(true, list.get(item).getId());
					isTrue=false;
				}else {
					// A right pick does the reverse for the first two tables, but removes the
					// entry from error_read only when yichu_cuoti is set, so by default an earlier
					// mistake stays listed.
					dataBase_zuocuo(false, list.get(item).getId());
					dataBase_zuodui(true, list.get(item).getId());
					if(yichu_cuoti)
					dataBase_error(false, list.get(item).getId());
					isTrue=true;
				}
				// The group listener learns the outcome and the tiaozhuan setting, which is sent
				// for either outcome.
				intent.putExtra("isTrue", isTrue);
				intent.putExtra("tiaozhuan", tiaozhuan);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				break;
			case R.id.read_b:
				read_b.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
				//判断对错
				if(!right.equals("B")){
					read_image_b.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.exam_wrong));
					read_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.red));
					dataBase_zuocuo(true, list.get(item).getId());
					dataBase_zuodui(false, list.get(item).getId());
					dataBase_error(true, list.get(item).getId());
					isTrue=false;
				}else {
					dataBase_zuocuo(false, list.get(item).getId());
					dataBase_zuodui(true, list.get(item).getId());
					if(yichu_cuoti)
					dataBase_error(false, list.get(item).getId());
					isTrue=true;
				}
				intent.putExtra("isTrue", isTrue);
				intent.putExtra("tiaozhuan", tiaozhuan);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				break;
			case R.id.read_c:
				read_c.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
				//判断对错
				if(!right.equals("C")){
					read_image_c.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.exam_wrong));
					read_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.red));
					dataBase_zuocuo(true, list.get(item).getId());
					dataBase_zuodui(false, list.get(item).getId());
					dataBase_error(true, list.get(item).getId());
					isTrue=false;
				}else {
					dataBase_zuocuo(false, list.get(item).getId());
					dataBase_zuodui(true, list.get(item).getId());
					if(yichu_cuoti)
					dataBase_error(false, list.get(item).getId());
					isTrue=true;
				}
				intent.putExtra("isTrue", isTrue);
				intent.putExtra("tiaozhuan", tiaozhuan);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				break;
			case R.id.read_d:
				read_d.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
				//判断对错
				if(!right.equals("D")){
					read_image_d.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.exam_wrong));
					read_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.red));
					dataBase_zuocuo(true, list.get(item).getId());
					dataBase_zuodui(false, list.get(item).getId());
					dataBase_error(true, list.get(item).getId());
					isTrue=false;
				}else {
					dataBase_zuocuo(false, list.get(item).getId());
					dataBase_zuodui(true, list.get(item).getId());
					if(yichu_cuoti)
					dataBase_error(false, list.get(item).getId());
					isTrue=true;
				}
				intent.putExtra("isTrue", isTrue);
				intent.putExtra("tiaozhuan", tiaozhuan);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				break;
			default:
				break;
			}
			// From here on, click returns at once for this view.
			isClick=true;
             
            //发广播:该题已作答
 	       Intent intent2=new Intent("readfragment");
 	       intent2.putExtra("position", i);
 	       intent2.putExtra("isTrue", isTrue);
 	       if(!isTrue){
 	    	   intent2.putExtra("jiexi", jiexi);
 	       }
 	       LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent2);
			
		}
	}
	//更改错误记录
		private void dataBase_zuocuo(boolean isShoucang,int id){
			boolean isHave=false;//标记题目是否已经做过错
			//如果是练习则进行错题和收藏记录
			if(zhenti==null){
				// Re-read first, so the check sees the table as it stands, also on a page built anew
				// with the lists its passage was given.
				zuocuoDaos=MyDataBase.getSingle().search_error_save("zuocuo_read", list.get(index).getCet());
				// The loop goes on after a match, since isHave only has to become true once.
				for(int i=0;i<zuocuoDaos.size();i++){
					if(zuocuoDaos.get(i).getId()==id&&zuocuoDaos.get(i).getCet().equals(list.get(0).getCet())){
						isHave=true;
					}
				}
				if(isShoucang&&!isHave){
					MyDataBase.getSingle().add_error("zuocuo_read", list.get(index).getCet(), id);
				}else if(!isShoucang&&isHave){
					MyDataBase.getSingle().delete_error("zuocuo_read", list.get(index).getCet(), id);
				}
			}
		}
		/**
		 * The same steps as dataBase_zuocuo, on zuodui_read; click always passes it the opposite
		 * flag to the one it gives dataBase_zuocuo.
		 */
		private void dataBase_zuodui(boolean isShoucang,int id){
			boolean isHave=false;//标记题目是否已经做对过
			//如果是练习则进行错题和收藏记录
			if(zhenti==null){
				zuoduiDaos=MyDataBase.getSingle().search_error_save("zuodui_read", list.get(index).getCet());
				for(int i=0;i<zuoduiDaos.size();i++){
					if(zuoduiDaos.get(i).getId()==id&&zuoduiDaos.get(i).getCet().equals(list.get(0).getCet())){
						isHave=true;
					}
				}
				if(isShoucang&&!isHave){
					MyDataBase.getSingle().add_error("zuodui_read", list.get(index).getCet(), id);
				}else if(!isShoucang&&isHave){
					MyDataBase.getSingle().delete_error("zuodui_read", list.get(index).getCet(), id);
				}
			}
		}
		/**
		 * Works like the two methods above on error_read, with both the query and the writes using
		 * the cet of the first entry in list.
		 */
		private void dataBase_error(boolean isError,int id){
			boolean isHave=false;//标记题目是否已经做过错
			//如果是练习则进行错题和收藏记录
			if(zhenti==null){
				// Reloads the list before the check so it sees the stored state.
				errorDaos=MyDataBase.getSingle().search_error_save("error_read", list.get(0).getCet());
				for(int i=0;i<errorDaos.size();i++){
					if(errorDaos.get(i).getId()==id&&errorDaos.get(i).getCet().equals(list.get(0).getCet())){
						isHave=true;
					}
				}
				if(isError&&!isHave){
					MyDataBase.getSingle().add_error("error_read", list.get(0).getCet(), id);
				}else if(!isError&&isHave){
					MyDataBase.getSingle().delete_error("error_read", list.get(0).getCet(), id);
				}
			}
		}
		
		
		/**
		 * The receiver writes to this view's fields, so it is removed together with the view; a
		 * later view registers its own.
		 */
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// A rebuilt view registers a new receiver, so the one for this view goes with it.
			if(br!=null){
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br);
			}
		}

		/**
		 * br still holds the receiver of the last view here, and it is handed to
		 * unregisterReceiver once more.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			if(br!=null){
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br);
			}
		}
}
