/*
 * Hosts a single tikuFragment in the tiku_layout container, built from the cet and model values in
 * the launching intent's extras, which default to 4 and 1.
 */
package com.jalvatro.cet.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalvatro.cet.R;
import com.jalvatro.cet.fragment.tikuFragment;
import com.jalvatro.cet.tools.ActivityUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.tikulayout)
public class TikuActvity extends BaseActivity {

   private int cet,model;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
     x.view().inject(this);
       // 沉浸式状态栏兼容
        ActivityUtils.initTranslucentStatus(this);
        Bundle bundle=getIntent().getExtras();
        cet=bundle.getInt("cet",4);
        model=bundle.getInt("model",1);
        FragmentManager fm=getSupportFragmentManager();
        FragmentTransaction transaction=fm.beginTransaction();
        // The null check stops a second fragment from being added when the activity is recreated
        // and the fragment manager has already restored the first one.
        if (fm.findFragmentById(R.id.tiku_layout) == null) {
            transaction.add(R.id.tiku_layout,new tikuFragment(cet,model));
        }
        transaction.commit();
  }
}
