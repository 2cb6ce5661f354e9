/*
 * Drives a side panel that shows the chosen exam level, a countdown to a fixed exam day and the
 * weather for the device's city. onViewCreated fills the countdown, sizes the status-bar strip,
 * starts a Baidu location request and registers a local receiver for the "slide" action. The first
 * fix with a city sets citys and calls get_data, which fetches weather JSON with xUtils and writes
 * the temperature and city name into the views. Level changes flow both ways through cet: the
 * chooser dialog updates the labels and broadcasts "mainactivity", and "slide" broadcasts update
 * cet and the labels here.
 */
package com.jalvatro.cet.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalvatro.cet.R;
import com.jalvatro.cet.modle.weather.Results;
import com.jalvatro.cet.modle.weather.WeatherJsonBean;
import com.jalvatro.cet.modle.weather.Weather_data;
import com.jalvatro.cet.tools.ActivityUtils;
import com.jalvatro.cet.tools.DeviceUtils;
import com.jalvatro.cet.tools.GsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout)
public class SlideFragment extends Fragment {
    /**
     * Current level, 4 or 6, set by the dialog choices and by "slide" broadcasts; it is 0 until
     * one arrives, and with 0 neither dialog choice switches anything.
     */
    private int cet;
    private boolean model;

    @ViewInject(R.id.temp)
    private TextView temp;
    @ViewInject(R.id.city)
    private TextView city;
    @ViewInject(R.id.status)
    private TextView status;
    @ViewInject(R.id.tianshu)
    private TextView tianshu;
    @ViewInject(R.id.slide_tiku)
    private TextView slide_tiku;
    @ViewInject(R.id.kaosheng)
    private TextView kaosheng;
    @ViewInject(R.id.login)
    private BroadcastReceiver br;
    @ViewInject(R.id.model_ig)
    private ImageView model_ig;

    /**
     * Last parsed weather response, replaced on each successful request.
     */
    private WeatherJsonBean weatherJsonBean;
    /**
     * Created in onViewCreated. The listener stops it after the first fix, so each start yields
     * one weather request; onDestroy stops it when no fix has come.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();

    /**
     * URL-encoded city name appended to url; the location listener sets it just before calling
     * get_data.
     */
    private String citys;
    /**
     * Ends with "location=" so the encoded city can be appended directly as the last query value.
     */
    private String url = "http://api.map.baidu.com/telematics/v3/weather?ak=YOUR_BAIDU_AK&output=json&" +
            "mcode=YOUR_BAIDU_MCODE&location=";
    /**
     * Level chooser; reassigned on every tap so the inner listeners dismiss the dialog shown most
     * recently.
     */
    private AlertDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the @ContentView layout and fills the @ViewInject fields here, which
        // must happen before onViewCreated uses them.
        return x.view().inject(this, inflater, container);
    }

    /**
     * xUtils binds this method as the click handler of all five ids listed in the annotation.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.select_cet, R.id.listen_download, R.id.advice, R.id.about, R.id.share})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.select_cet:

                //初始化View
                View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.fmsd_jinshan_dialog, null);
                TextView continue_tv = (TextView) view
                        .findViewById(R.id.continue_tv);
                TextView close_tv = (TextView) view
                        .findViewById(R.id.close_tv);
                // A new dialog per tap; setView with zero spacing lets the custom layout fill it.
                dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.setView(view, 0, 0, 0, 0);
                dialog.show();

                continue_tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 切换到四级
                        if (cet == 4) {
                            ActivityUtils.showToast(getActivity(), "\u5f53\u524d\u4e3a\u56db\u7ea7\u9875\u9762\uff01");
                        } else if (cet == 6) {
                            // Only the 6 to 4 case switches: labels change here, then local
                            // receivers of "mainactivity" get cet=4, and the field is updated
                            // last.
                            Intent intent = new Intent("mainactivity");
                            intent.putExtra("cet", 4);
                            slide_tiku.setText("\u82f1\u8bed\u56db\u7ea7");
                            kaosheng.setText("\u82f1\u8bed\u56db\u7ea7\u8003\u751f");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            ActivityUtils.showToast(getActivity(), "\u5207\u6362\u6210\u529f\uff01");
                            cet = 4;
                        }
                        // Runs after every branch, so the dialog also closes when cet is neither 4
                        // nor 6.
                        dialog.dismiss();
                    }
                });

                close_tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 切换到六级
                        if (cet == 6) {
                            ActivityUtils.showToast(getActivity(), "\u5f53\u524d\u4e3a\u516d\u7ea7\u9875\u9762\uff01");
                        } else if (cet == 4) {
                            // Mirror of the other choice: only a switch from 4 to 6 relabels the
                            // views and broadcasts cet=6.
                            Intent intent = new Intent("mainactivity");
                            intent.putExtra("cet", 6);
                            slide_tiku.setText("\u82f1\u8bed\u516d\u7ea7");
                            kaosheng.setText("\u82f1\u8bed\u516d\u7ea7\u8003\u751f");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            ActivityUtils.showToast(getActivity(), "\u5207\u6362\u6210\u529f\uff01");
                            cet = 6;
                        }
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.listen_download:
                listen_download();
                break;
            case R.id.advice:
                advice();
                break;
            case R.id.about:
                about();
                break;
            case R.id.share:
                share();
                break;
        }
    }


    private void share() {
        // Empty, so the shared text is the fixed message with nothing appended after the colon.
        String urls = "";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        intent.putExtra(Intent.EXTRA_TEXT, "\u8003\u62c9\u56db\u516d\u7ea7\uff0c\u795d\u4f60\u8f7b\u677e\u8fc7\u56db\u516d\u7ea7:" + urls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // createChooser makes the user pick the target app on every share.
        startActivity(Intent.createChooser(intent, "\u9009\u62e9\u5206\u4eab"));
    }

    /**
     * Asynchronous: the request is url plus citys, so citys must be set first. On success it takes
     * the first result and its first weather_data entry, and the temperature is the date text
     * after the last full-width colon minus its final character. Example: "Mon (now：20C)" gives
     * start just past the colon and the substring "20C". With no colon, lastIndexOf returns -1,
     * start is 0 and the whole text minus its last character is shown.
     */
    public void get_data() {

        RequestParams params = new RequestParams(url + citys);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                weatherJsonBean = GsonUtil.GsonToBean(result, WeatherJsonBean.class);
                // Only a non-null bean updates the views; otherwise temp and city keep their
                // previous text.
                if (weatherJsonBean != null) {
                    String date = weatherJsonBean.getResults().get(0).getWeather_data().get(0).getDate();

                    // 取最后一个全角冒号之后、末尾字符之前的部分作为当前温度
                    int start = date.lastIndexOf("\uff1a") + 1;

                    String weather_now = date.substring(start, date.length() - 1);
                    temp.setText(weather_now);
                    city.setText(weatherJsonBean.getResults().get(0).getCurrentCity());

                }
            }

            // Errors, cancellation and completion are ignored, so a failed request leaves the
            // views unchanged.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void about() {
        FeedbackAPI.openFeedbackActivity();  //打开反馈页面

        // The unread count is requested but both callbacks discard the result.
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(int i) {
            }

            @Override
            public void onError(int i, String s) {

            }
        });

        FeedbackAPI.setHistoryTextSize(16);//设置历史反馈记录文本大小

        FeedbackAPI.setBackIcon(R.drawable.fmsd_web_back);//设置返回图标
    }

    private void advice() {
        try {
            // ACTION_VIEW on a market URI for this app's package is handled by whichever store app
            // is installed.
            Uri uri = Uri.parse("market://details?id=" + "com.jalvatro.cet");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            ActivityUtils.showToast(getActivity(), "\u60a8\u6ca1\u6709\u5b89\u88c5\u5e94\u7528\u5e02\u573a\uff01");
        }
    }


    private void listen_download() {
        // Only a toast; nothing is downloaded.
        ActivityUtils.showToast(getActivity(), "\u6682\u4e0d\u652f\u6301\u4e0b\u8f7d\u5230\u672c\u5730\uff01");
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //倒计时日期
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date examDate = format.parse("2017-12-16");
            // 当前日期
            Date date = format.parse(format.format(new Date()));
            long day = (examDate.getTime() - date.getTime()) / (24 * 60 * 60 * 1000);
            // Zero means today is the exam day, which gets its own message.
            if (day == 0) {
                tianshu.setText("\u4eca\u5929\u662f\u8003\u8bd5\u65e5\u671f\uff0c\u795d\u4f60\u987a\u5229\u901a\u8fc7\uff01");
            } else if (day > 0) {
                // 剩余天数. Once the exam date is past, tianshu keeps its (empty) layout text
                // instead of counting below zero.
                tianshu.setText("\u8ddd\u79bb\u8003\u8bd5\u8fd8\u6709\u8fd8\u5269" + day + "\u5929\uff01");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }



        // 定位
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        // 注册监听函数
        mLocationClient.registerLocationListener(myListener);
        // High accuracy with GPS, and address info is required because the listener reads the city
        // from the address.
        LocationClientOption option = new LocationClientOption();


        // 设置定位模式为高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        // 需要地址信息
        option.setIsNeedAddress(true);

        // 使用gps
        option.setOpenGps(true);


        // The strip is sized to the status-bar height so the panel content starts below it; the
        // cast needs the view's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) status.getLayoutParams();
        lp.height = DeviceUtils.getStatusBarHeight(getActivity());
        status.setLayoutParams(lp);
        status.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
        // Alpha 120 of 255 leaves the blue about 47% opaque.
        status.getBackground().setAlpha(120);


        // 设置定位参数
        mLocationClient.setLocOption(option);
        // 发起定位请求
        mLocationClient.start();


        //注册广播
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());  //获取对象
        // Counterpart of the "mainactivity" broadcast: other screens report the level through
        // "slide".
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("slide");

        br = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra yields 0; any value other than 4 or 6 still replaces cet but
                // leaves the labels as they were.
                cet = intent.getIntExtra("cet", 0);
                if (cet == 4) {
                    kaosheng.setText("\u82f1\u8bed\u56db\u7ea7\u8003\u751f");
                    slide_tiku.setText("\u82f1\u8bed\u56db\u7ea7");
                } else if (cet == 6) {
                    kaosheng.setText("\u82f1\u8bed\u516d\u7ea7\u8003\u751f");
                    slide_tiku.setText("\u82f1\u8bed\u516d\u7ea7");
                }

            }
        };




        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // arrive; onDestroy unregisters it.
        broadcastManager.registerReceiver(br, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onViewCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(br);
        // Stops a location request that has had no fix yet.
        mLocationClient.stop();
    }

    /**
     * Receives each location fix from mLocationClient and turns the first one with a city into one
     * weather request.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A fix without a city (failed, or without an address) asks for no weather, and the
            // weather line keeps its layout text.
            if (location.getCity() == null) {
                mLocationClient.stop();
                return;
            }
            try {
                // UTF-8 encoding makes a non-ASCII city name valid in the query string; UTF-8 is
                // always supported by Java, so the catch does not run in practice.
                citys = URLEncoder.encode(location.getCity(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Called only after citys is set; stopping afterwards keeps it to one request per
            // start.
            get_data();
            mLocationClient.stop();
        }
    }
}
