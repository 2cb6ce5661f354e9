package com.jalvatro.cet.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalvatro.cet.R;
import com.jalvatro.cet.fragment.ZixueFragment;
import com.jalvatro.cet.tools.ActivityUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * @Description: 自学选题界面 
 */
@ContentView(R.layout.tikulayout)
public class ZixueActvity extends BaseActivity {
	private int cet;
	private int model;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	/** 
	* 初始化
	*/
	private void init(){
		x.view().inject(this);
		ActivityUtils.initTranslucentStatus(this);
		// Missing "cet" or "model" extras read as 0.
		Bundle bundle = getIntent().getExtras();
		cet = bundle.getInt("cet");
		model = bundle.getInt("model");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The fragment receives cet and model through its constructor and fills tiku_layout; a
		// recreated activity keeps the fragment the framework restored there.
		if (fm.findFragmentById(R.id.tiku_layout) == null) {
			transaction.add(R.id.tiku_layout,new ZixueFragment(cet,model));
		}
		transaction.commit();
		
	}
	
	
}
