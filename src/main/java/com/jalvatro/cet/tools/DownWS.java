/*
 * Fetches one or more URLs on a background thread, parses each reply as XML and hands the list of
 * extracted strings to a callback on the main thread. doInBackground opens each URL in turn with
 * the optional timeout, and picks parseXML for GetUsingCnt URLs and parseXML2 otherwise. Both
 * return the value of the root element's first child node, or an "error" string when parser setup
 * or parsing fails, while a failed connection leaves null. The callback must be registered with
 * FreedomLoadTask before execute.
 */
package com.jalvatro.cet.tools;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DownWS extends AsyncTask<String, Void, List<String>> {
    /**
     * Set by FreedomLoadTask and read in onPostExecute.
     */
    private FreedomCallback dataCallback;

    private int timeOut = -1;//超时时间,默认无超时

    //构造函数,设置超时时间
    public DownWS(int timeOut) {
        // Milliseconds, applied to both connect and read; -1 leaves the connection defaults.
        this.timeOut = timeOut;
    }

    //自主回调函数
    public void FreedomLoadTask(FreedomCallback mUorFCallback) {
        dataCallback = mUorFCallback;
    }

    //子线程下载网络数据
    @Override
    protected List<String> doInBackground(String... params) {
        // A URL that throws gives null in its place, so the result holds one entry per input, in
        // the same order.
        List<String> data = new ArrayList<>();
        for (int i = 0; i < params.length; i++) {
            String value = null;
            try {
                // A malformed URL or failed connection throws into the catch below, leaving null
                // at this index.
                URL url = new URL(params[i]);
                URLConnection urlC = url.openConnection();
                if (timeOut != -1) {
                    urlC.setReadTimeout(timeOut);
                    urlC.setConnectTimeout(timeOut);
                }
                // The stream is closed even when parsing throws.
                try (InputStream is = urlC.getInputStream()) {
                    // A URL containing GetUsingCnt anywhere gets the count wrapper stripped.
                    if (params[i].contains("GetUsingCnt")) {
                        value = parseXML(is);
                    } else {
                        value = parseXML2(is);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            data.add(value);
        }
        return data;
    }

    @Override
    protected void onPostExecute(List<String> result) {//网络下载完成，把数据交给主线程
        // doInBackground always returns a list, so the tag is "ready" even when every URL failed
        // (each failed URL is a null entry).
        // dataCallback must be set before execute(), or this throws.
        if (result == null) {
            dataCallback.dataLoaded(null, "fail");
        } else {
            dataCallback.dataLoaded(result, "ready");
        }
    }

    /*
     * 解析xml文件，提取需要的数据
     * */
    private String parseXML(InputStream inputStream) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Documents declaring a DOCTYPE then fail to parse and give "error3"; if the parser
            // lacks the feature, parsing goes on without it.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // parser does not support this feature
        }
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return "error2";
        }
        Document doc;
        try {
            doc = builder.parse(inputStream);
        } catch (SAXException e) {
            e.printStackTrace();
            return "error3";
        } catch (IOException e) {
            e.printStackTrace();
            return "error4";
        }
        Element rootElement = doc.getDocumentElement();
        // Only the root's first child is read; a root with no children gives a null item and a
        // NullPointerException, which doInBackground catches as a null entry.
        Node item = rootElement.getChildNodes().item(0);
        // Example: a text node [{"CNT":"42"}] becomes 42. If the first child is an element,
        // getNodeValue is null and the replace throws, which ends as a null entry.
        return item.getNodeValue().replace("[{\"CNT\":\"", "").replace("\"}]", "");
    }

    /*
     * 解析xml文件，提取需要的数据
     * */
    private String parseXML2(InputStream inputStream) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // parser does not support this feature
        }
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return "error2";
        }
        Document doc;
        try {
            doc = builder.parse(inputStream);
        } catch (SAXException e) {
            e.printStackTrace();
            return "error3";
        } catch (IOException e) {
            e.printStackTrace();
            return "error4";
        }
        Element rootElement = doc.getDocumentElement();
        Node item = rootElement.getChildNodes().item(0);
        // Returns the first child's value unchanged; null when that child is an element rather
        // than text.
        return item.getNodeValue();
    }

    //自主回调接口
    public interface FreedomCallback {
        /**
         * tag is "ready" with the per-URL list, or "fail" with null.
         */
        void dataLoaded(List<String> data, String tag);
    }
}
