/*
 * Supplies a ListView with one row per past paper for the CET level and task type chosen at
 * construction. The constructor builds every row label up front from string resources, trimming
 * each to two fixed character ranges, and fixes a suffix that getView appends to every label.
 * getView reuses inflated rows through a ViewHolder kept in the view tag. The label list is the
 * adapter's only data source, and it is filled only in the constructor.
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

public class TikuListviewAdapter extends BaseAdapter {

    /**
     * Used both to read the label strings in the constructor and to inflate rows in getView.
     */
    private Context context;
    /**
     * Row labels in display order: position n of the ListView shows element n. Either level leaves
     * exactly 18 entries after construction.
     */
    private List<String> list;
    /**
     * Suffix text appended to every label. It is chosen once, from the model argument.
     */
    private String model;

    private List<String> date;
    private List<String> people_do;


    public TikuListviewAdapter(int cet, int model, Context context) {
        // model 1 picks the first suffix. Any other value, including 0 or a negative number, picks
        // the second.
        if (model == 1) {
            this.model = "翻译";
        } else {
            this.model = "写作";
        }
        this.context = context;
        this.list = new ArrayList<>();
        // cet 4 selects the cet4 resources. Any other value falls through to the cet6 set, so an
        // unexpected level raises no error.
        if (cet == 4) {
            // Each label keeps characters 0 to 9 and 17 to 21 of its resource string and drops the
            // rest. Every string must therefore be at least 22 characters long, or substring
            // throws StringIndexOutOfBoundsException while the adapter is built. For a
            // 30-character string the label is 10 + 5 = 15 characters. The resource is read twice
            // per line, once for each range.
            list.add(context.getString(R.string.cet4_2016_12_01).substring(0, 10) + context.getString(R.string.cet4_2016_12_01).substring(17, 22));
            list.add(context.getString(R.string.cet4_2016_12_02).substring(0, 10) + context.getString(R.string.cet4_2016_12_02).substring(17, 22));
            list.add(context.getString(R.string.cet4_2016_12_03).substring(0, 10) + context.getString(R.string.cet4_2016_12_03).substring(17, 22));
            list.add(context.getString(R.string.cet4_2016_06_01).substring(0, 10) + context.getString(R.string.cet4_2016_06_01).substring(17, 22));
            list.add(context.getString(R.string.cet4_2016_06_02).substring(0, 10) + context.getString(R.string.cet4_2016_06_02).substring(17, 22));
            list.add(context.getString(R.string.cet4_2016_06_03).substring(0, 10) + context.getString(R.string.cet4_2016_06_03).substring(17, 22));
            list.add(context.getString(R.string.cet4_2015_12_01).substring(0, 10) + context.getString(R.string.cet4_2015_12_01).substring(17, 22));
            list.add(context.getString(R.string.cet4_2015_12_02).substring(0, 10) + context.getString(R.string.cet4_2015_12_02).substring(17, 22));
            list.add(context.getString(R.string.cet4_2015_12_03).substring(0, 10) + context.getString(R.string.cet4_2015_12_03).substring(17, 22));
            list.add(context.getString(R.string.cet4_2015_06_01).substring(0, 10) + context.getString(R.string.cet4_2015_06_01).substring(17, 22));
            list.add(context.getString(R.string.cet4_2015_06_02).substring(0, 10) + context.getString(R.string.cet4_2015_06_02).substring(17, 22));
            list.add(context.getString(R.string.cet4_2015_06_03).substring(0, 10) + context.getString(R.string.cet4_2015_06_03).substring(17, 22));
            list.add(context.getString(R.string.cet4_2014_12_01).substring(0, 10) + context.getString(R.string.cet4_2014_12_01).substring(17, 22));
            list.add(context.getString(R.string.cet4_2014_12_02).substring(0, 10) + context.getString(R.string.cet4_2014_12_02).substring(17, 22));
            list.add(context.getString(R.string.cet4_2014_12_03).substring(0, 10) + context.getString(R.string.cet4_2014_12_03).substring(17, 22));
            list.add(context.getString(R.string.cet4_2014_06_01).substring(0, 10) + context.getString(R.string.cet4_2014_06_01).substring(17, 22));
            list.add(context.getString(R.string.cet4_2014_06_02).substring(0, 10) + context.getString(R.string.cet4_2014_06_02).substring(17, 22));
            list.add(context.getString(R.string.cet4_2014_06_03).substring(0, 10) + context.getString(R.string.cet4_2014_06_03).substring(17, 22));
        } else {
            // The cet6 resources get the same trimming and the same 18-entry layout, in the same
            // order as the cet4 branch.
            list.add(context.getString(R.string.cet6_2016_12_01).substring(0, 10) + context.getString(R.string.cet6_2016_12_01).substring(17, 22));
            list.add(context.getString(R.string.cet6_2016_12_02).substring(0, 10) + context.getString(R.string.cet6_2016_12_02).substring(17, 22));
            list.add(context.getString(R.string.cet6_2016_12_03).substring(0, 10) + context.getString(R.string.cet6_2016_12_03).substring(17, 22));
            list.add(context.getString(R.string.cet6_2016_06_01).substring(0, 10) + context.getString(R.string.cet6_2016_06_01).substring(17, 22));
            list.add(context.getString(R.string.cet6_2016_06_02).substring(0, 10) + context.getString(R.string.cet6_2016_06_02).substring(17, 22));
            list.add(context.getString(R.string.cet6_2016_06_03).substring(0, 10) + context.getString(R.string.cet6_2016_06_03).substring(17, 22));
            list.add(context.getString(R.string.cet6_2015_12_01).substring(0, 10) + context.getString(R.string.cet6_2015_12_01).substring(17, 22));
            list.add(context.getString(R.string.cet6_2015_12_02).substring(0, 10) + context.getString(R.string.cet6_2015_12_02).substring(17, 22));
            list.add(context.getString(R.string.cet6_2015_12_03).substring(0, 10) + context.getString(R.string.cet6_2015_12_03).substring(17, 22));
            list.add(context.getString(R.string.cet6_2015_06_01).substring(0, 10) + context.getString(R.string.cet6_2015_06_01).substring(17, 22));
            list.add(context.getString(R.string.cet6_2015_06_02).substring(0, 10) + context.getString(R.string.cet6_2015_06_02).substring(17, 22));
            list.add(context.getString(R.string.cet6_2015_06_03).substring(0, 10) + context.getString(R.string.cet6_2015_06_03).substring(17, 22));
            list.add(context.getString(R.string.cet6_2014_12_01).substring(0, 10) + context.getString(R.string.cet6_2014_12_01).substring(17, 22));
            list.add(context.getString(R.string.cet6_2014_12_02).substring(0, 10) + context.getString(R.string.cet6_2014_12_02).substring(17, 22));
            list.add(context.getString(R.string.cet6_2014_12_03).substring(0, 10) + context.getString(R.string.cet6_2014_12_03).substring(17, 22));
            list.add(context.getString(R.string.cet6_2014_06_01).substring(0, 10) + context.getString(R.string.cet6_2014_06_01).substring(17, 22));
            list.add(context.getString(R.string.cet6_2014_06_02).substring(0, 10) + context.getString(R.string.cet6_2014_06_02).substring(17, 22));
            list.add(context.getString(R.string.cet6_2014_06_03).substring(0, 10) + context.getString(R.string.cet6_2014_06_03).substring(17, 22));
        }
    }

    @Override
    public int getCount() {
        // The row count equals the label count, so it is 18 unless entries are added in the
        // constructor.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the boxed position, not the label text.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and its TextView
        // is cached in the tag. Later calls for recycled rows then skip findViewById.
        if (convertView == null) {
            // Inflating with a null parent means the item layout's root layout parameters are not
            // resolved against the ListView.
            convertView = LayoutInflater.from(context).inflate(R.layout.listviewitem_tiku, null);
            viewHolder = new ViewHolder();
            viewHolder.tiku_item = convertView.findViewById(R.id.tiku_item);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder created when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The text is set on every call, fresh or recycled, so a recycled row never shows the
        // label of the position it held before.
        viewHolder.tiku_item.setText(list.get(position) + model);
        return convertView;
    }

    /**
     * Holds the single TextView of a row so that recycling avoids repeated view lookups.
     */
    class ViewHolder {
        TextView tiku_item;
    }


}
