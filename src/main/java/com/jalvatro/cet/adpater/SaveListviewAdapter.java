/*
 * Lists collection categories with their question counts, one row per category. The constructor
 * fills three parallel lists of label, count and icon from model and the four counts passed in.
 * getView reads all three lists at the row's position.
 */
package com.jalvatro.cet.adpater;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatro.cet.R;

import java.util.ArrayList;
import java.util.List;

public class SaveListviewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Row labels, which also set the row count. list_count and list_image hold one entry per label
     * at the same positions.
     */
    private List<String> list=new ArrayList<>();
    private List<Integer> list_image;
    private List<Integer> list_count;
    private int model;
    /**
     * With model 1 there are five rows: the total, then short news, short talk, long talk and
     * passage. For example, counts 2, 1, 3 and 4 give a total of 10. Any other model gives four
     * rows: the total of all four arguments, then short_news, long_talk and artic, so short_talk
     * appears only in that total.
     */
    public SaveListviewAdapter(int model, int short_talk, int short_news, int long_talk,
                               int artic,Context context){
        this.model=model;
        list_count=new ArrayList<>();
        list_image=new ArrayList<>();
        this.context=context;
        if(model==1){
            list.add("全部收藏");
            list.add("短新闻");
            list.add("短对话");
            list.add("长对话");
            list.add("短文理解");

            list_count.add(short_news+short_talk+long_talk+artic);
            list_count.add(short_news);
            list_count.add(short_talk);
            list_count.add(long_talk);
            list_count.add(artic);

            list_image.add(R.drawable.fav_all);
            list_image.add(R.drawable.n01);
            list_image.add(R.drawable.n02);
            list_image.add(R.drawable.n03);
            list_image.add(R.drawable.n04);
        }else {
            list.add("全部收藏");
            list.add("选词填空");
            list.add("信息匹配");
            list.add("仔细阅读");

            list_count.add(short_news+short_talk+long_talk+artic);
            list_count.add(short_news);
            list_count.add(long_talk);
            list_count.add(artic);

            list_image.add(R.drawable.fav_all);
            list_image.add(R.drawable.n01);
            list_image.add(R.drawable.n02);
            list_image.add(R.drawable.n03);
        }
    }

    @Override
    public int getCount() {
        // Either 5 or 4, depending on the model given to the constructor.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A fresh row caches its views in the tag, and a recycled row takes them back from it.
        if(view==null){
            view= LayoutInflater.from(context).inflate(R.layout.cuoti_shoucang_item,null);
            holder=new ViewHolder();
            holder.type_item=(TextView)view.findViewById(R.id.type_item);
            holder.count_item=(TextView)view.findViewById(R.id.count_item);
            holder.image_item=(ImageView)view.findViewById(R.id.image_item);
            holder.image_all=(ImageView)view.findViewById(R.id.image_all);
            view.setTag(holder);
        }else {
            holder=(ViewHolder)view.getTag();
        }

        holder.type_item.setText(list.get(position));
        // The count is shown with the 题 suffix, so 3 becomes "3题".
        holder.count_item.setText(String.valueOf(list_count.get(position))+"题");

        // Row 0 sets its icon as the background; the other rows set it as the image content. Each
        // clears the other, which a recycled row may still hold.
        if(position==0){
            holder.image_item.setBackgroundResource(list_image.get(position));
            holder.image_item.setImageDrawable(null);
        }else {
            holder.image_item.setImageDrawable(ContextCompat.getDrawable(context,list_image.get(position)));
            holder.image_item.setBackgroundResource(0);
        }

        return view;
    }

    /**
     * image_all is looked up when a row is inflated, but getView never sets it.
     */
    class ViewHolder{
        TextView type_item;
        ImageView image_all;
        TextView count_item;
        ImageView image_item;
    }
}
