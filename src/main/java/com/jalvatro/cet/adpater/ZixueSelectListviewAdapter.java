/*
 * Supplies the section names offered for one paper. The constructor fills a fixed list once from
 * model, choice and data_item, and getView shows each name in a recycled row, built the same way
 * as the paper list's rows.
 */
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

public class ZixueSelectListviewAdapter extends BaseAdapter {
    private List<String> date;
    private List<String> people_do;
    private List<String>list= new ArrayList<>();
    private Context context;

    public ZixueSelectListviewAdapter(int choice,int model,String data_item,Context context) {
        this.context=context;
        // model 1 gives two or three rows, and any other model gives the three fixed rows in the
        // else branch.
        if(model==1){
            // The extra first row appears only when choice is 4 or 6 and data_item contains 2016.
            // For example, choice 6 gives 短对话, 长对话, 短文理解. data_item is read only when choice is 4
            // or 6, so a null value throws NullPointerException only in those cases.
            if(choice==4&&data_item.contains("2016")){
                list.add("短新闻");
            } else if(choice==6&&data_item.contains("2016")){
                list.add("短对话");
            }
            list.add("长对话");
            list.add("短文理解");

        }else{
            list.add("选词填空");
            list.add("信息匹配");
            list.add("仔细阅读");
        }
    }



    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.listviewitem_tiku,null);
            holder=new ViewHolder();
            holder.tiku_item=(TextView) convertView.findViewById(R.id.tiku_item);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }

        // The name is set on every call, so recycled rows show the text for the current position.
        holder.tiku_item.setText(list.get(position));

        return convertView;

    }

    class ViewHolder{
        TextView tiku_item;
    }
}
