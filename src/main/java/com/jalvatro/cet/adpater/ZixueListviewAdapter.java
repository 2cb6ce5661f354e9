/*
 * Supplies the row labels for a list of past papers. The constructor builds every label once from
 * string resources, chosen by exam level and by section, and getView shows each label with a
 * section suffix added to the end. The constructor fills list and model; after that, getCount and
 * getView only read them. Rows are inflated from one item layout and recycled through a ViewHolder
 * kept in the view's tag, so the text view is looked up only when a row is first created.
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

public class ZixueListviewAdapter extends BaseAdapter {


    private List<String> date;
    private List<String> people_do;
    /**
     * Row labels in display order. Its size is the row count, and index i holds the text for row
     * i. It is filled only in the constructor and never changed afterwards.
     */
    private List<String>list;
    private Context context;
    /**
     * Suffix added to every label in getView, fixed at construction from list_item.
     */
    private String model;

    /**
     * choice 4 selects the cet4 resources, and any other value selects the cet6 ones. list_item 1
     * selects the ten-paper set, and any other value selects the eighteen-paper set. The context
     * is kept so getView can inflate rows with it.
     */
    public ZixueListviewAdapter(int choice,int list_item,Context context) {

        // Only list_item equal to 1 gives the 听力 suffix. 0, 2 or any other value falls through to
        // 阅读, which matches the branch that picks the larger paper set below.
        if (list_item == 1) {
            model = "听力";
        } else {
            model = "阅读";
        }
        this.context = context;
        list = new ArrayList<>();

        // Each label is built from two fixed slices of the paper's title string
        if (choice == 4) {
            // Ten labels, added in the order that becomes the row order, so the first add is row
            // 0. Every title resource must be at least 22 characters long, or substring throws
            // StringIndexOutOfBoundsException while the adapter is being built. For a 30-character
            // title, characters 0 to 9 and 17 to 21 are kept, giving a 15-character label, and the
            // rest is dropped.
            if (list_item == 1) {

                list.add(context.getString(R.string.cet4_2016_06_01).substring(0,10)
                        + context.getString(R.string.cet4_2016_06_01).substring(17,22));
                list.add(context.getString(R.string.cet4_2016_06_02).substring(0,10)
                        + context.getString(R.string.cet4_2016_06_02).substring(17,22));
                list.add(context.getString(R.string.cet4_2015_12_01).substring(0,10)
                        + context.getString(R.string.cet4_2015_12_01).substring(17,22));
                list.add(context.getString(R.string.cet4_2015_12_02).substring(0,10)
                        + context.getString(R.string.cet4_2015_12_02).substring(17,22));
                list.add(context.getString(R.string.cet4_2015_06_01).substring(0,10)
                        + context.getString(R.string.cet4_2015_06_01).substring(17,22));
                list.add(context.getString(R.string.cet4_2015_06_02).substring(0,10)
                        + context.getString(R.string.cet4_2015_06_02).substring(17,22));
                list.add(context.getString(R.string.cet4_2014_12_01).substring(0,10)
                        + context.getString(R.string.cet4_2014_12_01).substring(17,22));
                list.add(context.getString(R.string.cet4_2014_12_02).substring(0,10)
                        + context.getString(R.string.cet4_2014_12_02).substring(17,22));
                list.add(context.getString(R.string.cet4_2014_06_01).substring(0,10)
                        + context.getString(R.string.cet4_2014_06_01).substring(17,22));
                list.add(context.getString(R.string.cet4_2014_06_02).substring(0,10)
                        + context.getString(R.string.cet4_2014_06_02).substring(17,22));
            } else {
                // Eighteen labels, taking the _01 to _03 titles for each group, so this branch
                // gives 18 rows against 10 when list_item is 1. The same 22-character minimum
                // applies to each title.
                list.add(context.getString(R.string.cet4_2016_12_01).substring(0,10)
                        + context.getString(R.string.cet4_2016_12_01).substring(17,22));
                list.add(context.getString(R.string.cet4_2016_12_02).substring(0,10)
                        + context.getString(R.string.cet4_2016_12_02).substring(17,22));
                list.add(context.getString(R.string.cet4_2016_12_03).substring(0,10)
                        + context.getString(R.string.cet4_2016_12_03).substring(17,22));
                list.add(context.getString(R.string.cet4_2016_06_01).substring(0,10)
                        + context.getString(R.string.cet4_2016_06_01).substring(17,22));
                list.add(context.getString(R.string.cet4_2016_06_02).substring(0,10)
                        + context.getString(R.string.cet4_2016_06_02).substring(17,22));
                list.add(context.getString(R.string.cet4_2016_06_03).substring(0,10)
                        + context.getString(R.string.cet4_2016_06_03).substring(17,22));
                list.add(context.getString(R.string.cet4_2015_12_01).substring(0,10)
                        + context.getString(R.string.cet4_2015_12_01).substring(17,22));
                list.add(context.getString(R.string.cet4_2015_12_02).substring(0,10)
                        + context.getString(R.string.cet4_2015_12_02).substring(17,22));
                list.add(context.getString(R.string.cet4_2015_12_03).substring(0,10)
                        + context.getString(R.string.cet4_2015_12_03).substring(17,22));
                list.add(context.getString(R.string.cet4_2015_06_01).substring(0,10)
                        + context.getString(R.string.cet4_2015_06_01).substring(17,22));
                list.add(context.getString(R.string.cet4_2015_06_02).substring(0,10)
                        + context.getString(R.string.cet4_2015_06_02).substring(17,22));
                list.add(context.getString(R.string.cet4_2015_06_03).substring(0,10)
                        + context.getString(R.string.cet4_2015_06_03).substring(17,22));
                list.add(context.getString(R.string.cet4_2014_12_01).substring(0,10)
                        + context.getString(R.string.cet4_2014_12_01).substring(17,22));
                list.add(context.getString(R.string.cet4_2014_12_02).substring(0,10)
                        + context.getString(R.string.cet4_2014_12_02).substring(17,22));
                list.add(context.getString(R.string.cet4_2014_12_03).substring(0,10)
                        + context.getString(R.string.cet4_2014_12_03).substring(17,22));
                list.add(context.getString(R.string.cet4_2014_06_01).substring(0,10)
                        + context.getString(R.string.cet4_2014_06_01).substring(17,22));
                list.add(context.getString(R.string.cet4_2014_06_02).substring(0,10)
                        + context.getString(R.string.cet4_2014_06_02).substring(17,22));
                list.add(context.getString(R.string.cet4_2014_06_03).substring(0,10)
                        + context.getString(R.string.cet4_2014_06_03).substring(17,22));
            }
        } else {
            // Same layout as the cet4 branches but using the cet6 resources. It is reached for any
            // choice other than 4, so a value such as 5 or 0 also lands here. This branch gives
            // ten labels when list_item is 1.
            if (list_item == 1) {

                list.add(context.getString(R.string.cet6_2016_06_01).substring(0,10)
                        + context.getString(R.string.cet6_2016_06_01).substring(17,22));
                list.add(context.getString(R.string.cet6_2016_06_02).substring(0,10)
                        + context.getString(R.string.cet6_2016_06_02).substring(17,22));
                list.add(context.getString(R.string.cet6_2015_12_01).substring(0,10)
                        + context.getString(R.string.cet6_2015_12_01).substring(17,22));
                list.add(context.getString(R.string.cet6_2015_12_02).substring(0,10)
                        + context.getString(R.string.cet6_2015_12_02).substring(17,22));
                list.add(context.getString(R.string.cet6_2015_06_01).substring(0,10)
                        + context.getString(R.string.cet6_2015_06_01).substring(17,22));
                list.add(context.getString(R.string.cet6_2015_06_02).substring(0,10)
                        + context.getString(R.string.cet6_2015_06_02).substring(17,22));
                list.add(context.getString(R.string.cet6_2014_12_01).substring(0,10)
                        + context.getString(R.string.cet6_2014_12_01).substring(17,22));
                list.add(context.getString(R.string.cet6_2014_12_02).substring(0,10)
                        + context.getString(R.string.cet6_2014_12_02).substring(17,22));
                list.add(context.getString(R.string.cet6_2014_06_01).substring(0,10)
                        + context.getString(R.string.cet6_2014_06_01).substring(17,22));
                list.add(context.getString(R.string.cet6_2014_06_02).substring(0,10)
                        + context.getString(R.string.cet6_2014_06_02).substring(17,22));
            } else {
                // Eighteen cet6 labels, three titles per group, following the same order pattern
                // as the cet4 eighteen-label branch.
                list.add(context.getString(R.string.cet6_2016_12_01).substring(0,10)
                        + context.getString(R.string.cet6_2016_12_01).substring(17,22));
                list.add(context.getString(R.string.cet6_2016_12_02).substring(0,10)
                        + context.getString(R.string.cet6_2016_12_02).substring(17,22));
                list.add(context.getString(R.string.cet6_2016_12_03).substring(0,10)
                        + context.getString(R.string.cet6_2016_12_03).substring(17,22));
                list.add(context.getString(R.string.cet6_2016_06_01).substring(0,10)
                        + context.getString(R.string.cet6_2016_06_01).substring(17,22));
                list.add(context.getString(R.string.cet6_2016_06_02).substring(0,10)
                        + context.getString(R.string.cet6_2016_06_02).substring(17,22));
                list.add(context.getString(R.string.cet6_2016_06_03).substring(0,10)
                        + context.getString(R.string.cet6_2016_06_03).substring(17,22));
                list.add(context.getString(R.string.cet6_2015_12_01).substring(0,10)
                        + context.getString(R.string.cet6_2015_12_01).substring(17,22));
                list.add(context.getString(R.string.cet6_2015_12_02).substring(0,10)
                        + context.getString(R.string.cet6_2015_12_02).substring(17,22));
                list.add(context.getString(R.string.cet6_2015_12_03).substring(0,10)
                        + context.getString(R.string.cet6_2015_12_03).substring(17,22));
                list.add(context.getString(R.string.cet6_2015_06_01).substring(0,10)
                        + context.getString(R.string.cet6_2015_06_01).substring(17,22));
                list.add(context.getString(R.string.cet6_2015_06_02).substring(0,10)
                        + context.getString(R.string.cet6_2015_06_02).substring(17,22));
                list.add(context.getString(R.string.cet6_2015_06_03).substring(0,10)
                        + context.getString(R.string.cet6_2015_06_03).substring(17,22));
                list.add(context.getString(R.string.cet6_2014_12_01).substring(0,10)
                        + context.getString(R.string.cet6_2014_12_01).substring(17,22));
                list.add(context.getString(R.string.cet6_2014_12_02).substring(0,10)
                        + context.getString(R.string.cet6_2014_12_02).substring(17,22));
                list.add(context.getString(R.string.cet6_2014_12_03).substring(0,10)
                        + context.getString(R.string.cet6_2014_12_03).substring(17,22));
                list.add(context.getString(R.string.cet6_2014_06_01).substring(0,10)
                        + context.getString(R.string.cet6_2014_06_01).substring(17,22));
                list.add(context.getString(R.string.cet6_2014_06_02).substring(0,10)
                        + context.getString(R.string.cet6_2014_06_02).substring(17,22));
                list.add(context.getString(R.string.cet6_2014_06_03).substring(0,10)
                        + context.getString(R.string.cet6_2014_06_03).substring(17,22));
            }
        }
    }

        /**
         * Either 10 or 18, depending on list_item. It stays fixed for the adapter's lifetime
         * because list is only filled in the constructor.
         */
        @Override
        public int getCount () {
            return list.size();
        }

        /**
         * Returns the boxed position, the same number getItemId gives, not the label string.
         */
        @Override
        public Object getItem (int position){
            return position;
        }

        @Override
        public long getItemId (int position){
            return position;
        }

        /**
         * position runs from 0 to getCount() - 1 and indexes list directly.
         */
        @Override
        public View getView ( int position, View convertView, ViewGroup parent){
            ViewHolder holder;
            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder attached. Otherwise the holder stored in the tag is reused and
            // findViewById is skipped.
            if (convertView == null) {
                // Inflating with a null root means the layout_ attributes on the item layout's
                // root element are not applied to the row.
                convertView = LayoutInflater.from(context).inflate(R.layout.listviewitem_tiku, null);
                holder = new ViewHolder();
                holder.tiku_item = (TextView) convertView.findViewById(R.id.tiku_item);
                convertView.setTag(holder);
            } else {
                // The cast holds because every view this adapter inflates receives a ViewHolder
                // tag in the branch above.
                holder = (ViewHolder) convertView.getTag();
            }

            // Text is set on every call, for reused and new rows alike, so a recycled row never
            // keeps an earlier label. For example, label X with list_item 1 is shown as X followed
            // by 听力.
            holder.tiku_item.setText(list.get(position)+model);

            return convertView;

        }

        /**
         * Caches the row's single text view. Being a non-static inner class, each holder also
         * keeps a reference to its adapter.
         */
        class ViewHolder{
            TextView tiku_item;
        }
    }
