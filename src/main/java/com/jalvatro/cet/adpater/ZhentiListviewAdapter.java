/*
 * Feeds a ListView with one row per past paper for a chosen CET level. Each row shows a fixed
 * date, the paper title from string resources, and an optional count string from people_do
 * followed by a fixed suffix. The constructor builds the date and title lists in matching order,
 * so position n pairs the nth date with the nth title, and it keeps the caller's count list as
 * given. getView reuses rows through a ViewHolder in the tag and rebinds all three texts on every
 * call.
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

public class ZhentiListviewAdapter extends BaseAdapter {

    /**
     * Used to read titles in the constructor and to inflate rows in getView.
     */
    private Context context;
    /**
     * Titles in display order, 18 after construction.
     */
    private List<String> list;
    /**
     * Stored level. Only the constructor acts on the argument.
     */
    private int cet;

    /**
     * Dates by position, running parallel to list.
     */
    private List<String> date;
    /**
     * The caller's list is held by reference, so entries changed in it later appear the next time
     * a row is bound.
     */
    private List<String> people_do;


    /**
     * cet 4 selects the cet4 strings, and any other value selects the cet6 strings. people_do may
     * be null, shorter than the list or hold nulls; rows without a count get no count text.
     */
    public ZhentiListviewAdapter(int cet, List<String> people_do,Context context) {
        this.cet = cet;
        this.context = context;
        this.list = new ArrayList<>();
        this.date = new ArrayList<>();
        this.people_do = people_do;

        // 18 dates in six groups of three, one per title added below. list and date must stay the
        // same length because getView indexes both with the same position.
        date.add("2017-03-17");
        date.add("2017-03-17");
        date.add("2017-03-17");
        date.add("2016-08-11");
        date.add("2016-08-11");
        date.add("2016-08-11");
        date.add("2016-02-27");
        date.add("2016-02-27");
        date.add("2016-02-27");
        date.add("2015-07-16");
        date.add("2015-07-16");
        date.add("2015-07-16");
        date.add("2015-03-07");
        date.add("2015-03-07");
        date.add("2015-03-07");
        date.add("2014-08-23");
        date.add("2014-08-23");
        date.add("2014-08-23");

        if(cet==4) {
            list.add(context.getString(R.string.cet4_2016_12_01));
            list.add(context.getString(R.string.cet4_2016_12_02));
            list.add(context.getString(R.string.cet4_2016_12_03));
            list.add(context.getString(R.string.cet4_2016_06_01));
            list.add(context.getString(R.string.cet4_2016_06_02));
            list.add(context.getString(R.string.cet4_2016_06_03));
            list.add(context.getString(R.string.cet4_2015_12_01));
            list.add(context.getString(R.string.cet4_2015_12_02));
            list.add(context.getString(R.string.cet4_2015_12_03));
            list.add(context.getString(R.string.cet4_2015_06_01));
            list.add(context.getString(R.string.cet4_2015_06_02));
            list.add(context.getString(R.string.cet4_2015_06_03));
            list.add(context.getString(R.string.cet4_2014_12_01));
            list.add(context.getString(R.string.cet4_2014_12_02));
            list.add(context.getString(R.string.cet4_2014_12_03));
            list.add(context.getString(R.string.cet4_2014_06_01));
            list.add(context.getString(R.string.cet4_2014_06_02));
            list.add(context.getString(R.string.cet4_2014_06_03));
        } else {
            list.add(context.getString(R.string.cet6_2016_12_01));
            list.add(context.getString(R.string.cet6_2016_12_02));
            list.add(context.getString(R.string.cet6_2016_12_03));
            list.add(context.getString(R.string.cet6_2016_06_01));
            list.add(context.getString(R.string.cet6_2016_06_02));
            list.add(context.getString(R.string.cet6_2016_06_03));
            list.add(context.getString(R.string.cet6_2015_12_01));
            list.add(context.getString(R.string.cet6_2015_12_02));
            list.add(context.getString(R.string.cet6_2015_12_03));
            list.add(context.getString(R.string.cet6_2015_06_01));
            list.add(context.getString(R.string.cet6_2015_06_02));
            list.add(context.getString(R.string.cet6_2015_06_03));
            list.add(context.getString(R.string.cet6_2014_12_01));
            list.add(context.getString(R.string.cet6_2014_12_02));
            list.add(context.getString(R.string.cet6_2014_12_03));
            list.add(context.getString(R.string.cet6_2014_06_01));
            list.add(context.getString(R.string.cet6_2014_06_02));
            list.add(context.getString(R.string.cet6_2014_06_03));
        }
    }

    @Override
    public int getCount() {
        // The count comes from list, so date needs at least as many entries or date.get throws for
        // the extra rows.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the boxed position, not the title.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The three TextViews are inflated and cached only when there is no row to recycle. The
        // null parent means the layout's root layout parameters are not resolved against the
        // ListView.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.zhentilistviewitem,null);
            viewHolder = new ViewHolder();
            viewHolder.date = convertView.findViewById(R.id.date);
            viewHolder.zhentititle = convertView.findViewById(R.id.zhentititle);
            viewHolder.people_do = convertView.findViewById(R.id.people_do);
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Date and title are set on every bind, so a recycled row shows this position's values.
        viewHolder.date.setText(date.get(position));
        viewHolder.zhentititle.setText(list.get(position));
        // A position without a count (no entry, or null where its request failed) gets no count
        // text, so a recycled row does not keep another paper's count.
        if(people_do!=null&&people_do.size()>position&&people_do.get(position)!=null) {
            // The count string is shown exactly as given, followed by the fixed suffix, so the
            // caller decides how the number is formatted.
            viewHolder.people_do.setText(people_do.get(position)+"人做过");
        } else {
            viewHolder.people_do.setText("");
        }
        return convertView;
    }

    /**
     * Caches the row's three TextViews so that recycling avoids repeated lookups.
     */
    class ViewHolder {
        TextView date;
        TextView zhentititle;
        TextView people_do;
    }


}
