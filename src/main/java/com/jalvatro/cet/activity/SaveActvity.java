/*
 * Shows the user's saved listening items (model 1) or reading items (any other model) for one CET
 * level, grouped into four category counts. The counts are reloaded through MyDataBase from
 * "shoucang" or "shoucang_read" every time the screen resumes. Tapping a non-empty category opens
 * ListenActvity or ReadActvity with the level, the category label and a "shoucang" marker, but
 * only while the device is online. Off Wi-Fi, a mobile-data warning may appear first, depending on
 * the "tips" flag in the "TIPS" preferences.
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
import com.jalvatro.cet.adpater.SaveListviewAdapter;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ListenDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.tools.ActivityUtils;
import com.jalvatro.cet.tools.NetworkConstants;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.zixueselectlayout)
public class SaveActvity extends BaseActivity{
	
	private int cet;
	@ViewInject(R.id.listview_zixue_select)
	private ListView listview_tiku;
	@ViewInject(R.id.zixue_title)
	private TextView tiku_title;
	/**
	 * These four counters are reset at the start of every init, so repeated resumes do not add to
	 * old totals.
	 */
	private int long_talk;
	private int short_news;
	private int artic;
	private int short_talk;
	/**
	 * Any value other than 1 takes the reading path.
	 */
	private int model;//1 听 2读
	private List<ListenDao> listenDaos;//听列表
	private List<ReadDao> readDaos;//读列表
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		ActivityUtils.initTranslucentStatus(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading happens in onResume so the counts refresh after returning from a child screen.
		// Any exception, such as an intent without extras, shows an error toast and closes the
		// screen.
		try {
			init();
		}catch (Exception e){
			ActivityUtils.showToast(this,"加载错误，请重启");
			finish();
		}
	}
	
	@Event(value = {R.id.zixue_image_back},type=View.OnClickListener.class)
	private void click(View V){
		switch (V.getId()){
		case R.id.zixue_image_back:
			finish();
			break;
		
		}
		
	}
	
	private void init(){
		if(MyDataBase.getSingle()==null) MyDataBase.init(this);
		short_talk=0;
		short_news=0;
		long_talk=0;
		artic=0;
		
	    Bundle bundle=getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key.
		cet=bundle.getInt("cet");
		model=bundle.getInt("model");
		
		if(MyDataBase.getSingle()!=null){
			if(model==1){
				tiku_title.setText("听力收藏");
				listenDaos=(List<ListenDao>) MyDataBase.getSingle().search("shoucang",Integer.toString(cet),null,null,null);
				// Orders the saved items by ascending id.
				Collections.sort(listenDaos, new Comparator<ListenDao>() {
					@Override
					public int compare(ListenDao listenDao, ListenDao t1) {
						return listenDao.getId()-t1.getId();
					}
				});
				// Each item falls into one bucket by its type label, and some buckets take two
				// labels: "选词填空" counts with "短新闻", "信息匹配" with "长对话", and "仔细阅读" with "短文理解". A
				// label matching none of these is not counted.
				if(listenDaos.size()!=0)for(int i=0;i<listenDaos.size();i++) {
					if(listenDaos.get(i).getType().toString().equals("短对话"))short_talk++;
					else if(listenDaos.get(i).getType().toString().equals("短新闻")||listenDaos.get(i).getType().toString().equals("选词填空"))short_news++;
					else if(listenDaos.get(i).getType().toString().equals("长对话")|| listenDaos.get(i).getType().toString().equals("信息匹配"))long_talk++;
					else if(listenDaos.get(i).getType().toString().equals("短文理解")|| listenDaos.get(i).getType().toString().equals("仔细阅读"))artic++;
				}
			}
			
			else{
				tiku_title.setText("阅读收藏");
				// Uses the same four buckets and label rules as the listening branch, but reads
				// from the reading table.
				readDaos=(List<ReadDao>) MyDataBase.getSingle().search("shoucang_read",Integer.toString(cet),null,null,null);
				Collections.sort(readDaos, new Comparator<ReadDao>() {
					@Override
					public int compare(ReadDao readDao, ReadDao t1) {
						return readDao.getId()-t1.getId();
					}
				});
				if(readDaos.size()!=0)for(int i=0;i<readDaos.size();i++) {
					if(readDaos.get(i).getType().toString().equals("短对话"))short_talk++;
					else if(readDaos.get(i).getType().toString().equals("短新闻")||readDaos.get(i).getType().toString().equals("选词填空"))short_news++;
					else if(readDaos.get(i).getType().toString().equals("长对话")|| readDaos.get(i).getType().toString().equals("信息匹配"))long_talk++;
					else if(readDaos.get(i).getType().toString().equals("短文理解")|| readDaos.get(i).getType().toString().equals("仔细阅读"))artic++;
				}
			}
		}
		
		// The adapter receives only the four counts and the model; the rows show these totals.
		listview_tiku.setAdapter(new SaveListviewAdapter(model,short_talk,short_news,long_talk,artic,this));
		
		listview_tiku.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The category label and count are read back from the tapped row, so the type
				// passed on is exactly the displayed text.
				TextView textView=(TextView)view.findViewById(R.id.type_item);
				TextView textView1=(TextView)view.findViewById(R.id.count_item);
				
				Bundle bundle=new Bundle();
				bundle.putInt("cet",cet);
				bundle.putString("type",textView.getText().toString());
				bundle.putString("shoucang","shoucang");
				
				if(ActivityUtils.isNetActive(SaveActvity.this)){
					// A row whose count reads "0题" is treated as empty and gets a "nothing saved"
					// toast instead.
					if(!textView1.getText().toString().equals("0题")){
						// Wi-Fi opens directly. Any other status may warn about mobile data
						// first.
						if(NetworkConstants.getNetWorkStatus(SaveActvity.this)==ConnectivityManager.TYPE_WIFI){
							if(model==1) ActivityUtils.startActivity(SaveActvity.this,ListenActvity.class,bundle);
							else ActivityUtils.startActivity(SaveActvity.this,ReadActvity.class,bundle);
						}
						else{
							SharedPreferences tips=getSharedPreferences("TIPS", Context.MODE_PRIVATE);
							// The warning appears only if "tips" has been stored and is true; if
							// the key is absent, the screen opens without a prompt.
							if(tips.contains("tips")&&tips.getBoolean("tips", true)){
								AlertDialog.Builder builder=new AlertDialog.Builder(SaveActvity.this);
								builder.setTitle("小提示");
								builder.setMessage("当前无wifi连接，进入将消耗流量！是否继续？");
								builder.setCancelable(false);
								builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int i) {
										// Choosing to continue stores false, so this warning never
										// appears again.
										SharedPreferences tips=getSharedPreferences("TIPS", Context.MODE_PRIVATE);
										SharedPreferences.Editor edit_tips=tips.edit();
										edit_tips.putBoolean("tips",false);
										edit_tips.commit();
										dialog.cancel();
										if(model==1) ActivityUtils.startActivity(SaveActvity.this,ListenActvity.class,bundle);
										else ActivityUtils.startActivity(SaveActvity.this,ReadActvity.class,bundle);
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int i) {
										dialog.cancel();
									}
								});
								AlertDialog dialog1=builder.create();
								dialog1.show();
								// The dialog cannot be dismissed by an outside touch, and the key
								// listener consumes Back, so the user must pick one of the two
								// buttons.
								dialog1.setCanceledOnTouchOutside(false);
								dialog1.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										return keyCode==KeyEvent.KEYCODE_BACK;
									}
								});
								
							}
							else{
								// Reached when the warning is switched off or was never set, so
								// the category opens directly.
								if(model==1) ActivityUtils.startActivity(SaveActvity.this,ListenActvity.class,bundle);
								else ActivityUtils.startActivity(SaveActvity.this,ReadActvity.class,bundle);
							}
						}
					}
					else ActivityUtils.showToast(SaveActvity.this,"没有收藏！");
				}else{
					ActivityUtils.showToast(SaveActvity.this,"请联网后重试！");
				}
			}
		});
	}
}
