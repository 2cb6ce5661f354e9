package com.jalvatro.cet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.dbdao.ShoucangDao;
import com.jalvatro.cet.fragment.ReadContentFragment;
import com.jalvatro.cet.tools.ActivityUtils;
import com.jalvatro.cet.tools.BottomPopupOptionCet;
import com.jalvatro.cet.tools.BottomPopupOptionJieXi;
import com.jalvatro.cet.tools.BottomPopupOptionShezhi;
import com.jalvatro.cet.tools.ZhentiBottomPopupOptionShezhi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 阅读页面
 */
@ContentView(R.layout.readlayout)
public class ReadActvity extends BaseActivity {
    /**
     * Number of outer pages, set only in the Myadapter constructor; for example 20 rows of 仔细阅读
     * give 20 / 5 = 4 pages. onPageScrolled compares the current page with page - 1 to find the
     * last page.
     */
    private int page; //页数
    /**
     * Shows "current page / page count" in normal mode and stays empty in wrong-answer and
     * favorites mode.
     */
    @ViewInject(R.id.viewpager_num_tv) //当前页数组件
    private TextView viewpager_num_tv; //页数展示
    /**
     * Outer pager; in normal mode each page's fragment exposes an inner pager through
     * getViewPager(), and the inner current item is the question within that page.
     */
    @ViewInject(R.id.read_viewpager)
    private ViewPager viewPager; //当前内容
    /**
     * Created in startInit; notifyDataSetChanged is called on it after the fragment list is
     * rebuilt by a removal.
     */
    private Myadapter myadapter; //适配器
    /**
     * Exam level from the extras, default 4; each database query receives it as a string, and
     * favorite and wrong-answer matches compare row cet with that string.
     */
    private int cet; //级别
    /**
     * Value 5 selects the single random article; fragments in normal mode receive this value,
     * while wrong-answer and favorites fragments always get 8.
     */
    private int model; //模式
    /**
     * Fragments backing the adapter, indexed by outer page; the Myadapter constructor creates it,
     * and removals clear and refill it.
     */
    private List<ReadContentFragment> list;
    /**
     * Rows in ascending id order after init; in normal mode a question's index is outer page ×
     * per-page count + inner item, in the other modes it is the outer page index.
     */
    private List<ReadDao> readDaos; //阅读列表
    /**
     * A non-null value selects wrong-answer mode; it is also handed to the answer card.
     */
    private String cuoti; //错题参数
    /**
     * A non-null value makes the done-wrong and done-right lists come from the _mokao tables and
     * turns off the last-page dialog.
     */
    private String zhenti; //真题
    /**
     * Wrong-answer rows for this level, loaded once in init; dataBase_error checks membership
     * against this list.
     */
    private List<ErrorDao> errorDaos; //错误数据
    /**
     * Favorite rows for this level; reloaded after each add or remove so the favorite checks on
     * later pages see the change.
     */
    private List<ShoucangDao> shoucangDaos; //收藏列表
    /**
     * A non-null value selects favorites mode, checked only after the paper and wrong-answer
     * cases.
     */
    private String shoucang; //收藏参数
    /**
     * Reloaded on every broadcast and passed to fragments and to the answer card.
     */
    private List<ErrorDao> zuocuoDaos; //做错题数据
    private List<ShoucangDao> zuoduiDaos; //做对题数据
    /**
     * Last value passed to onPageScrollStateChanged, held as a float and compared with the int
     * constant SCROLL_STATE_DRAGGING.
     */
    private float scrollState; //滚动状态
    /**
     * Set true when the last-page dialog opens; the 查看结果 and 取消 buttons set it back, while 返回
     * finishes the activity.
     */
    private boolean isShowDiaog; //是否已显示对话框
    @ViewInject(R.id.all)
    private RelativeLayout all;
    @ViewInject(R.id.all2)
    private LinearLayout all2;
    @ViewInject(R.id.diceng)
    private LinearLayout diceng;
    @ViewInject(R.id.read_title_tv)
    private TextView read_title_tv; //题目文本显示
    @ViewInject(R.id.read_text_datika)
    private TextView read_text_datika; //答题卡
    @ViewInject(R.id.read_text_shoucang)
    private TextView read_text_shoucang; //收藏
    @ViewInject(R.id.read_image_shoucang)
    private ImageView read_image_shoucang; //收藏影像
    @ViewInject(R.id.read_text_jiexi)
    private TextView read_text_jiexi; //解析
    @ViewInject(R.id.read_text_shezhi)
    private TextView read_text_shezhi; //设置
    @ViewInject(R.id.read_layout_hide)
    private LinearLayout read_layout_hide; //隐藏布局
    @ViewInject(R.id.read_loading)
    private LinearLayout read_loading; //加载条
    @ViewInject(R.id.read_loading_image)
    private ImageView read_loading_image; //加载条影像
    /**
     * Kept so a jump from the card can dismiss it and a new card from the bottom bar can destroy
     * the old one first.
     */
    private BottomPopupOptionCet bottomPopupOptionCet;//答题卡
    /**
     * Text shown by the parse popup; page changes, position broadcasts and removals update it.
     */
    private String parse; //解析
    /**
     * Registered at the end of init and unregistered in onDestroy.
     */
    private BroadcastReceiver br; //广播接收
    /**
     * Add/remove flag handed to both dataBase_save and dataBase_error: true adds the row, false
     * removes it.
     */
    private boolean isShoucang;   //标记收藏
    private String tv_content;
    /**
     * Dark-color switch read from the shezhi_button preferences at start and again when a
     * broadcast carries shezhi == 2.
     */
    private boolean yejian; //保护色

    /**
     * Index in readDaos of the question last reported by a position broadcast; click turns it into
     * current.
     */
    private int item;//返回位置
    /**
     * Question index within the current outer page from the last broadcast; each broadcast without
     * that extra resets it to -1, which the favorite click treats as 0.
     */
    private int position;//返回位置
    /**
     * 1-based question number handed to the answer card, set to item + 1 at the start of each
     * click.
     */
    private int current; //当前位置
    private int index; //索引
    /**
     * Row ids in readDaos order, rebuilt after each removal so the answer card lines up with the
     * remaining rows.
     */
    private int[] id; //题目id
    private String paper; //分单元
    private int zixue; //自学型
    /**
     * Question category from the extras; 仔细阅读 chooses 5 questions per page instead of 10, and 全部错题
     * or 全部收藏 keep every row; random mode sets it from the chosen article.
     */
    private String type = ""; //类型
    private String date; //日期
    /**
     * Holds the last non-empty "right" extra a broadcast delivered.
     */
    private String right;

    /**
     * Any exception from init is caught and printed, so the activity stays open with whatever
     * state init reached.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ContentView layout, the @ViewInject fields and the @Event click handler; it
        // has to run before init, which touches those views.
        x.view().inject(this);
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化执行
     */
    private void init() {
        ActivityUtils.initTranslucentStatus(ReadActvity.this);//状态栏透明
        // Every query below goes through getSingle(), so the singleton is created here when none
        // exists yet.
        if (MyDataBase.getSingle() == null) { //数据库为空
            MyDataBase.init(ReadActvity.this); //初始化数据库
        }
        // Starts the rotating animation on the loading image.
        read_loading_image.setAnimation(AnimationUtils.loadAnimation(ReadActvity.this, R.anim.roation)); //开启加载动画
        Bundle bundle = getIntent().getExtras(); //接受传输过来的值
        // Missing int extras fall back to the given defaults: level 4, zixue 0 and model 0.
        cet = bundle.getInt("cet", 4); //获取级别
        zixue = bundle.getInt("zixue", 0);//自学
        model = bundle.getInt("model"); //模式
        type = bundle.getString("type");//类型
        date = bundle.getString("date");//日期
        paper = bundle.getString("paper");//试卷
        cuoti = bundle.getString("cuoti"); //错题存储
        shoucang = bundle.getString("shoucang");//是否收藏
        zhenti = bundle.getString("zhenti");//真题
        tv_content = bundle.getString("tv_content");//标题显示
        // The same preferences file is read again by the receiver and written in onDestroy.
        SharedPreferences share = getSharedPreferences("shezhi_button", Context.MODE_PRIVATE); //使用默认保存器
        if (share.contains("yejian")) { //是否存在
            yejian = share.getBoolean("yejian", false); //是否开启保护色
        }
        //控件缺失则提示并返回
        if (all == null || all2 == null || read_loading == null || viewpager_num_tv == null || read_title_tv == null) {
            ActivityUtils.showToast(ReadActvity.this, "无相关资源");
            finish();
        }
        //是否开启保护色
        if (yejian) {
            all.setBackgroundResource(R.color.gray_dark);
            all2.setBackgroundResource(R.color.gray_dark);
            read_loading.setBackgroundResource(R.color.gray_dark);
            viewpager_num_tv.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white));
            read_title_tv.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white));
            read_text_datika.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white));
            read_text_shoucang.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white));
            read_text_jiexi.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white));
            read_text_shezhi.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white));
            read_layout_hide.setBackgroundResource(R.color.gray);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
            all.setBackgroundResource(R.color.blue);
            all2.setBackgroundResource(R.color.white);
            read_loading.setBackgroundResource(R.color.white);
            viewpager_num_tv.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white));
            read_title_tv.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white));
            read_text_datika.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.gray_dark));
            read_text_shoucang.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.gray_dark));
            read_text_jiexi.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.gray_dark));
            read_text_shezhi.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.gray_dark));
            read_layout_hide.setBackgroundResource(R.color.colorGray);
        }

        // The first matching source wins: a paper by date and paper, then the wrong-answer list,
        // the favorites list, a random article (model 5), and otherwise every row of the type.
        if (date != null && paper != null) { //按试卷查询
            readDaos = new ArrayList<>(); //存值
            // Queries table yuedu with level, date, paper and type; the empty list made on the
            // line before is replaced by the query result.
            readDaos = (List<ReadDao>) MyDataBase.getSingle().search("yuedu", Integer.toString(cet), date, paper, type);//查询
        } else if (cuoti != null) { //错题库列表
            // In wrong-answer and favorites mode the favorite button becomes a remove button;
            // click picks its branch from the label, so "移除" leads to removal.
            read_image_shoucang.setImageDrawable(ContextCompat.getDrawable(ReadActvity.this, R.drawable.exam_del));
            read_text_shoucang.setText("移除");
            List<ReadDao> readDao = (List<ReadDao>) MyDataBase.getSingle().search("error_read", Integer.toString(cet), null, null, null);//错题库列表
            readDaos = new ArrayList<>(); //错题库列表
            // 全部错题 keeps every row; any other type keeps only rows whose type equals it exactly,
            // for example only 仔细阅读 rows.
            if (type.equals("全部错题")) {
                readDaos = readDao;
            } else {
                for (int i = 0; i < readDao.size(); i++) {
                    if (readDao.get(i).getType().equals(type)) {
                        readDaos.add(readDao.get(i));
                    }
                }
            }
        } else if (shoucang != null) {
            read_image_shoucang.setImageDrawable(ContextCompat.getDrawable(ReadActvity.this, R.drawable.exam_del));
            read_text_shoucang.setText("移除");
            List<ReadDao> readDao = (List<ReadDao>) MyDataBase.getSingle().search("shoucang_read", Integer.toString(cet), null, null, null);//查询收藏库
            readDaos = new ArrayList<>();
            if (type.equals("全部收藏")) {
                readDaos = readDao;
            } else {
                for (int i = 0; i < readDao.size(); i++) {
                    if (readDao.get(i).getType().equals(type)) {
                        readDaos.add(readDao.get(i));
                    }
                }
            }
        } else if (model == 5) {  //随机一篇文章
            if (MyDataBase.getSingle() != null) { //数据库不为空
                List<ReadDao> readDao = (List<ReadDao>) MyDataBase.getSingle().search("yuedu", Integer.toString(cet), null, null, null); //查询列表
                readDaos = new ArrayList<>(); //列表存放
                Random random = new Random(); //随机
                if (readDao == null) { //无数据提示
                    ActivityUtils.showToast(ReadActvity.this, "无相关资源");
                    finish();
                }
                if (readDao.size() < 1) { //无数据提示
                    ActivityUtils.showToast(ReadActvity.this, "无相关资源");
                    finish();
                }
                int result = random.nextInt(readDao.size()); //随机产生值
                String title = readDao.get(result).getListtitle();
                for (int i = 0; i < readDao.size(); i++) {
                    if (title.equals(readDao.get(i).getListtitle())) {
                        readDaos.add(readDao.get(i));
                    }
                }
                // The random article's type then drives the 5-or-10 grouping and the title.
                type = readDaos.get(0).getType();
            }
        } else {
            if (MyDataBase.getSingle() != null) {
                // Default case: every yuedu row of the type for this level, with no date or paper
                // filter.
                readDaos = (List<ReadDao>) MyDataBase.getSingle().search("yuedu", Integer.toString(cet), null, null, type);//按类型查询
            }
        }
        if (readDaos == null) { //为空判定
            ActivityUtils.showToast(ReadActvity.this, "无相关资源!"); //提示
            finish();
        }
        if (readDaos.size() == 0) { //无
            ActivityUtils.showToast(ReadActvity.this, "无相关资源!");//提示
            finish();//返回
        }

        // The page count uses the same integer division as Myadapter; for example 20 rows at 10
        // per page show "1/2".
        if (cuoti == null && shoucang == null) { //正常模式
            if (model == 5) { //随机文章模式
                viewpager_num_tv.setText("1/1");//设置显示
            } else {
                if (readDaos.get(0).getType().equals("仔细阅读")) { //仔细阅读
                    viewpager_num_tv.setText("1/" + readDaos.size() / 5); //显示页数
                } else {
                    viewpager_num_tv.setText("1/" + readDaos.size() / 10); //显示页数
                }
            }
        } else {
            viewpager_num_tv.setText("");
        }
        // Both lists come from search_error_save with a table name and the level string.
        errorDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("error_read", Integer.toString(cet));//查询
        shoucangDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("shoucang_read", Integer.toString(cet));//查询
        // Without zhenti the done-wrong and done-right lists come from the practice tables,
        // otherwise from the _mokao tables.
        if (zhenti == null) {
            zuocuoDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo_read", Integer.toString(cet));//查询
            zuoduiDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui_read", Integer.toString(cet));//查询
        } else {
            zuocuoDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo_read_mokao", Integer.toString(cet));//查询
            zuoduiDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui_read_mokao", Integer.toString(cet));//查询
        }
        // Sorts ascending by id in place, before startInit creates any fragment, so the fragments,
        // the id array and the page × count + item offsets all use the same order.
        if (readDaos != null && readDaos.size() != 0) {//存在数据
            Collections.sort(readDaos, new Comparator<ReadDao>() { //排序
                @Override
                public int compare(ReadDao o1, ReadDao o2) {
                    return o1.getId()-o2.getId();
                }
            });
            // The first row supplies the starting parse text, title and "1/total" question
            // counter.
            parse = this.readDaos.get(0).getParse();//赋值
            id = new int[readDaos.size()];
            for (int i = 0; i < readDaos.size(); i++) {
                id[i] = readDaos.get(i).getId(); //int数组
            }
            read_title_tv.setText(readDaos.get(0).getType());//设置显示
            read_text_datika.setText("1/" + readDaos.size()); //设置显示
        }
        // The receiver is registered right after scheduling; the fragments that send broadcasts
        // exist only once the delayed adapter setup has run.
        startInit(); //开启初始化
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this); //本地广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("readfragment"); //对应广播名称
        // One intent may carry several extras; each block below runs on its own in this order, so
        // jiexi, handled last, shows the parse text that the position block set from the same
        // intent.
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { //广播接收器
                String rights = intent.getStringExtra("right");//得到key值
                boolean webviewfinish = intent.getBooleanExtra("webviewfinish", false); //加载
                boolean xiayiye = intent.getBooleanExtra("xiayiye", false);
                boolean jiexi = intent.getBooleanExtra("jiexi", false); //解析采集参数
                boolean isTrue = intent.getBooleanExtra("isTrue", false); //是否答对
                // Written to the field, not a local, so the favorite click later sees the last
                // reported position.
                position = intent.getIntExtra("position", -1); //取整数
                int shezhi = intent.getIntExtra("shezhi", -1); //取整数
                // This local shadows the index field; -1 means no jump was requested.
                int index = intent.getIntExtra("index", -1);   //取整数
                if (webviewfinish) { //网页加载完成
                    // Shows the overlay when a fragment reports that its web content has loaded.
                    diceng.setVisibility(View.VISIBLE);//显示浮层
                }

                if (xiayiye) { //下一页
                    // Advances the outer pager one page; ViewPager clamps a target past the last
                    // page.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                // Re-applies colors from the preferences after the settings popup changes them;
                // the window alpha is left as it is.
                if (shezhi == 2) { //设置
                    SharedPreferences share = getSharedPreferences("shezhi_button", Context.MODE_PRIVATE); //创建默认保存器
                    if (share.contains("yejian")) { //是否存在夜间模式
                        yejian = share.getBoolean("yejian", false); //存值
                    }
                    //判定保护色是否开启
                    if (yejian) {
                        all.setBackgroundResource(R.color.gray_dark);
                        all2.setBackgroundResource(R.color.gray_dark);
                        read_loading.setBackgroundResource(R.color.gray_dark);
                        viewpager_num_tv.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white));
                        read_title_tv.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white));
                        read_text_datika.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white));
                        read_text_shoucang.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white));
                        read_text_jiexi.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white));
                        read_text_shezhi.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white));
                        read_layout_hide.setBackgroundResource(R.color.gray);
                    } else {
                        all.setBackgroundResource(R.color.blue);
                        all2.setBackgroundResource(R.color.white);
                        read_loading.setBackgroundResource(R.color.white);
                        viewpager_num_tv.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white));
                        read_title_tv.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white));
                        read_text_datika.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.gray_dark));
                        read_text_shoucang.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.gray_dark));
                        read_text_jiexi.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.gray_dark));
                        read_text_shezhi.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.gray_dark));
                        read_layout_hide.setBackgroundResource(R.color.colorGray);
                    }
                }
                // In wrong-answer mode a correct answer takes the question out of the list; with
                // one page left it deletes the row and finishes.
                if (cuoti != null) { //错题库
                    if (isTrue) { //正确
                        ActivityUtils.showToastDefine(ReadActvity.this, "移除错题成功!");//提示
                        if (list.size() == 1) { //仅剩一页
                            list.remove(viewPager.getCurrentItem()); //移除
                            dataBase_error(isShoucang, readDaos.get(viewPager.getCurrentItem()).getId()); //更新错题库
                            finish(); //返回
                        } else {
                            list.clear(); //清除记录
                            // The id is read before readDaos.remove, since removing first would
                            // shift the current index to the next row.
                            dataBase_error(isShoucang, readDaos.get(viewPager.getCurrentItem()).getId());//更新错题库
                            readDaos.remove(viewPager.getCurrentItem());//移除
                            id = new int[readDaos.size()];
                            for (int i = 0; i < readDaos.size(); i++) {
                                id[i] = readDaos.get(i).getId();
                            }
                            for (int i = 0; i < readDaos.size(); i++) {
                                // Every page is rebuilt with new fragment instances over the
                                // shortened list; getItemPosition returning POSITION_NONE lets the
                                // pager drop the old ones.
                                list.add(new ReadContentFragment(zhenti, 8, errorDaos, zuocuoDaos, zuoduiDaos, i, readDaos));//更新列表
                            }
                            myadapter.notifyDataSetChanged();//更新
                            read_text_datika.setText((viewPager.getCurrentItem() + 1) + "/" + list.size());//显示
                            parse = readDaos.get(viewPager.getCurrentItem()).getParse(); //解析
                        }

                    }
                }

                // Jump from the answer card: index is a 1-based question number and the target
                // page is ceil(index / count) - 1; with 5 per page, index 7 gives 7 / 5 = 1 and
                // index 10 gives 10 / 5 - 1 = 1.
                if (index != -1) { //存在索引
                    // Runs whenever at least one of cuoti and shoucang is null.
                    if (cuoti == null || shoucang == null) { //非同时为错题和收藏
                        if (type.equals("仔细阅读")) { //仔细阅读每页5题
                            if (index % 5 != 0) {
                                viewPager.setCurrentItem(index / 5); //跳到对应页
                            } else {
                                viewPager.setCurrentItem((index / 5) - 1); //跳到对应页
                            }
                        } else {
                            if (index % 10 != 0) {
                                viewPager.setCurrentItem(index / 10); //跳到对应页
                            } else {
                                viewPager.setCurrentItem((index / 10) - 1);//跳到对应页
                            }
                        }
                        // Tells the fragment on the target page, addressed by "readfragment2" plus
                        // its page index, which question to move its inner pager to.
                        Intent readfragment = new Intent("readfragment2" + viewPager.getCurrentItem()); //广播发送
                        readfragment.putExtra("index", index); //索引
                        LocalBroadcastManager.getInstance(ReadActvity.this).sendBroadcast(readfragment); //发广播
                    }
                    // Both branches set the same counter; wrong-answer and favorites mode also
                    // move to page index - 1, since each page holds one question.
                    if (cuoti == null && shoucang == null) {
                        read_text_datika.setText(index + "/" + readDaos.size()); //显示
                    } else {
                        read_text_datika.setText(index + "/" + readDaos.size()); //显示
                        viewPager.setCurrentItem(index - 1); //设置值位置
                    }
                    if (bottomPopupOptionCet != null) { //答题卡
                        bottomPopupOptionCet.dismiss(); //关闭
                    }
                }

                // Position update: item = page × count + position, or just position in random
                // mode; at 10 per page, page 2 and position 3 give item 23 and the counter "24/N".
                if (position != -1) {
                    if (type.equals("仔细阅读")) {
                        if (model == 5) { //随机文章模式
                            item = position;
                        } else {
                            item = viewPager.getCurrentItem() * 5 + position; //获取位置
                        }
                    } else {
                        if (model == 5) {
                            item = position;
                        } else {
                            item = viewPager.getCurrentItem() * 10 + position; //获取位置
                        }
                    }
                    if (cuoti == null && shoucang == null) {
                        read_text_datika.setText((item + 1) + "/" + readDaos.size()); //显示
                    } else {
                        // Wrong-answer and favorites mode count by outer page instead.
                        read_text_datika.setText((viewPager.getCurrentItem() + 1) + "/" + readDaos.size()); //显示
                    }
                    if (yejian) { //保护色
                        read_text_shoucang.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white)); //收藏字色
                    } else {
                        read_text_shoucang.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.gray_dark));//收藏字色
                    }
                    // Resets the button to unfavorited, then marks it 已收藏 if any favorite row has
                    // the same id and cet as readDaos[item].
                    if (cuoti == null && shoucang == null) {
                        read_image_shoucang.setImageDrawable(ContextCompat.getDrawable(ReadActvity.this, R.drawable.exam_fav)); //显示图片
                        read_text_shoucang.setText("收藏"); //显示
                        //当前题目是否已收藏
                        for (int i = 0; i < shoucangDaos.size(); i++) {
                            if (shoucangDaos.get(i).getId() == readDaos.get(item).getId() && shoucangDaos.get(i).getCet().equals(readDaos.get(item).getCet())) {
                                read_image_shoucang.setImageDrawable(ContextCompat.getDrawable(ReadActvity.this, R.drawable.exam_fav_selected));
                                read_text_shoucang.setText("已收藏"); //显示
                                read_text_shoucang.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.blue)); //颜色渲染
                            }
                        }
                    }

                    // Parse text comes from the same index formula, with the 5-or-10 choice made
                    // from the first row's type.
                    if ((cuoti == null && shoucang == null)) { //判定
                        if (readDaos.get(0).getType().equals("仔细阅读")) { //获取解析
                            parse = readDaos.get(viewPager.getCurrentItem() * 5 + position).getParse(); //解析
                        } else {
                            parse = readDaos.get(viewPager.getCurrentItem() * 10 + position).getParse(); //解析
                        }
                    } else {
                        parse = readDaos.get(viewPager.getCurrentItem()).getParse();
                    }
                }
                // Reloaded on every broadcast so the answer card and any rebuilt fragments get the
                // current rows.
                if (zhenti == null) {
                    zuocuoDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo_read", Integer.toString(cet));//查询
                    zuoduiDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui_read", Integer.toString(cet));//查询
                } else {
                    zuocuoDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo_read_mokao", Integer.toString(cet));//查询
                    zuoduiDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui_read_mokao", Integer.toString(cet));//查询

                }
                // Only a non-null, non-empty value replaces the stored one.
                if (rights!=null&&!rights.equals("")){
                    right=rights;
                }
                // Opens the parse popup when a fragment asks for it.
                if (jiexi) {  //显示解析
                    BottomPopupOptionJieXi bottomPopupOptionjiexi = new BottomPopupOptionJieXi(2, "", parse, ReadActvity.this);//内容
                    bottomPopupOptionjiexi.showPopupWindow();//显示
                }
            }
        };
        localBroadcastManager.registerReceiver(br, intentFilter);//注册广播
    }

    /**
     * 开启初始化方法
     */
    public void startInit() {
        // Runs the adapter setup once, 100 ms later on a Timer thread that posts the work to the
        // UI thread.
        Timer timer = new Timer(); //计时器
        TimerTask task = new TimerTask() {
            @Override
            public synchronized void run() {
                timer.cancel(); // one task only: the Timer's thread ends with it
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentManager fm = getSupportFragmentManager(); //获取fragment管理
                        // The Myadapter constructor fills list and page, and getCount reads list,
                        // so this runs before setAdapter.
                        myadapter = new Myadapter(fm); //初始化adapter
                        viewPager.setAdapter(myadapter); //设置适配器
                        // Keeps one page on each side of the current one alive.
                        viewPager.setOffscreenPageLimit(1); //预加载页数
                        // Marks the favorite button for the first row when it is already a
                        // favorite.
                        if (cuoti == null && shoucang == null) { //不是错题和收藏
                            //判定是否收藏
                            for (int i = 0; i < shoucangDaos.size(); i++) {
                                if (shoucangDaos.get(i).getId() == readDaos.get(0).getId() && shoucangDaos.get(i).getCet().equals(readDaos.get(0).getCet())) {
                                    read_image_shoucang.setImageDrawable(ContextCompat.getDrawable(ReadActvity.this, R.drawable.exam_fav_selected));
                                    read_text_shoucang.setText("已收藏"); //收藏显示
                                    read_text_shoucang.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.blue)); //颜色渲染
                                }
                            }
                        }
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() { //改变监听
                            @Override
                            public void onPageSelected(int position) {
                                int pageNumber = position + 1;
                                if (cuoti == null && shoucang == null) { //不是错题和收藏

                                    if ((readDaos.get(0).getType().equals("仔细阅读"))) { //仔细阅读
                                        parse = readDaos.get(position * 5).getParse(); //解析
                                        if (list.get(position).getViewPager() != null) {
                                            parse = readDaos.get(list.get(position).getViewPager().getCurrentItem() + position * 5).getParse(); //解析
                                        }
                                    } else {
                                        parse = readDaos.get(position * 10).getParse(); //解析
                                        if (list.get(position).getViewPager() != null) {
                                            parse = readDaos.get(list.get(position).getViewPager().getCurrentItem() + position * 10).getParse(); //解析
                                        }
                                    }
                                } else {
                                    parse = readDaos.get(viewPager.getCurrentItem()).getParse();
                                }

                                // The page counter is updated only in normal mode.
                                if (cuoti == null && shoucang == null) {
                                    viewpager_num_tv.setText((position + 1) + "/" + list.size());//显示
                                }
                                int cout; //判定
                                if (cuoti == null && shoucang == null) {
                                    if (type.equals("仔细阅读")) { //仔细阅读
                                        if (list.get(position).getViewPager() != null) {
                                            cout = position * 5 + 1 + list.get(position).getViewPager().getCurrentItem();//当前位置+1
                                        } else {
                                            cout = position * 5 + 1; //当前位置+1
                                        }
                                    } else {
                                        if (list.get(position).getViewPager() != null) {
                                            cout = position * 10 + 1 + list.get(position).getViewPager().getCurrentItem();//当前位置+1
                                        } else {
                                            cout = position * 10 + 1; //当前位置+1
                                        }
                                    }
                                } else {
                                    cout = position + 1;
                                }
                                read_text_datika.setText(cout + "/" + readDaos.size());//显示
                                // Random mode overrides the question counter with "page / 1".
                                if (model == 5) {
                                    read_text_datika.setText(pageNumber + "/1");
                                }
                                // The title comes from the type of the row at the outer page
                                // index.
                                read_title_tv.setText(readDaos.get(position).getType());//显示
                                //判定是否收藏
                                if (cuoti == null && shoucang == null) {
                                    read_image_shoucang.setImageDrawable(ContextCompat.getDrawable(ReadActvity.this, R.drawable.exam_fav));//显示
                                    read_text_shoucang.setText("收藏"); //显示
                                    //夜间模式
                                    if (yejian) {
                                        read_text_shoucang.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white)); //颜色渲染
                                    } else {
                                        read_text_shoucang.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.gray_dark)); //颜色渲染
                                    }
                                    //判定是否收藏
                                    for (int i = 0; i < shoucangDaos.size(); i++) {
                                        if (shoucangDaos.get(i).getId() == readDaos.get(cout - 1).getId() && shoucangDaos.get(i).getCet().equals(readDaos.get(0).getCet())) {
                                            read_image_shoucang.setImageDrawable(ContextCompat.getDrawable(ReadActvity.this, R.drawable.exam_fav_selected));//显示
                                            read_text_shoucang.setText("已收藏"); //显示
                                            read_text_shoucang.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.blue)); //颜色渲染
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                // The dialog only opens once per swipe attempt. It needs a drag in
                                // progress (scrollState holds the last scroll state), a settled offset of
                                // 0 pixels, and a non-zhenti list. Together these catch a swipe
                                // attempted past the last page.
                                if (!isShowDiaog && scrollState == ViewPager.SCROLL_STATE_DRAGGING && positionOffsetPixels == 0 && zhenti == null) { //滑到最后一页
                                    // Fires only on the last outer page, whose index comes from
                                    // page as set by Myadapter.
                                    if (viewPager.getCurrentItem() == page - 1) { //当前页等于最后一页
                                        int le;
                                        // With one or two pages in normal mode, the dialog waits
                                        // until the inner pager is on its last question, index 4
                                        // for 5 per page or 9 for 10; returning early leaves
                                        // isShowDiaog false, so later scroll calls check again.
                                        if (list.size() == 1 || list.size() == 2) {
                                            if (cuoti == null && shoucang == null) {
                                                if (readDaos.get(0).getType().equals("仔细阅读")) { //仔细阅读
                                                    le = 4;
                                                } else {
                                                    le = 9;
                                                }
                                                if (list.get(page - 1).getViewPager().getCurrentItem() != le) { //页内未到最后一题
                                                {
                                                    return;
                                                }
                                                }
                                            }
                                        }
                                        // The dialog cannot be cancelled, does not close on an
                                        // outside touch, and its key listener swallows Back, so
                                        // only its buttons close it.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ReadActvity.this); //定义构建
                                        builder.setTitle("已经是最后一页"); //显示
                                        builder.setCancelable(false); //不可取消
                                        //判定收藏和错题
                                        if (cuoti == null && shoucang == null) {
                                            builder.setPositiveButton("返回", new DialogInterface.OnClickListener() { //返回按钮
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    finish();
                                                }
                                            });
                                            // 查看结果 opens the answer card with the id array and
                                            // current as set by the last click.
                                            builder.setNegativeButton("查看结果", new DialogInterface.OnClickListener() { //点击查看结果
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.cancel();
                                                    bottomPopupOptionCet = new BottomPopupOptionCet(2, cuoti, 2, id, zuocuoDaos, zuoduiDaos, current, ReadActvity.this); //加载答题卡
                                                    bottomPopupOptionCet.showPopupWindow(); //显示
                                                    isShowDiaog = false; //关闭标记
                                                }
                                            });
                                            AlertDialog dialog = builder.create(); //定义弹层
                                            dialog.show(); //显示
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                @Override
                                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                    switch (keyCode) {
                                                        case KeyEvent.KEYCODE_BACK:
                                                            return true;
                                                    }
                                                    return false;
                                                }
                                            });
                                        } else {
                                            // In wrong-answer and favorites mode the choices are
                                            // leaving or closing the dialog, which clears the
                                            // flag.
                                            builder.setPositiveButton("返回", new DialogInterface.OnClickListener() { //返回按钮
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    finish();
                                                }
                                            });
                                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { //取消按钮
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.cancel();
                                                    isShowDiaog = false; //关闭标记
                                                }
                                            });
                                            AlertDialog dialog = builder.create(); //定义弹层
                                            dialog.show(); //显示
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                @Override
                                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                    switch (keyCode) {
                                                        case KeyEvent.KEYCODE_BACK:
                                                            return true;
                                                    }
                                                    return false;
                                                }
                                            });
                                        }
                                        // Set after showing so later scroll callbacks in the same
                                        // drag open no second dialog.
                                        isShowDiaog = true; //标记
                                    }
                                }

                            }

                            @Override
                            public void onPageScrollStateChanged(int scrollState) {
                                // onPageScrolled compares the stored state with
                                // ViewPager.SCROLL_STATE_DRAGGING.
                                ReadActvity.this.scrollState = scrollState; //存值
                                if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                                    if (viewPager.getCurrentItem() != 0 && viewPager.getCurrentItem() != page - 1) {
                                    }
                                }
                            }
                        });


                    }
                });
            }
        };
        // Scheduled 100 ms ahead; the task cancels its own Timer when it runs.
        timer.schedule(task, 100);
    }

    /**
     * 开启计时器
     *
     * @param time 延迟毫秒数
     */
    public void startTimer(int time) {
        // After time milliseconds, shows the overlay if it is INVISIBLE; a GONE overlay stays
        // unchanged.
        Timer timer = new Timer(); //定时器
        TimerTask task = new TimerTask() {
            @Override
            public synchronized void run() {
                timer.cancel(); // one task only: the Timer's thread ends with it
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (diceng.getVisibility() == View.INVISIBLE) { //浮层隐藏时
                            diceng.setVisibility(View.VISIBLE); //可见
                        }
                    }
                });
            }
        };
        timer.schedule(task, time);
    }


    /**
     * xUtils routes clicks on these five views here.
     */
    @Event(value = {R.id.listen_image_back,
            R.id.datika, R.id.shoucang, R.id.jiexi, R.id.shezhi}, type = View.OnClickListener.class)
    private void click(View view) {
        // Computed before the switch so the answer card gets the question last reported by a
        // position broadcast.
        current = item + 1;

        switch (view.getId()) {
            case R.id.listen_image_back:
                finish();
                break;
            case R.id.datika:
                // Destroys any earlier card before making the new one.
                if (bottomPopupOptionCet != null) {
                    bottomPopupOptionCet.onDestroy();
                    bottomPopupOptionCet = null;
                }
                bottomPopupOptionCet = new BottomPopupOptionCet(2, cuoti, 2, id, zuocuoDaos, zuoduiDaos, current, ReadActvity.this);//答题卡
                bottomPopupOptionCet.showPopupWindow(); //显示
                break;
            case R.id.shoucang: //收藏&错题库移除
                // No position reported yet means the first question of the page.
                if (position == -1) { //位置
                    position = 0; //第一题
                }
                //判定
                if (read_text_shoucang.getText().toString().equals("收藏")) { //收藏功能
                    ActivityUtils.showToastDefine(ReadActvity.this, "本题收藏成功!"); //提示
                    read_image_shoucang.setImageDrawable(ContextCompat.getDrawable(ReadActvity.this, R.drawable.exam_fav_selected)); //图标显示
                    read_text_shoucang.setText("已收藏"); //字显示
                    read_text_shoucang.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.blue)); //字色彩

                    isShoucang = true; //标记收藏
                    // The row is outer page × count + the inner item of that page's fragment; at
                    // 10 per page, page 1 and inner item 4 give row 14.
                    if (type.equals("仔细阅读")){
                        dataBase_save(isShoucang, readDaos.get((viewPager.getCurrentItem() * 5) + list.get(viewPager.getCurrentItem()).getViewPager().getCurrentItem()).getId());//加入收藏
                    } else {
                        dataBase_save(isShoucang, readDaos.get((viewPager.getCurrentItem() * 10) + list.get(viewPager.getCurrentItem()).getViewPager().getCurrentItem()).getId());//加入收藏
                    }

                    // Reloaded so dataBase_save and the page-change checks see the new favorite.
                    shoucangDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("shoucang_read", Integer.toString(cet));//查询值
                } else {  //取消收藏或移除
                    isShoucang = false; //取消收藏标记
                    // Favorites mode removes the current page's row the same way wrong-answer mode
                    // does: finish on the last page, otherwise rebuild the rows, ids and
                    // fragments.
                    if (shoucang != null) {
                        ActivityUtils.showToastDefine(ReadActvity.this, "取消收藏成功!"); //提示
                        if (list.size() == 1) {
                            list.remove(viewPager.getCurrentItem()); //去掉
                            // list.remove happens before the database delete and finish.
                            dataBase_save(isShoucang, readDaos.get(viewPager.getCurrentItem()).getId()); //移除收藏
                            finish(); //返回
                        } else {
                            list.clear(); //清空列表
                            // The id is read before the row is removed from readDaos.
                            dataBase_save(isShoucang, readDaos.get(viewPager.getCurrentItem()).getId()); //移除收藏
                            readDaos.remove(viewPager.getCurrentItem());//去掉
                            id = new int[readDaos.size()];
                            for (int i = 0; i < readDaos.size(); i++) {
                                id[i] = readDaos.get(i).getId();
                            }
                            for (int i = 0; i < readDaos.size(); i++) {
                                list.add(new ReadContentFragment(zhenti, 8, errorDaos, zuocuoDaos, zuoduiDaos, i, readDaos));//刷新列表
                            }
                            myadapter.notifyDataSetChanged(); //通知更新
                            read_text_datika.setText((viewPager.getCurrentItem() + 1) + "/" + list.size()); //题目显示
                            parse = readDaos.get(viewPager.getCurrentItem()).getParse(); //解析
                        }
                    } else if (cuoti != null) {
                        // Wrong-answer removal: delete by the current page's id, then rebuild or
                        // finish.
                        ActivityUtils.showToastDefine(ReadActvity.this, "移除错题成功!"); //提示
                        if (list.size() == 1) {
                            list.remove(viewPager.getCurrentItem()); //去掉
                            dataBase_error(isShoucang, readDaos.get(viewPager.getCurrentItem()).getId());//移除错题
                            finish();//返回
                        } else {
                            list.clear();//清空列表
                            dataBase_error(isShoucang, readDaos.get(viewPager.getCurrentItem()).getId());
                            readDaos.remove(viewPager.getCurrentItem());
                            id = new int[readDaos.size()];
                            for (int i = 0; i < readDaos.size(); i++) {
                                id[i] = readDaos.get(i).getId();
                            }
                            for (int i = 0; i < readDaos.size(); i++) {
                                list.add(new ReadContentFragment(zhenti, 8, errorDaos, zuocuoDaos, zuoduiDaos, i, readDaos)); //刷新列表
                            }
                            myadapter.notifyDataSetChanged();//通知更新
                            read_text_datika.setText((viewPager.getCurrentItem() + 1) + "/" + list.size());//文字显示
                            parse = readDaos.get(viewPager.getCurrentItem()).getParse(); //解析
                        }
                    } else {
                        // Normal mode un-favorite: the button goes back to its unfavorited look in
                        // the current color scheme.
                        ActivityUtils.showToastDefine(ReadActvity.this, "取消收藏成功!");//提示
                        read_image_shoucang.setImageDrawable(ContextCompat.getDrawable(ReadActvity.this, R.drawable.exam_fav)); //显示图片
                        read_text_shoucang.setText("收藏");//文字显示
                        if (yejian) { //色彩渲染
                            read_text_shoucang.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.white));
                        } else {
                            read_text_shoucang.setTextColor(ContextCompat.getColor(ReadActvity.this, R.color.gray_dark));
                        }

                        // Normal mode removes the row the add above names: the outer page's first
                        // row plus the inner pager's current question.
                        dataBase_save(isShoucang, readDaos.get(viewPager.getCurrentItem() * (type.equals("仔细阅读") ? 5 : 10) + list.get(viewPager.getCurrentItem()).getViewPager().getCurrentItem()).getId());//移除收藏

                        // Reloaded so later favorite checks no longer match the removed row.
                        shoucangDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("shoucang_read", Integer.toString(cet));

                    }
                }
                break;
            case R.id.jiexi: //解析
                // Shows the parse text of the current question.
                BottomPopupOptionJieXi bottomPopupOptionjiexi = new BottomPopupOptionJieXi(2, "", parse,
                        ReadActvity.this); //调用解析
                bottomPopupOptionjiexi.showPopupWindow(); //显示
                break;
            case R.id.shezhi://设置
                // zixue 0 opens the standard settings popup; any other value opens the 真题 version.
                if (zixue == 0) {
                    BottomPopupOptionShezhi bottomPopupOptionShezhi = new BottomPopupOptionShezhi(2, ReadActvity.this); //设置展示
                    bottomPopupOptionShezhi.showPopupWindow();
                } else {
                    ZhentiBottomPopupOptionShezhi zhentiBottomPopupOptionShezhi = new ZhentiBottomPopupOptionShezhi(2, ReadActvity.this); //设置展示
                    zhentiBottomPopupOptionShezhi.showPopupWindow();
                }

                break;

        }
    }

    /**
     * 更新收藏库
     *
     * @param isShoucang 是否收藏
     * @param id 题目id
     */
    private void dataBase_save(boolean isShoucang, int id) {
        // Adds only when asked to add and no favorite row has this id and level, and removes only
        // when asked to remove and one does; otherwise it does nothing, so repeated adds make no
        // duplicates. Callers reload shoucangDaos afterwards so the next check is current.
        boolean isHave = false;//初始化数据
        for (int i = 0; i < shoucangDaos.size(); i++) {
            if (shoucangDaos.get(i).getId() == id && shoucangDaos.get(i).getCet().equals(Integer.toString(cet))) { //已收藏
                isHave = true; //标记存在
            }
        }
        if (isShoucang && !isHave) {
            MyDataBase.getSingle().add_error("shoucang_read", Integer.toString(cet), id); //加入收藏
        } else if (!isShoucang && isHave) {
            MyDataBase.getSingle().delete_error("shoucang_read", Integer.toString(cet), id); //移除收藏
        }
    }

    /**
     * 更新错题库
     *
     * @param isShoucang 是否加入
     * @param id 题目id
     */
    private void dataBase_error(boolean isShoucang, int id) {
        // Same rule for table error_read, checked against errorDaos: add when absent and asked to
        // add, delete when present and asked to remove.
        boolean isHave = false; //是否存在
        for (int i = 0; i < errorDaos.size(); i++) {
            if (errorDaos.get(i).getId() == id && errorDaos.get(i).getCet().equals(Integer.toString(cet))) { //已在错题库
                isHave = true; //标记存在
            }
        }
        if (isShoucang && !isHave) {
            MyDataBase.getSingle().add_error("error_read", Integer.toString(cet), id); //加入错题
        } else if (!isShoucang && isHave) {
            MyDataBase.getSingle().delete_error("error_read", Integer.toString(cet), id); //移除错题
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in init.
        if (br != null) {
            LocalBroadcastManager.getInstance(ReadActvity.this).unregisterReceiver(br); //注销广播
        }
        // When zixue is 2, stores jiexi = false in the shezhi_button preferences before closing;
        // commit writes synchronously.
        if (zixue==2){
            //保存
            SharedPreferences share = getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit= share.edit();
            edit.putBoolean("jiexi", false);
            edit.commit();
        }
        super.onDestroy();
    }

    /**
     * Pages over the activity's fragment list; constructing it rebuilds list and page from
     * readDaos. In normal mode page = rows / count with integer division (25 rows at 10 per page
     * give 2 pages), each fragment getting its page index and the whole list; the other modes make
     * one fragment per row.
     */
    class Myadapter extends FragmentStatePagerAdapter {
        public Myadapter(FragmentManager fm) {
            super(fm);
            // Replaces the activity's list, so every new adapter starts from fresh fragments.
            list = new ArrayList<>(); //列表
            if (cuoti == null && shoucang == null) {  //判定
                if (model == 5) {//随机文章模式
                    page = 1;//页码
                    // Random mode has exactly one page holding the whole article.
                    list.add(new ReadContentFragment(zhenti, model, errorDaos, zuocuoDaos, zuoduiDaos, 0, readDaos));//内容
                } else {
                    if (readDaos.get(0).getType().equals("仔细阅读")){  //仔细阅读页面
                        page = readDaos.size() / 5;//页数
                    }else{
                        page = readDaos.size() / 10;//页数
                    }
                    for (int i = 0; i < page; i++) {
                        list.add(new ReadContentFragment(zhenti, model, errorDaos, zuocuoDaos, zuoduiDaos, i, readDaos));
                    }
                }
            } else {
                page = readDaos.size();//页数
                for (int i = 0; i < page; i++) {
                    // Wrong-answer and favorites fragments get model 8 and their row index.
                    list.add(new ReadContentFragment(zhenti, 8, errorDaos, zuocuoDaos, zuoduiDaos, i, readDaos));
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for that page.
            return list.get(position);
        }

        @Override
        public int getCount() {
            // The page count follows list, which removals shrink before notifyDataSetChanged.
            return list.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page after notifyDataSetChanged, so the
            // rebuilt fragments replace the old ones.
            return POSITION_NONE;
        }


    }
}
