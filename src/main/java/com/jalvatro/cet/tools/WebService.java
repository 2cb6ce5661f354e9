/*
 * Builds request URLs for an exam web service and runs them through DownWS with a 3000 ms timeout.
 * add sends VolUsedCollotion requests and discards the replies, while select sends GetUsingCnt
 * requests and forwards the parsed counts to the registered WebServiceCallback.
 */
package com.jalvatro.cet.tools;

import java.util.List;

public class WebService {
    /**
     * Optional; when unset, select's results are dropped.
     */
    private WebServiceCallback dataCallback;
    private int timeOut = -1;//超时时间,默认无超时
    private String httpHead = "http://api.quizservice.example/EnglishExamWS.asmx";

    //构造函数,设置超时时间
    public WebService(int timeOut) {
        this.timeOut = timeOut;
    }

    //自主回调函数
    public void FreedomLoadTask(WebServiceCallback mUorFCallback) {
        dataCallback = mUorFCallback;
    }

    //获取addurl
    private String[] getAddUrl(int type, String[] id) {
        // One URL per id, in order; e.g. type 1 and id "A3" give httpHead +
        // "/VolUsedCollotion?sExamType=1&sVolID=A3", with ids inserted as they are.
        String[] result = new String[id.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = httpHead + "/VolUsedCollotion?sExamType=" + type + "&sVolID="+id[i];
        }
        return result;
    }

    //获取select url
    private String[] getSelectUrl(int type, String[] id) {
        String[] result = new String[id.length];
        for (int i = 0; i < result.length; i++) {
            // The GetUsingCnt path makes DownWS strip the count wrapper from each reply.
            result[i] = httpHead + "/GetUsingCnt?sExamType=" + type + "&sVolID="+id[i];
        }
        return result;
    }

    //添加数据
    public void add(int type, String[] id) {
        DownWS urldata = new DownWS(3000);
        // An empty callback is still registered, since DownWS calls it once the requests finish.
        urldata.FreedomLoadTask(new DownWS.FreedomCallback() {
            @Override
            public void dataLoaded(List<String> data, String tag) {
            }
        });
        urldata.execute(getAddUrl(type, id));
    }

    //查询数据
    public void select(int type, String[] id) {
        // The list passed on holds one entry per id, in order: null where the request failed,
        // and an "error" string instead of a count where the reply did not parse.
        DownWS urldata = new DownWS(3000);
        urldata.FreedomLoadTask(new DownWS.FreedomCallback() {
            @Override
            public void dataLoaded(List<String> data, String tag) {
                if (tag.equals("ready") && dataCallback != null && data != null) {
                    dataCallback.dataLoaded(data);
                }
            }
        });
        urldata.execute(getSelectUrl(type, id));
    }

    //自主回调接口
    public interface WebServiceCallback {
        void dataLoaded(List<String> data);
    }
}
