/*
 * Lays out a question picker as rows of six numbered cells covering numbers 1 to total. Each
 * getView call rebuilds a row in order: reset text colours, apply the night-mode background from
 * shared preferences, fill or blank each cell, then paint the current question, then the wrong and
 * right states, so each later step overrides earlier backgrounds. Tapping a numbered cell calls
 * datika, which sends a local broadcast carrying that 1-based number to a receiver chosen by
 * model.
 */
package com.jalvatro.cet.adpater;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvatro.cet.R;

import java.util.List;

public class DatikaListviewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Hold 1-based question numbers, compared directly with a + k in getView.
	 */
	private List<Integer> cuo,dui;
	/**
	 * lie is the row count fixed in the constructor; model picks the broadcast target in datika.
	 */
	private int lie,model;
	/**
	 * current is the question number drawn with the listcurrent background.
	 */
	private int current, total;
	/**
	 * When non-null, getView marks every existing cell as wrong instead of matching cuo and dui.
	 */
	private String type;
	/**
	 * A field rather than a local, so it keeps the last value read when the preference key is
	 * absent.
	 */
	private boolean yejian;

	/**
	 * The lists are kept by reference, so later changes to them show up the next time rows are
	 * drawn; a total of 0 gives no rows.
	 */
	public DatikaListviewAdapter(String type, int model, List<Integer> cuo, List<Integer> dui, int current, int total, Context context) {
		this.context = context;
		this.cuo=cuo;
		this.dui=dui;
		this.current=current;
		this.total = total;
		this.type=type;
		this.model=model;
		// Six questions per row; a partial last row counts as a row
		int a = total%6;
		if(a>0){
			lie = total/6+1;
		}else {
			lie = total/6;
		}
	}

	@Override
    public int getCount() {
        return lie;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from( context ).inflate(R.layout.basetools_popup_bottom_cet_item, null);
			holder = new ViewHolder();
			holder.item_1 = convertView.findViewById( R.id.datikai_1 );
			holder.item_2 = convertView.findViewById( R.id.datikai_2 );
			holder.item_3 = convertView.findViewById( R.id.datikai_3 );
			holder.item_4 = convertView.findViewById( R.id.datikai_4 );
			holder.item_5 = convertView.findViewById( R.id.datikai_5 );
			holder.item_6 = convertView.findViewById( R.id.datikai_6 );
			holder.all = convertView.findViewById( R.id.all );
			convertView.setTag( holder );
		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Recycled rows may still carry red or green text from an earlier marking, so every cell
		// starts black.
		holder.item_1.setTextColor( ContextCompat.getColor( context,R.color.black ) );
		holder.item_2.setTextColor( ContextCompat.getColor( context,R.color.black ) );
		holder.item_3.setTextColor( ContextCompat.getColor( context,R.color.black ) );
		holder.item_4.setTextColor( ContextCompat.getColor( context,R.color.black ) );
		holder.item_5.setTextColor( ContextCompat.getColor( context,R.color.black ) );
		holder.item_6.setTextColor( ContextCompat.getColor( context,R.color.black ) );

		// Read on every getView call, so a change to the setting shows once rows are redrawn.
		SharedPreferences share = context.getSharedPreferences( "shezhi_button",Context.MODE_PRIVATE );
		// Only when the key exists are yejian and the row background updated; otherwise the row
		// keeps whatever background the recycled view had.
		if(share.contains( "yejian" )){
			yejian = share.getBoolean( "yejian",false );
			if(yejian){
				holder.all.setBackgroundResource( R.color.gray_dark );
			}else {
				holder.all.setBackgroundResource( R.color.white );
			}
		}

		// a counts the numbers in earlier rows, and cell k shows a + k. Example: position 2 with
		// total 14 gives a = 12, so cells 1 and 2 show 13 and 14 and cells 3 to 6 are blank.
		final int a = position*6;
		if(a+1<=total) {
			holder.item_1.setText(""+(a+1));
			holder.item_1.setBackgroundResource( R.drawable.listnone );
			// The listener captures the final a, so a click reports this row's number even after
			// the view is reused.
			holder.item_1.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					datika( a+1 );
				}
			} );
		}else {
			holder.item_1.setText("");
			if(yejian){
				holder.item_1.setBackgroundResource( R.color.gray_dark );
			}else {
				holder.item_1.setBackgroundResource( R.drawable.liner );
			}
			// The empty listener replaces one a recycled view may still hold from when this cell
			// showed a number.
			holder.item_1.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			} );
		}
		if(a+2<=total) {
			holder.item_2.setText(""+(a+2));
			holder.item_2.setBackgroundResource( R.drawable.listnone );
			holder.item_2.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					datika( a + 2 );
				}
			} );
		}else {
			holder.item_2.setText("");
			if(yejian){
				holder.item_2.setBackgroundResource( R.color.gray_dark );
			}else {
				holder.item_2.setBackgroundResource( R.drawable.liner );
			}
			holder.item_2.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			} );
		}
		if(a+3<=total) {
			holder.item_3.setText(""+(a+3));
			holder.item_3.setBackgroundResource( R.drawable.listnone );
			holder.item_3.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					datika( a + 3 );
				}
			} );
		}else {
			holder.item_3.setText("");
			if(yejian){
				holder.item_3.setBackgroundResource( R.color.gray_dark );
			}else {
				holder.item_3.setBackgroundResource( R.drawable.liner );
			}
			holder.item_3.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			} );
		}

		if(a+4<=total) {
			holder.item_4.setText(""+(a+4));
			holder.item_4.setBackgroundResource( R.drawable.listnone );
			holder.item_4.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					datika( a + 4 );
				}
			} );
		}else {
			holder.item_4.setText("");
			if(yejian){
				holder.item_4.setBackgroundResource( R.color.gray_dark );
			}else {
				holder.item_4.setBackgroundResource( R.drawable.liner );
			}
			holder.item_4.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			} );
		}

		if(a+5<=total) {
			holder.item_5.setText(""+(a+5));
			holder.item_5.setBackgroundResource( R.drawable.listnone );
			holder.item_5.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					datika( a + 5 );
				}
			} );
		}else {
			holder.item_5.setText("");
			if(yejian){
				holder.item_5.setBackgroundResource( R.color.gray_dark );
			}else {
				holder.item_5.setBackgroundResource( R.drawable.liner );
			}
			holder.item_5.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			} );
		}

		if(a+6<=total) {
			holder.item_6.setText(""+(a+6));
			holder.item_6.setBackgroundResource( R.drawable.listnone );
			holder.item_6.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					datika( a + 6 );
				}
			} );
		}else {
			holder.item_6.setText("");
			if(yejian){
				holder.item_6.setBackgroundResource( R.color.gray_dark );
			}else {
				holder.item_6.setBackgroundResource( R.drawable.liner );
			}
			holder.item_6.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			} );
		}

		// Runs after the fill so listcurrent overrides listnone; the wrong and right marks below
		// override it in turn.
		if(a+1==current) {
			holder.item_1.setBackgroundResource(R.drawable.listcurrent);
		}
		if(a+2==current) {
			holder.item_2.setBackgroundResource(R.drawable.listcurrent);
		}
		if(a+3==current) {
			holder.item_3.setBackgroundResource(R.drawable.listcurrent);
		}

		if(a+4==current) {
			holder.item_4.setBackgroundResource(R.drawable.listcurrent);
		}
		if(a+5==current) {
			holder.item_5.setBackgroundResource(R.drawable.listcurrent);
		}
		if(a+6==current) {
			holder.item_6.setBackgroundResource(R.drawable.listcurrent);
		}

		// With a type set, every existing question is shown as wrong
		if (type!=null){
			// The body never reads s, so it paints the same cells cuo.size() times: with an empty
			// cuo nothing is marked, otherwise every numbered cell turns red.
			for(int s=0;s<cuo.size();s++) {
				if(a + 1<=total){
					holder.item_1.setBackgroundResource(R.drawable.listwrong);
					holder.item_1.setTextColor(ContextCompat.getColor(context, R.color.red));
				}
				if(a + 2<=total){
					holder.item_2.setBackgroundResource(R.drawable.listwrong);
					holder.item_2.setTextColor(ContextCompat.getColor(context, R.color.red));
				}
				if(a + 3<=total){
					holder.item_3.setBackgroundResource(R.drawable.listwrong);
					holder.item_3.setTextColor(ContextCompat.getColor(context, R.color.red));
				}
				if(a + 4<=total){
					holder.item_4.setBackgroundResource(R.drawable.listwrong);
					holder.item_4.setTextColor(ContextCompat.getColor(context, R.color.red));
				}
				if(a + 5<=total){
					holder.item_5.setBackgroundResource(R.drawable.listwrong);
					holder.item_5.setTextColor(ContextCompat.getColor(context, R.color.red));
				}
				if(a + 6<=total){
					holder.item_6.setBackgroundResource(R.drawable.listwrong);
					holder.item_6.setTextColor(ContextCompat.getColor(context, R.color.red));
				}
			}
		}else {
			// Each entry of cuo that equals one of this row's numbers paints that cell red.
			for(int s=0;s<cuo.size();s++) {
				if(a + 1==cuo.get(s)){
					holder.item_1.setBackgroundResource(R.drawable.listwrong);
					holder.item_1.setTextColor(ContextCompat.getColor(context, R.color.red));
				}
				if(a + 2==cuo.get(s)){
					holder.item_2.setBackgroundResource(R.drawable.listwrong);
					holder.item_2.setTextColor(ContextCompat.getColor(context, R.color.red));
				}
				if(a + 3==cuo.get(s)){
					holder.item_3.setBackgroundResource(R.drawable.listwrong);
					holder.item_3.setTextColor(ContextCompat.getColor(context, R.color.red));
				}
				if(a + 4==cuo.get(s)){
					holder.item_4.setBackgroundResource(R.drawable.listwrong);
					holder.item_4.setTextColor(ContextCompat.getColor(context, R.color.red));
				}
				if(a + 5==cuo.get(s)){
					holder.item_5.setBackgroundResource(R.drawable.listwrong);
					holder.item_5.setTextColor(ContextCompat.getColor(context, R.color.red));
				}
				if(a + 6==cuo.get(s)){
					holder.item_6.setBackgroundResource(R.drawable.listwrong);
					holder.item_6.setTextColor(ContextCompat.getColor(context, R.color.red));
				}
			}
			// This pass runs after the cuo pass, so a number found in both lists ends up green.
			for(int d=0;d<dui.size();d++) {
				if(a + 1==dui.get(d)){
					holder.item_1.setBackgroundResource(R.drawable.listright);
					holder.item_1.setTextColor(ContextCompat.getColor(context,R.color.green));
				}
				if(a + 2==dui.get(d)){
					holder.item_2.setBackgroundResource(R.drawable.listright);
					holder.item_2.setTextColor(ContextCompat.getColor(context,R.color.green));
				}
				if(a + 3==dui.get(d)){
					holder.item_3.setBackgroundResource(R.drawable.listright);
					holder.item_3.setTextColor(ContextCompat.getColor(context, R.color.green));
				}
				if(a + 4==dui.get(d)){
					holder.item_4.setBackgroundResource(R.drawable.listright);
					holder.item_4.setTextColor(ContextCompat.getColor(context, R.color.green));
				}
				if(a + 5==dui.get(d)){
					holder.item_5.setBackgroundResource(R.drawable.listright);
					holder.item_5.setTextColor(ContextCompat.getColor(context, R.color.green));
				}
				if(a + 6==dui.get(d)){
					holder.item_6.setBackgroundResource(R.drawable.listright);
					holder.item_6.setTextColor(ContextCompat.getColor(context, R.color.green));
				}
			}
		}

		return convertView;
	}

	// Tells the listening or reading screen which question was picked
	private void datika(int positon){
		// Model 1 sends action "listenActivity" with extra "position"; any other model sends
		// "readfragment" with extra "index". Receivers must register for these exact actions with
		// LocalBroadcastManager, which delivers only inside this process.
		if(model == 1) {
			Intent intent = new Intent("listenActivity");
			intent.putExtra("position", positon);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}else {
			Intent intent = new Intent("readfragment");
			intent.putExtra("index", positon);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	/**
	 * Caches the six cell views and the row container so recycled rows skip the lookups.
	 */
	class ViewHolder{
		TextView item_1,item_2,item_3,item_4,item_5,item_6;
		LinearLayout all;

	}
}
