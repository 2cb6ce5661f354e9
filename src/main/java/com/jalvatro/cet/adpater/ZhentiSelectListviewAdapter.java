package com.jalvatro.cet.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvatro.cet.R;

import java.util.ArrayList;
import java.util.List;

public class ZhentiSelectListviewAdapter extends BaseAdapter {
    private Context context;
    private List<String> list = new ArrayList<>();
    /**
     * date must be non-null. Entries are added in display order, and callers map a position to its
     * section by this order. cet 4 with "2016_6" in date leads with 短新闻, giving 8 entries in all.
     * cet 6 adds 短对话 unless date contains "2016_6" or "2016_12". A date containing "2016_12"
     * drops 长对话 and 短文理解.
     */
    public ZhentiSelectListviewAdapter(int cet, String date, Context context) {
        this.context=context;
        // 判断date包含的是否是2016年

        if (cet == 4 && date.contains("2016_6")) {
            list.add("短新闻");
        } else if (cet == 6 && !date.contains("2016_6") && !date.contains("2016_12")){
            list.add("短对话");
        }
        if (!date.contains("2016_12")) {
            list.add("长对话");
            list.add("短文理解");
        }

        list.add("选词填空");
        list.add("信息匹配");
        list.add("仔细阅读");
        list.add("翻译");
        list.add("写作");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the section text.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listviewitem_tiku, null);
            viewHolder = new ViewHolder();
            viewHolder.tiku_item = (TextView) convertView.findViewById(R.id.tiku_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tiku_item.setText(list.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView tiku_item;
    }
}
