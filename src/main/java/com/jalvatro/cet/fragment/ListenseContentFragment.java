/*
 * Shows one listening-exam multiple-choice question taken from list at index: the four options, a
 * title built from the question's cet, paper and date fields, and the answer with its HTML
 * explanation. The first click on any option row marks the right option green and a wrong pick
 * red. When zhenti is null it updates the zuocuo, zuodui and error tables through MyDataBase. It
 * then broadcasts "listenActivity" with isTrue and tiaozhuan extras. A local receiver on
 * "ListenseContentFragment" toggles the explanation for a matching index and re-applies the yejian
 * palette when position is -2.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ListenDao;
import com.jalvatro.cet.dbdao.ShoucangDao;
import com.mobile.MyApplication;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
听力每道题目的fragment
 */
@ContentView(R.layout.viewpagerfragmentlayoutlinstencontent)
@SuppressLint("ValidFragment")
public class ListenseContentFragment extends Fragment {
    /**
     * Filled by xUtils injection in onCreateView, each field matched to its view id; all of these
     * are null until that call has run.
     */
    @ViewInject(R.id.listen_tv_title_content)
    private TextView listen_tv_title_content;
    @ViewInject(R.id.listen_tv_title_ques)
    private TextView listen_tv_title_ques;

    /**
     * Option rows A to D are the click targets bound to click; each row pairs an icon with a text.
     */
    @ViewInject(R.id.listen_a)
    private LinearLayout listen_a;
    /**
     * The option icons switch to exam_right or exam_wrong after the first click.
     */
    @ViewInject(R.id.listen_image_a)
    private ImageView listen_image_a;
    @ViewInject(R.id.listen_tv_a)
    private TextView listen_tv_a;

    @ViewInject(R.id.listen_b)
    private LinearLayout listen_b;
    @ViewInject(R.id.listen_image_b)
    private ImageView listen_image_b;
    @ViewInject(R.id.listen_tv_b)
    private TextView listen_tv_b;

    @ViewInject(R.id.listen_c)
    private LinearLayout listen_c;
    @ViewInject(R.id.listen_image_c)
    private ImageView listen_image_c;
    @ViewInject(R.id.listen_tv_c)
    private TextView listen_tv_c;

    @ViewInject(R.id.listen_d)
    private LinearLayout listen_d;
    @ViewInject(R.id.listen_image_d)
    private ImageView listen_image_d;
    @ViewInject(R.id.listen_tv_d)
    private TextView listen_tv_d;

    /**
     * The root container, whose background follows yejian both at creation and on a -2 broadcast.
     */
    @ViewInject(R.id.all4)
    private LinearLayout all4;
    /**
     * Created and registered in onViewCreated, then unregistered in onDestroyView.
     */
    private BroadcastReceiver br;

    /**
     * Receives "答案： " followed by the right letter, e.g. "答案： B".
     */
    @ViewInject(R.id.daan)
    private TextView daan;
    /**
     * Receives the question's parse text rendered from HTML.
     */
    @ViewInject(R.id.jiexi_text)
    private TextView jiexi_text;
    /**
     * When non-null, the explanation starts visible and the three dataBase_ methods write nothing.
     */
    private String zhenti;
    //是否已选
    private boolean isClick;
    /**
     * Shown as the question heading, e.g. "3" becomes "Question 3".
     */
    private String question_num;


    /**
     * The four option texts are copied from getAn1 to getAn4 of the question in the constructor.
     */
    private String choiceA;
    private String choiceB;
    private String choiceC;
    private String choiceD;

    /**
     * A cache of the zuocuo rows for this cet, used to test for an existing row before insert or
     * delete and replaced by a fresh query after each write.
     */
    private List<ErrorDao> zuocuoDaos;
    //对是true，错是false
    private boolean isTrue;
    /**
     * Read from the "jiexi" preference on click; when true, a wrong pick also opens the
     * explanation panel.
     */
    private boolean jiexi;
    /**
     * Position of this question in list; the receiver also compares it with the broadcast "index"
     * extra.
     */
    private int index;
    private List<ListenDao> list;
    /**
     * The expected letter, compared case-sensitively with "A" to "D"; any other value marks no row
     * green.
     */
    private String right;
    /**
     * Preference reads, colour lookups and broadcast calls all go through this context rather than
     * the host activity.
     */
    private Context mContext;

    //将数据库收藏，错题，做对表的数据传过来
    private List<ShoucangDao> zuoduiDaos;
    /**
     * A cache of the error rows for this cet: a wrong pick adds the question, and a right pick
     * removes it only when yichu_cuoti is set.
     */
    private List<ErrorDao> errorDaos;
    /**
     * Loaded from "cuoti_button"/"switch"; if the key is absent it keeps its current value, false
     * on a fresh instance.
     */
    private boolean yichu_cuoti;
    //解析是否隐藏
    @ViewInject(R.id.jiexi_hide)
    private LinearLayout jiexi_hide;

    /**
     * Loaded from "shezhi_button"/"yejian" and selects the dark palette (gray_dark background,
     * gray text) over the light one.
     */
    private boolean yejian;
    /**
     * Because the read is guarded by contains, the getBoolean default of true never applies; an
     * absent key sends the field's current value, false on first use.
     */
    private boolean tiaozhuan;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    /**
     * Leaves list, right and the choices null, so onViewCreated skips the title, answer and
     * receiver setup.
     */
    public ListenseContentFragment() {
        super();

    }


    /**
     * Reads the question eagerly, so list must be non-null and index in range or this throws. When
     * zhenti is null, the three DAO lists must be non-null because the dataBase_ methods iterate
     * them.
     */
    public ListenseContentFragment(String zhenti, List<ErrorDao> errorDaos, List<ErrorDao> zuocuoDaos, List<ShoucangDao> zuoduiDaos, int index, List<ListenDao> list) {
        super();
        //整套的点击标志，为null时表示是非整套，否则为整套
        this.list = list;
        this.zhenti = zhenti;
        choiceA = list.get(index).getAn1();
        choiceB = list.get(index).getAn2();
        choiceC = list.get(index).getAn3();
        choiceD = list.get(index).getAn4();
        this.index = index;

        // The same question's right letter also feeds daan in onViewCreated.
        right = list.get(index).getRight();
        question_num = list.get(index).getQuestion_num();
        this.zuocuoDaos = zuocuoDaos;
        this.zuoduiDaos = zuoduiDaos;
        this.errorDaos = errorDaos;
        // Taken from the application class rather than an attached activity, so it is available
        // before onAttach.
        mContext = MyApplication.context;
        // Kept across a rotation: rebuilt through the no-argument constructor it would have no question.
        setRetainInstance(true);
    }


    /**
     * Runs after injection, so every view field is set. It resets state, applies preferences and
     * the palette, fills the texts and, when list is set, registers the receiver.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // A rebuilt view of the retained instance starts unanswered and accepts one more click.
        isClick = false;


        // Otherwise the panel keeps the visibility given by the layout until a click or a
        // broadcast changes it.
        if (zhenti != null) {
            jiexi_hide.setVisibility(View.VISIBLE);

        }

        // Because of the contains guard, a missing key leaves yichu_cuoti unchanged instead of
        // resetting it to false.
        SharedPreferences share = mContext.getSharedPreferences("cuoti_button", Context.MODE_PRIVATE);
        if (share.contains("switch")) {
            yichu_cuoti = share.getBoolean("switch", false);
        }

        SharedPreferences share1 = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        if (share1.contains("yejian")) {
            yejian = share1.getBoolean("yejian", false);
        }

        // Both branches colour the same eight views, so each palette fully replaces the other.
        if (yejian) {
            all4.setBackgroundResource(R.color.gray_dark);
            listen_tv_title_content.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            listen_tv_title_ques.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            listen_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            listen_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            listen_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            listen_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            daan.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            jiexi_text.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
        } else {
            all4.setBackgroundResource(R.color.colorGray2);
            listen_tv_title_content.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
            listen_tv_title_ques.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            listen_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
            listen_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
            listen_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
            listen_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
            daan.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            jiexi_text.setTextColor(ContextCompat.getColor(mContext, R.color.black));

        }

        listen_tv_a.setText(choiceA);
        listen_tv_b.setText(choiceB);
        listen_tv_c.setText(choiceC);
        listen_tv_d.setText(choiceD);
        listen_tv_title_ques.setText("Question " + question_num);
        if (list != null) {
            // Html.fromHtml turns the stored parse markup into styled text for jiexi_text.
            CharSequence spanned = Html.fromHtml(list.get(index).getParse());
            daan.setText("答案： " + list.get(index).getRight());
            jiexi_text.setText(spanned);
            String cet = null;
            String paper = null;
            String date_year = null;
            String date_month = null;
            // Only "4" gives 四级 and any other cet gives 六级; likewise only paper "1" gives 第一套 and
            // anything else gives 第二套.
            if (list.get(index).getCet().equals("4")) {
                cet = "四级";
            } else {
                cet = "六级";
            }
            if (list.get(index).getPaper().equals("1")) {
                paper = "(第一套)";
            } else {
                paper = "(第二套)";
            }
            // The date is matched by substring, with 2016年 as the fallback. For example, cet "6",
            // paper "1" and date "2015_6" produce "2015年06月六级(第一套)听力"; a date without "_6" gets
            // 12月.
            if (list.get(index).getDate().contains("2014")) {
                date_year = "2014年";
            } else if (list.get(index).getDate().contains("2015")) {
                date_year = "2015年";
            } else {
                date_year = "2016年";
            }
            if (list.get(index).getDate().contains("_6")) {
                date_month = "06月";
            } else {
                date_month = "12月";
            }
            listen_tv_title_content.setText(date_year + date_month + cet + paper + "听力");
            // The receiver goes through LocalBroadcastManager, so only broadcasts sent inside this
            // process reach it.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ListenseContentFragment");
            br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing extra reads as -1, so an intent without "index" (the theme
                    // refresh) toggles no explanation.
                    int keys = intent.getIntExtra("index", -1);
                    // A missing position reads as 0, so only an explicit -2 triggers the palette
                    // refresh below.
                    int position = intent.getIntExtra("position", 0);
                    // Toggles only between GONE and VISIBLE; an INVISIBLE panel is left as it is.
                    if (keys == index) {
                        if (jiexi_hide.getVisibility() == View.GONE) {
                            jiexi_hide.setVisibility(View.VISIBLE);

                        } else if (jiexi_hide.getVisibility() == View.VISIBLE) {
                            jiexi_hide.setVisibility(View.GONE);

                        }

                    }
                    // Re-reads yejian because the setting may have changed since the view was
                    // created; an absent key keeps the previous value.
                    if (position == -2) {
                        SharedPreferences share1 = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
                        if (share1.contains("yejian")) {
                            yejian = share1.getBoolean("yejian", false);
                        }

                        if (yejian) {
                            all4.setBackgroundResource(R.color.gray_dark);
                            listen_tv_title_content.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                            listen_tv_title_ques.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            // An option already coloured green or red by click keeps its mark, and
                            // only unanswered options take the theme colour. After a wrong pick of
                            // B with right A, only C and D turn gray.
                            if ((listen_tv_a.getTextColors().getDefaultColor() != ContextCompat.getColor(mContext, R.color.green)) && listen_tv_a.getTextColors().getDefaultColor() != ContextCompat.getColor(mContext, R.color.red)) {
                                listen_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                            }
                            if ((listen_tv_b.getTextColors().getDefaultColor() != ContextCompat.getColor(mContext, R.color.green)) && listen_tv_b.getTextColors().getDefaultColor() != ContextCompat.getColor(mContext, R.color.red)) {
                                listen_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                            }
                            if ((listen_tv_c.getTextColors().getDefaultColor() != ContextCompat.getColor(mContext, R.color.green)) && listen_tv_c.getTextColors().getDefaultColor() != ContextCompat.getColor(mContext, R.color.red)) {
                                listen_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                            }
                            if ((listen_tv_d.getTextColors().getDefaultColor() != ContextCompat.getColor(mContext, R.color.green)) && listen_tv_d.getTextColors().getDefaultColor() != ContextCompat.getColor(mContext, R.color.red)) {
                                listen_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                            }

                            daan.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                            jiexi_text.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                        } else {
                            all4.setBackgroundResource(R.color.colorGray2);
                            listen_tv_title_content.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
                            listen_tv_title_ques.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                            if ((listen_tv_a.getTextColors().getDefaultColor() != ContextCompat.getColor(mContext, R.color.green)) && listen_tv_a.getTextColors().getDefaultColor() != ContextCompat.getColor(mContext, R.color.red)) {
                                listen_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
                            }
                            if ((listen_tv_b.getTextColors().getDefaultColor() != ContextCompat.getColor(mContext, R.color.green)) && listen_tv_b.getTextColors().getDefaultColor() != ContextCompat.getColor(mContext, R.color.red)) {
                                listen_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
                            }
                            if ((listen_tv_c.getTextColors().getDefaultColor() != ContextCompat.getColor(mContext, R.color.green)) && listen_tv_c.getTextColors().getDefaultColor() != ContextCompat.getColor(mContext, R.color.red)) {
                                listen_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
                            }
                            if ((listen_tv_d.getTextColors().getDefaultColor() != ContextCompat.getColor(mContext, R.color.green)) && listen_tv_d.getTextColors().getDefaultColor() != ContextCompat.getColor(mContext, R.color.red)) {
                                listen_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
                            }

                            daan.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                            daan.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                            jiexi_text.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                        }
                    }


                }
            };
            // Registered only when list is non-null. It is removed in onDestroyView.
            localBroadcastManager.registerReceiver(br, intentFilter);
        }

    }


    /**
     * xUtils calls this for any of the four rows. It first marks the right option green whatever
     * was picked, then reads the preferences, then handles the picked row and broadcasts the
     * outcome.
     */
    @Event(value = {R.id.listen_a, R.id.listen_b, R.id.listen_c, R.id.listen_d}, type = View.OnClickListener.class)
    private void click(View v) {

        //点一次后整个点击失效
        if (!isClick) {
            if (right.equals("A")) {
                listen_image_a.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (right.equals("B")) {
                listen_image_b.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (right.equals("C")) {
                listen_image_c.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (right.equals("D")) {
                listen_image_d.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            }
            // The intent goes out through LocalBroadcastManager in each case below, so one click
            // sends exactly one "listenActivity" broadcast.
            Intent intent = new Intent("listenActivity");
            SharedPreferences share = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
            // The contains guards keep a missing key from overwriting the current field value.
            if (share.contains("tiaozhuan")) {
                tiaozhuan = share.getBoolean("tiaozhuan", true);
            }
            if (share.contains("jiexi")) {
                jiexi = share.getBoolean("jiexi", false);
            }

            switch (v.getId()) {
                case R.id.listen_a:
                    // A gray background marks the row the user picked, whether it was right or
                    // wrong.
                    listen_a.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));


                    // Wrong pick: mark it red, add to zuocuo, remove from zuodui and add to error.
                    // Each dataBase_ call checks and refreshes its own cache.
                    if (!right.equals("A")) {

                        listen_image_a.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        listen_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        dataBase_zuocuo(true, list.get(index).getId());
                        dataBase_zuodui(false, list.get(index).getId());
                        dataBase_error(true, list.get(index).getId());
                        isTrue = false;
                        if (jiexi) {
                            jiexi_hide.setVisibility(View.VISIBLE);

                        }
                    } else {

                        // Right pick: remove from zuocuo and add to zuodui; the error row is
                        // removed only when yichu_cuoti is on.
                        dataBase_zuocuo(false, list.get(index).getId());
                        dataBase_zuodui(true, list.get(index).getId());
                        if (yichu_cuoti) {
                            dataBase_error(false, list.get(index).getId());
                        }
                        isTrue = true;
                    }
                    // The receiver of "listenActivity" gets the outcome and the tiaozhuan setting
                    // for this answer.
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                // Same steps as option A, applied to B; only the position of the isTrue assignment
                // differs.
                case R.id.listen_b:
                    listen_b.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));

                    if (!right.equals("B")) {

                        listen_image_b.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        listen_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        isTrue = false;
                        dataBase_zuocuo(true, list.get(index).getId());
                        dataBase_zuodui(false, list.get(index).getId());
                        dataBase_error(true, list.get(index).getId());

                        if (jiexi) {
                            jiexi_hide.setVisibility(View.VISIBLE);

                        }
                    } else {
                        dataBase_zuocuo(false, list.get(index).getId());
                        dataBase_zuodui(true, list.get(index).getId());
                        if (yichu_cuoti) {
                            dataBase_error(false, list.get(index).getId());
                        }
                        isTrue = true;
                    }
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                // Same steps as option A, applied to C; here the red text is set after the
                // database calls.
                case R.id.listen_c:
                    listen_c.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));

                    if (!right.equals("C")) {
                        listen_image_c.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        dataBase_zuocuo(true, list.get(index).getId());
                        dataBase_zuodui(false, list.get(index).getId());
                        dataBase_error(true, list.get(index).getId());
                        listen_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        isTrue = false;
                        if (jiexi) {
                            jiexi_hide.setVisibility(View.VISIBLE);

                        }

                    } else {
                        dataBase_zuocuo(false, list.get(index).getId());
                        dataBase_zuodui(true, list.get(index).getId());
                        if (yichu_cuoti) {
                            dataBase_error(false, list.get(index).getId());
                        }
                        isTrue = true;
                    }
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                // Same steps as option A, applied to D.
                case R.id.listen_d:
                    listen_d.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));

                    if (!right.equals("D")) {
                        listen_image_d.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        dataBase_zuocuo(true, list.get(index).getId());
                        dataBase_zuodui(false, list.get(index).getId());
                        dataBase_error(true, list.get(index).getId());
                        listen_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        isTrue = false;
                        if (jiexi) {
                            jiexi_hide.setVisibility(View.VISIBLE);

                        }
                    } else {
                        dataBase_zuocuo(false, list.get(index).getId());
                        dataBase_zuodui(true, list.get(index).getId());
                        if (yichu_cuoti) {
                            dataBase_error(false, list.get(index).getId());
                        }
                        isTrue = true;
                    }
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
            }

            // Set only after the switch, so a question takes one answer per view; later clicks
            // fall through the outer check.
            isClick = true;
        }
    }


    /**
     * isShoucang true inserts the question into the zuocuo table and false deletes it, each only
     * when the cached list says it is needed. For example, with id 12 and cet "4" already cached,
     * true inserts nothing and false deletes that row. When zhenti is set, nothing happens.
     */
    private void dataBase_zuocuo(boolean isShoucang, int id) {
        boolean isHave = false;
        if (zhenti == null) {
            // A row matches only when both id and cet agree; the scan does not stop early, and
            // duplicates still just set isHave.
            for (int i = 0; i < zuocuoDaos.size(); i++) {
                if (zuocuoDaos.get(i).getId() == id && zuocuoDaos.get(i).getCet().equals(list.get(index).getCet())) {
                    isHave = true;
                }
            }

            if (isShoucang) {
                // Inserting only when no cached row exists keeps the table from getting
                // duplicates. The cached list is re-read after the write.
                if (!isHave) {
                    MyDataBase.getSingle().add_error("zuocuo", list.get(index).getCet(), id);
                }

            } else {
                if (isHave) {
                    MyDataBase.getSingle().delete_error("zuocuo", list.get(index).getCet(), id);
                }
            }
            // The re-query runs even when no write happened, so the cache always reflects the
            // table for this cet.
            zuocuoDaos = MyDataBase.getSingle().search_error_save("zuocuo", list.get(index).getCet());
        }
    }

    /**
     * Same check, write and refresh pattern as dataBase_zuocuo, applied to the zuodui table with
     * rows held as ShoucangDao.
     */
    private void dataBase_zuodui(boolean isShoucang, int id) {
        boolean isHave = false;
        if (zhenti == null) {
            for (int i = 0; i < zuoduiDaos.size(); i++) {
                if (zuoduiDaos.get(i).getId() == id && zuoduiDaos.get(i).getCet().equals(list.get(index).getCet())) {
                    isHave = true;
                }
            }
            // true adds a missing row and false removes an existing one; a row already in the
            // desired state causes no write.
            if (isShoucang) {
                if (!isHave) {
                    MyDataBase.getSingle().add_error("zuodui", list.get(index).getCet(), id);
                }
            } else {
                if (isHave) {
                    MyDataBase.getSingle().delete_error("zuodui", list.get(index).getCet(), id);
                }
            }
            zuoduiDaos = MyDataBase.getSingle().search_error_save("zuodui", list.get(index).getCet());
        }
    }

    /**
     * Same pattern for the error table: isError true adds the question if absent, and false
     * removes it if present.
     */
    private void dataBase_error(boolean isError, int id) {
        boolean isHave = false;
        if (zhenti == null) {
            for (int i = 0; i < errorDaos.size(); i++) {
                if (errorDaos.get(i).getId() == id && errorDaos.get(i).getCet().equals(list.get(index).getCet())) {
                    isHave = true;
                }
            }
            if (isError) {
                if (!isHave) {
                    MyDataBase.getSingle().add_error("error", list.get(index).getCet(), id);
                }
            } else {
                if (isHave) {
                    MyDataBase.getSingle().delete_error("error", list.get(index).getCet(), id);
                }
            }
            // The refreshed list is what the next call on this instance checks against.
            errorDaos = MyDataBase.getSingle().search_error_save("error", list.get(index).getCet());
        }
    }

    /**
     * The receiver was built in onViewCreated around this view's widgets, so it is unregistered
     * together with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver goes with the view it updates; a rebuilt view registers its own.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br);
    }

    /**
     * Unregisters the same receiver again when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {

        super.onDetach();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br);
    }
}
