/*
 * Backs a list of mistake categories. The constructor fills three parallel lists (label, question
 * count, icon resource), where index i describes row i, and getView reads all three at the same
 * index. The first row always carries the sum of the four counts passed in. With model 1 there are
 * five rows; with any other model there are four, and the shorttalk count then appears only in
 * that first total.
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

public class CuoTiListviewAdapter extends BaseAdapter {

    /**
     * Used both to inflate row layouts and to load the icon drawables in getView.
     */
    private Context context;
    /**
     * Row labels; its size is the row count that getCount reports.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Counts and drawable resource ids, index-aligned with list; getView indexes both with every
     * position up to list.size() - 1, so each must hold at least as many entries as list.
     */
    private List<Integer> list_count,list_image;
    private int model;

    /**
     * Example: shorttalk 2, shortnews 3, longtalk 1, artic 4 gives a first-row count of 10, then
     * 3, 2, 1, 4 for model 1.
     */
    public CuoTiListviewAdapter(int model, int shorttalk, int shortnews, int longtalk, int artic, Context context) {
        this.model = model;
        list_count = new ArrayList<>();
        list_image = new ArrayList<>();
        this.context = context;
        if(model == 1){
            list.add("全部错题");
            list.add("短新闻");
            list.add("短对话");
            list.add("长对话");
            list.add("短文理解");
            list_count.add(shortnews + shorttalk + longtalk + artic);
            list_count.add(shortnews);
            list_count.add(shorttalk);
            list_count.add(longtalk);
            list_count.add(artic);

            list_image.add(R.drawable.fav_all);
            list_image.add(R.drawable.n01);
            list_image.add(R.drawable.n02);
            list_image.add(R.drawable.n03);
            list_image.add(R.drawable.n04);
        }else {
            list.add("全部错题");
            list.add("选词填空");
            list.add("信息匹配");
            list.add("仔细阅读");
            // In this branch the second row gets shortnews, the third longtalk and the fourth
            // artic, so shorttalk only feeds the total.
            list_count.add(shortnews + shorttalk + longtalk + artic);
            list_count.add(shortnews);
            list_count.add(longtalk);
            list_count.add(artic);

            list_image.add(R.drawable.fav_all);
            list_image.add(R.drawable.n01);
            list_image.add(R.drawable.n02);
            list_image.add(R.drawable.n03);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the row's label or count.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            // Inflating with a null parent means the layout_* attributes on the row's root are not
            // applied.
            convertView = LayoutInflater.from( context ).inflate(R.layout.cuoti_shoucang_item, null);
            holder = new ViewHolder();
            holder.type_item = convertView.findViewById( R.id.type_item );
            holder.count_item = convertView.findViewById( R.id.count_item );
            holder.image_item = convertView.findViewById( R.id.image_item );
            holder.image_all = convertView.findViewById( R.id.image_all );
            // The holder rides on the view's tag so a recycled row skips the findViewById lookups.
            convertView.setTag( holder );
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.type_item.setText( list.get( position ) );
        // The count is shown as the number followed by a suffix character, for example 10 followed
        // by that character.
        holder.count_item.setText( list_count.get( position ) + "题" );
        // The "all" entry uses its icon as background, the others as image; each clears the other,
        // which a recycled row may still hold
        if(position == 0){
            holder.image_item.setBackgroundResource( list_image.get( position ) );
            holder.image_item.setImageDrawable( null );
        }else {
            holder.image_item.setImageDrawable( ContextCompat.getDrawable( context ,list_image.get( position ) ) );
            holder.image_item.setBackgroundResource( 0 );
        }

        return convertView;
    }
    class  ViewHolder{
        TextView type_item;
        TextView count_item;
        ImageView image_item,image_all;
    }
}
