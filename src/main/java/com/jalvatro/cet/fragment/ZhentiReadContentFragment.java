/*
 * Shows one reading passage in a WebView above a ViewPager of child question pages, all built from
 * the shared ReadDao list. The constructor picks the group by index and model. onViewCreated
 * applies night-mode colours, loads the passage, builds the pager and sends a first "readfragment"
 * local broadcast with the current answer and parse. After that it listens on "readfragment2" for
 * theme refreshes, jumps to a question and auto-advance. Model 5 and model 8 build one child page.
 * Other models build a group of 5 pages for "仔细阅读", or 10 pages otherwise, whose records start at
 * index*5 or index*10.
 */
package com.jalvatro.cet.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.dbdao.ShoucangDao;
import com.jalvatro.cet.tools.ActivityUtils;
import com.jalvatro.cet.tools.DeviceUtils;
import com.mobile.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.readlayout2)
@SuppressLint("ValidFragment")
public class ZhentiReadContentFragment extends Fragment {
      @ViewInject(R.id.read_viewpager2)
       private ViewPager viewPager;
        /**
         * Bottom panel that the read_hide button slides out of view and back.
         */
        @ViewInject(R.id.read_layout_hide)
        private LinearLayout read_layout_hide;
        @ViewInject(R.id.read_layout_show)
        private LinearLayout read_layout_show;
    @ViewInject(R.id.read_hide)
    private ImageView read_hide;
    @ViewInject(R.id.fenge)
    private TextView fenge;
    public    String url;
        @ViewInject(R.id.read_content_webview)
        private WebView webview;
        /**
         * WebView height captured at its first layout; the base for both sizes set in click.
         */
        private int webviewHight;
        private Timer timer;
        /**
         * True while the bottom panel is slid away; click flips it on every tap.
         */
        private boolean hide;//采用true和false进行判断显示；隐藏页面
       private boolean isload;//记录是否刷新数据

        private Myadapter myadapter;//适配器
       private List<ErrorDao> errorDaos;
  private List<ShoucangDao> zuoduiDaos;
       private  List<ErrorDao> zuocuoDaos;//接受主界面的错误数据
       private List<ReadDao> readDaos;//接受主界面的文章内容
        /**
         * Group number: in grouped models the group's records start at index*5 or index*10, while
         * model 8 uses readDaos.get(index) itself.
         */
        private int index;
        /**
         * Mode code: 5 uses record 0, 8 uses record index, and any other value uses a whole group
         * of records.
         */
        private int model;
    private List<Fragment> list;//fragment数据集合
    private String right;//记录每个子页面的正确答案
    /**
     * Set by Myadapter to 5 for "仔细阅读" and 10 otherwise, based on record 0's type.
     */
    private int page;//记录子页面的数量
     private boolean yejian;//判断是否是夜间模式
  private BroadcastReceiver br;
  private Context mContext;
  /**
   * Returns the injected pager, which is still null until onCreateView has run.
   */
  public ViewPager getViewPager(){
      return  viewPager;
  }
  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // xUtils inflates R.layout.readlayout2 from @ContentView, fills every @ViewInject field and
    // binds the @Event click handler, so these fields are only usable from onViewCreated on.
    return
        x.view().inject(this, inflater, container);
  }

    /**
     * Requires a non-empty readDaos with a valid index, since get(index) runs at once; the lists
     * are kept as references and passed on to every child page.
     */
    public ZhentiReadContentFragment(int model,List<ErrorDao> errorDaos, List<ErrorDao> zuocuoDaos, List<ShoucangDao> zuoduiDaos, int index, List<ReadDao> readDaos){
        this.readDaos=readDaos;
        this.right=readDaos.get(index).getRight();
        this.index=index;
        this.model=model;
        this.right=readDaos.get(index).getRight();
        this.zuocuoDaos = zuocuoDaos;
        this.zuoduiDaos = zuoduiDaos;
        this.errorDaos = errorDaos;
        // The application context is used, so preferences and local broadcasts work even while the
        // fragment is detached.
        this.mContext= MyApplication.context;
        // Kept across a rotation: rebuilt through the no-argument constructor it would have no question.
        setRetainInstance(true);
    }

  @Override
  public void onResume() {
    super.onResume();
  }

    /**
     * Hands urls straight to load_url; no Timer is created here.
     */
    public void startTimer(String urls) {
        load_url(urls);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isload=false;

        // The stored value is read only when the key exists; otherwise yejian keeps its current
        // value, which is false on first creation.
        SharedPreferences share = mContext.getSharedPreferences("shezhi_button",Context.MODE_PRIVATE);
        if(share.contains("yejian")){
            yejian = share.getBoolean("yejian",false);
        }
        if(yejian){
          read_hide.setBackgroundResource(R.color.gray_dark);
          fenge.setBackgroundResource(R.color.gray);
        }else{
          read_hide.setBackgroundResource(R.color.white);
          fenge.setBackgroundResource(R.color.colorGray);


      }

      // Measures the WebView once, after its first layout. The listener removes itself, so the
      // heights that click sets later never overwrite the base height.
      final ViewTreeObserver vto2 = webview.getViewTreeObserver();
      vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
          webview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          webviewHight = webview.getHeight();
        }
      });


        //在进入当前页面前先进行webview的加载url
        if(readDaos.get(0).getType().equals("仔细阅读")) {
            // The pager has no adapter yet, so getCurrentItem() is 0 here. In a grouped "仔细阅读" set
            // with index 2, the URL comes from record 10.
            if(model==5)
            startTimer(readDaos.get(0).getListtitle());
            else if(model==8){
                startTimer(readDaos.get(index).getListtitle());
            }
               else
            startTimer(readDaos.get(index * 5).getListtitle());
        }else if(readDaos.get(0).getType().equals("信息匹配")) {
            if(model==5)
            startTimer(readDaos.get(0).getListtitle());
            else if(model==8){
                startTimer(readDaos.get(index).getListtitle());
            }
             else
            startTimer(readDaos.get(index * 10).getListtitle());
        }else {
            // Types other than the two above add "#" and html_num as an anchor. With index 1 in a
            // grouped model, that gives record 10's listtitle plus record 10's html_num.
            if(model==5)
            startTimer(readDaos.get(0).getListtitle() + "#" + readDaos.get(0).getHtml_num());
            else if(model==8){
                startTimer(readDaos.get(index).getListtitle() + "#" + readDaos.get(index).getHtml_num());
            }
            else
            startTimer(readDaos.get(index * 10).getListtitle() + "#" + readDaos.get(index * 10+viewPager.getCurrentItem()).getHtml_num());

        }


        // Built now but sent only after the adapter and page listener are in place.
        // getCurrentItem() is still 0, so this describes the first page of the group.
        final Intent intent=new Intent("readfragment");
        if(model==8){
            intent.putExtra("right", readDaos.get(index).getRight());
            intent.putExtra("parse", readDaos.get(index).getParse());
        }else if(readDaos.get(0).getType().equals("仔细阅读")) {
            intent.putExtra("right", readDaos.get(index * 5+viewPager.getCurrentItem()).getRight());
            intent.putExtra("parse", readDaos.get(index * 5+viewPager.getCurrentItem()).getParse());

        }
        else{
            intent.putExtra("right", readDaos.get(index * 10+viewPager.getCurrentItem()).getRight());
            intent.putExtra("parse", readDaos.get(index * 10+viewPager.getCurrentItem()).getParse());
        }




          //先将当前fragment索引的人right和parse和点中的人索引发送
        FragmentManager fm = getChildFragmentManager();
        // Child pages belong to this fragment, so they use the child manager and live and die with
        // it.
        myadapter=new Myadapter(fm);
        viewPager.setAdapter(myadapter);
        // A limit of 9 keeps all ten pages of a group alive, so child pages keep their state while
        // the user swipes.
        viewPager.setOffscreenPageLimit(9);//设置viewpager的缓存上限
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


                // For "选词填空" the passage stays the same and only the anchor moves. In a grouped
                // model with index 1 and position 3, it loads record 19's listtitle plus "#" and
                // record 13's html_num.
                if(readDaos.get(index).getType().equals("选词填空")){
                 if(model==8)
                     webview.loadUrl(readDaos.get(index).getListtitle() + "#" + readDaos.get(index).getHtml_num());
                    else
                    webview.loadUrl(readDaos.get(index*10+9).getListtitle() + "#" + readDaos.get(index * 10+position).getHtml_num());
                }




                // getCurrentItem() already equals position here, so the answer sent belongs to the
                // page just selected.
                Intent intent=new Intent("readfragment");
                if(readDaos.get(index).getType().equals("仔细阅读")) {
                    intent.putExtra("right", readDaos.get(index * 5+viewPager.getCurrentItem()).getRight());

                }
                else{
                    intent.putExtra("right", readDaos.get(index * 10+viewPager.getCurrentItem()).getRight());
                }
                intent.putExtra("position",position);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

      // The first broadcast, carrying the right answer and parse for the page shown on entry.
      LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

      LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("readfragment2");
         br= new BroadcastReceiver() {
//接受嵌套的fragment的viewpage的切换的广播
            @Override
            public void onReceive(Context context, Intent intent) {
              // A position extra of -2 signals that the theme changed, so the colours are read
              // again just as in onViewCreated.
              if(intent.getIntExtra("position",-1)==-2){
                // 用于判断阅读模块的页面模式的变换，将子页面也一并重新刷新
                SharedPreferences share = mContext.getSharedPreferences("shezhi_button",Context.MODE_PRIVATE);
                if(share.contains("yejian")){
                  yejian = share.getBoolean("yejian",false);
                }
                if(yejian){
                  read_hide.setBackgroundResource(R.color.gray_dark);
                  fenge.setBackgroundResource(R.color.gray);
                }else{
                  read_hide.setBackgroundResource(R.color.white);
                  fenge.setBackgroundResource(R.color.colorGray);
                }
              }

                boolean tiaozhuan= intent.getBooleanExtra("tiaozhuan",false);
                // index is a 1-based question number, and it takes priority over tiaozhuan. For
                // "仔细阅读", 7 gives 7%5-1 = page 1 and 10 gives page 4. For ten-page groups, 13
                // gives page 2 and 20 gives page 9.
                int num=intent.getIntExtra("index",-1);
                if(num!=-1) {
                    if (readDaos.get(0).getType().equals("仔细阅读")) {
                                if(num%5==0) {
                                  viewPager.setCurrentItem(4);
                                }
                                else{
                                  viewPager.setCurrentItem(num%5-1);
                                }
                    }
                    else{
                                if(num%10==0) {
                                  viewPager.setCurrentItem(9);
                                }
                                else{
                                  viewPager.setCurrentItem(num%10-1);
                                }
                    }
                }
                else if(tiaozhuan){
                    // Moves to the next page 500 ms later, posted so the main thread is not held
                    // meanwhile; a page destroyed by then moves nowhere.
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                            }
                        }
                    }, 500);
                }

         }
        };
      // The receiver stays registered until onDestroyView or onDestroy unregisters it.
      localBroadcastManager.registerReceiver(br, intentFilter);
    }


  /**
   * Only read_hide is bound, so the switch has a single case.
   */
  @Event(value ={R.id.read_hide},type = View.OnClickListener.class)
  private void click(View v){
        switch(v.getId()){
            case R.id.read_hide:
                if (!hide){ //底部布局未隐藏时，点击后将其隐藏
                    // Slides the panel down by a third of the device height from where it is now.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(read_layout_hide, "translationY",read_layout_hide.getTranslationY(), DeviceUtils.getDeviceH()/3);
                    animator.setDuration(300);
                    animator.start();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, webviewHight+DeviceUtils.getDeviceH()/3);
                    params.setMargins(ActivityUtils.dip2px(mContext, 10), 0, ActivityUtils.dip2px(mContext, 10), 0);
                    webview.setLayoutParams(params);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The icon changes only when the slide ends.
                            read_hide.setImageDrawable(ContextCompat.getDrawable(mContext,
                                    R.drawable.top));
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    // The flag is set right away, so a second tap during the animation already
                    // takes the other branch.
                    hide=true;
                }else {
                    // Slides up from a fixed 700 px offset to 0, whatever the offset was before.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(read_layout_hide, "translationY", 700, 0);
                    animator.setDuration(300);
                    animator.start();
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            read_hide.setImageDrawable(ContextCompat.getDrawable(mContext,
                                    R.drawable.button));
                            // The WebView shrinks back to its measured height only after the panel
                            // is back in place.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, webviewHight);
                            params.setMargins(ActivityUtils.dip2px(mContext, 10), 0, ActivityUtils.dip2px(mContext, 10), 0);
                            webview.setLayoutParams(params);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    hide=false;
                }
                break;
        }
  }

    /*
    加载url文章
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void load_url(String url) {

        // webview is null after onDestroy, and then nothing is loaded.
        if (webview != null) {
          // Tells listeners on "readfragment" when a page finishes loading, using the same action
          // as the answer broadcasts.
          webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

              super.onPageFinished(view, url);
              if(mContext!=null){
              Intent intent=new Intent("readfragment");
              intent.putExtra("webviewfinish",true);
              LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
              }

            }
          });

          // The page is requested first, and the settings below are applied right after it on
          // every call.
          webview.loadUrl(url);
          //设置背景颜色 透明
          webview.setBackgroundColor(Color.TRANSPARENT);
          webview.getSettings().setUseWideViewPort(true);
          //缩放操作
          webview.getSettings().setBuiltInZoomControls(true); //设置缩放按钮
          webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0指滚动条不占用空间，直接覆盖在网页上
          webview.setHorizontalScrollBarEnabled(false); //水平不显示小方块
          webview.setVerticalScrollBarEnabled(false);//垂直不显示小方块

          webview.getSettings().setDisplayZoomControls(false);
          webview.getSettings().setSupportZoom(false); //不支持缩放
          webview.getSettings().setDisplayZoomControls(false); //隐藏缩放按钮
          // Serves cached content when there is any, and goes to the network otherwise.
          webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
          webview.getSettings().setAppCacheEnabled(true);
          webview.getSettings().setJavaScriptEnabled(true);
          webview.getSettings().setDefaultTextEncodingName("UTF-8");
          webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //支持自适应屏幕
          webview.getSettings().setUseWideViewPort(true);
          webview.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小
          webview.getSettings().setAllowFileAccess(true);//可以读取文件缓存(manifest生效)
          // Shows text at 280 percent of its default size.
          webview.getSettings().setTextZoom(280);
        }
    }


    /*
    滑动页面
     */
  class Myadapter extends FragmentStatePagerAdapter{

        /**
         * Building the adapter also sets page on the outer fragment and fills the outer list,
         * which getItem and getCount read.
         */
        public Myadapter(FragmentManager fm) {
            super(fm);
            list = new ArrayList<>();

          if( readDaos.get(0).getType().equals("仔细阅读")){
            page=5;

          }
          else{
            page=10;

          }

          // Models 5 and 8 always add one child, with child index 0, whose class depends on the
          // record's type.
          if(model==5){
            if(readDaos.get(0).getType().equals("选词填空")) {
              list.add(new ZhentiReadContentFragmentChild1(model,errorDaos, zuocuoDaos, zuoduiDaos, index, 0, readDaos));//将子fragment添加到列表中
            }
            if(readDaos.get(0).getType().equals("信息匹配")) {
              list.add(new ZhentiReadContentFragmentChild2(model,errorDaos, zuocuoDaos, zuoduiDaos, index,0, readDaos));//将子fragment添加到列表中
            }
            if(readDaos.get(0).getType().equals("仔细阅读")) {
              list.add(new ZhentiReadContentFragmentChild3(model,errorDaos, zuocuoDaos, zuoduiDaos, index,0, readDaos));//将子fragment添加到列表中
            }
          }
          else if (model==8) {
            if(readDaos.get(index).getType().equals("选词填空")) {
              list.add(new ZhentiReadContentFragmentChild1(model,errorDaos, zuocuoDaos, zuoduiDaos, index, 0, readDaos));//将子fragment添加到列表中
            }
            if(readDaos.get(index).getType().equals("信息匹配")) {
              list.add(new ZhentiReadContentFragmentChild2(model,errorDaos, zuocuoDaos, zuoduiDaos, index,0, readDaos));//将子fragment添加到列表中
            }
            if(readDaos.get(index).getType().equals("仔细阅读")) {
              list.add(new ZhentiReadContentFragmentChild3(model,errorDaos, zuocuoDaos, zuoduiDaos, index,0, readDaos));//将子fragment添加到列表中
            }
          }
          else {
            // Types are read from records 0 to page-1, not from the group at index*page. The loop
            // position is passed on as the child's index. A record whose type matches none of the
            // three adds no page, so list can be shorter than page.
            for (int i = 0; i < page; i++) {
              if(readDaos.get(i).getType().equals("选词填空")) {
                list.add(new ZhentiReadContentFragmentChild1(model,errorDaos, zuocuoDaos, zuoduiDaos, index, i, readDaos));//将子fragment添加到列表中
              }
              if(readDaos.get(i).getType().equals("信息匹配")) {
                list.add(new ZhentiReadContentFragmentChild2(model,errorDaos, zuocuoDaos, zuoduiDaos, index, i, readDaos));//将子fragment添加到列表中
              }
              if(readDaos.get(i).getType().equals("仔细阅读")) {
                list.add(new ZhentiReadContentFragmentChild3(model,errorDaos, zuocuoDaos, zuoduiDaos, index, i, readDaos));//将子fragment添加到列表中
              }
            }
          }

        }

        @Override
      public Fragment getItem(int position) {
            // Returns the same prebuilt instance every time, including when the pager asks again
            // after destroying that page's state.
            return list.get(position);
      }//通过fragment列表得到fragment


      @Override
      public int getCount() {
            return  list.size();
      }//viewpager的页数

      //这个函数的重写避免了当数据集重新初始化fragment时候销毁了fragment后，不重新进行pager的绑定而导致删除空页面
      @Override
      public int getItemPosition(Object object) {
            // Every notifyDataSetChanged therefore treats all pages as gone and asks getItem for
            // them again.
            return PagerAdapter.POSITION_NONE;

      }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onViewCreated registers a new receiver, so this view's one goes now.
        if (br!= null) {
          LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after onDestroyView, and br still points to the receiver unregistered there.
        if (br!= null) {
          LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br);
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }

        if(webview!=null) {
            //停止加载并销毁webview以释放占用的资源
            webview.stopLoading();
            webview.destroy();
            // Cleared so that a later load_url call skips the destroyed view.
            webview = null;
        }
    }
}
