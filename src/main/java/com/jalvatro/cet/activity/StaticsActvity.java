/*
 * Shows answer statistics for one exam level and one practice mode as a pie chart, with count and
 * percentage labels beside it. onCreate reads the cet and model extras. init then picks the
 * listening or reading sources by model and loads three lists from MyDataBase: correct records,
 * wrong records and all questions. From these it derives the three counts that initChart and
 * setData draw. The clear button asks for confirmation, deletes the saved records for the current
 * cet and model, and calls init again so the chart and labels are rebuilt.
 */
package com.jalvatro.cet.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ListenDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.dbdao.ShoucangDao;
import com.jalvatro.cet.tools.ActivityUtils;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tongjilayout)
public class StaticsActvity extends BaseActivity {
    @ViewInject(R.id.piechart)
    private PieChart mPieChart;
    /**
     * cet is the exam level, passed to every query as a string; model selects listening when it is
     * 1 and reading for any other value.
     */
    private int cet,model;
    private List<ErrorDao>zuocuoDaos;
    private List<ShoucangDao>zuoduiDaos;
    private List<ListenDao>listenDaos;
    private List<ReadDao>readDaos;
    /**
     * weizuo is derived as total minus dui minus cuo, so it goes negative if the two record lists
     * together hold more entries than the question list.
     */
    private int dui,cuo,weizuo,total;
    private String title;
    @ViewInject(R.id.dadui_num)
    private TextView dadui_num;

    @ViewInject(R.id.dacuo_num)
    private TextView dacuo_num;

    @ViewInject(R.id.weizuo_num)
    private TextView weizuo_num;

    @ViewInject(R.id.dadui_percent)
    private TextView dadui_percent;

    @ViewInject(R.id.dacuo_percent)
    private TextView dacuo_percent;

    @ViewInject(R.id.weizuo_percent)
    private TextView weizuo_percent;

    @ViewInject(R.id.tongji_title)
    private TextView tongji_title;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before init, because it fills the @ViewInject views and binds the
        // @Event click handler that init and click use.
        x.view().inject(this);
       // 沉浸式状态栏兼容
        ActivityUtils.initTranslucentStatus(this);
        // Missing extras fall back to level 4 and the listening mode.
        cet=getIntent().getIntExtra("cet",4);
        model=getIntent().getIntExtra("model",1);
        init();
    }
    /**
     * Reads fresh lists on every call, so rerunning it after a clear refreshes both the chart and
     * the labels. The two branches differ only in their keys: zuocuo and zuodui with tingli for
     * listening, and zuocuo_read and zuodui_read with yuedu for reading.
     */
    private void init(){
        if(model==1){
            tongji_title.setText("听力统计");
            if(cet==4){
                title="四级听力";
            }else
                title="六级听力";
            zuocuoDaos= MyDataBase.getSingle().search_error_save("zuocuo",Integer.toString(cet));
            zuoduiDaos= MyDataBase.getSingle().search_error_save("zuodui",Integer.toString(cet));
            listenDaos=MyDataBase.getSingle().search("tingli",Integer.toString(cet),null,null,null);
            total=listenDaos.size();
            cuo=zuocuoDaos.size();
            dui=zuoduiDaos.size();
            // Example: 10 questions with 3 correct and 2 wrong records give weizuo 5.
            weizuo=total-dui-cuo;
        }else
        {
            tongji_title.setText("阅读统计");
            if (cet == 4) {
                title = "四级阅读";
            } else
                title = "六级阅读";
            zuocuoDaos= MyDataBase.getSingle().search_error_save("zuocuo_read",Integer.toString(cet));
            zuoduiDaos= MyDataBase.getSingle().search_error_save("zuodui_read",Integer.toString(cet));
            readDaos=MyDataBase.getSingle().search("yuedu",Integer.toString(cet),null,null,null);
            total=readDaos.size();
            cuo=zuocuoDaos.size();
            dui=zuoduiDaos.size();
            weizuo=total-dui-cuo;
        }
        // initChart must run after the counts are set, because it builds its slices from weizuo,
        // dui and cuo.
        initChart();
        DecimalFormat df=new DecimalFormat("######0.00");
        weizuo_num.setText(""+weizuo);
        dadui_num.setText(""+dui);
        dacuo_num.setText(""+cuo);
        // Multiplying by 100.0 makes the division floating point, so integer truncation cannot
        // zero a share and a zero total does not throw. With 5, 3 and 2 out of 10, the labels read
        // 50.00%, 30.00% and 20.00%.
        weizuo_percent.setText(df.format(weizuo*100.0/total)+"%");
        dadui_percent.setText(df.format(dui*100.0/total)+"%");
        dacuo_percent.setText(df.format(cuo*100.0/total)+"%");
    }
    private void initChart(){
        mPieChart.getDescription().setEnabled(false);
        mPieChart.setExtraOffsets(5,10,5,5);
        mPieChart.setDragDecelerationFrictionCoef(0.95f);
        mPieChart.setCenterTextSize(18);
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setHoleColor(Color.WHITE);
        // A zero hole radius together with a zero transparent circle radius makes the chart render
        // as a full pie rather than a ring.
        mPieChart.setHoleRadius(0);
        mPieChart.setTransparentCircleColor(Color.WHITE);
        mPieChart.setTransparentCircleAlpha(110);
        mPieChart.setHoleRadius(0);
        mPieChart.setTransparentCircleRadius(0);
        mPieChart.setDrawCenterText(true);

        mPieChart.setRotationAngle(0);
    // enable rotation of the chart by touch
        mPieChart.setRotationEnabled(true);
        mPieChart.setHighlightPerTapEnabled(true);
        // With percent values on, each slice shows its share of the sum of the three entries,
        // which PercentFormatter prints with a percent sign.
        mPieChart.setUsePercentValues(true);
        mPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });
        ArrayList<PieEntry>entries=new ArrayList<PieEntry>();
        // Entry order fixes the colors assigned in setData: unanswered is gray, correct is green
        // and wrong is red. Reordering one list without the other mismatches them.
        entries.add(new PieEntry(weizuo,""));
        entries.add(new PieEntry(dui,""));
        entries.add(new PieEntry(cuo,""));
        setData(entries);
        mPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = mPieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        // The legend is configured and then disabled, so no legend is drawn.
        l.setEnabled(false);
        // entry label styling
        mPieChart.setEntryLabelColor(Color.WHITE);
        mPieChart.setEntryLabelTextSize(12f);

    }

    private void setData(ArrayList<PieEntry>entries){
        PieDataSet dataSet=new PieDataSet(entries,"四六级");
        dataSet.setSliceSpace(0);
        dataSet.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<Integer>();


        colors.add(Color.rgb(192,192,192));
        colors.add(Color.rgb(34,139,34));
        colors.add(Color.rgb(255,0,0));


        // The data set applies the colors by entry index, so the three colors map one to one onto
        // the three entries.
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        mPieChart.setData(data);
        // undo all highlights
        mPieChart.highlightValues(null);
        mPieChart.invalidate();
    }
    private SpannableString generateCenterSpannableText() {

    return new SpannableString(title);
    }
    @Event(type = View.OnClickListener.class,value = {R.id.tongji_clear,R.id.image_back})
    private void click(View view) {
        switch (view.getId()) {

            case R.id.tongji_clear:
                clear();
                break;
            case R.id.image_back:
                finish();
                break;
        }
    }
    /**
     * The positive button only dismisses the dialog, while the negative button performs the
     * deletion and the refresh.
     */
    private void clear() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("小提示");
        builder.setMessage("真的要清空吗？");
        // Because the dialog cannot be cancelled, back press and outside touches do not dismiss
        // it; one of the two buttons must be chosen.
        builder.setCancelable(false);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                if(model==1){
                    // Only the correct and wrong record lists for this cet and mode are deleted;
                    // the question source is untouched. If both lists end up empty, the rerun of
                    // init counts every question as weizuo.
                    MyDataBase.getSingle().delete_error("zuodui",Integer.toString(cet),0);
                    MyDataBase.getSingle().delete_error("zuocuo",Integer.toString(cet),0);
                }else
                {
                    MyDataBase.getSingle().delete_error("zuodui_read",Integer.toString(cet),0);
                    MyDataBase.getSingle().delete_error("zuocuo_read",Integer.toString(cet),0);
                }

                init();
            }
        });
        AlertDialog alert11=builder.create();
        alert11.show();
    }
}
