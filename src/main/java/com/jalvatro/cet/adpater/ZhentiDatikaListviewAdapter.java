/*
 * Renders an answer-sheet grid as a ListView in which each row holds six numbered cells, one per
 * question from 1 to total. The constructor computes how many rows are needed. getView fills a row
 * by resetting colors, applying the night-mode background read from preferences, then numbering,
 * wiring and highlighting each of its six cells. Tapping a numbered cell hands its 1-based number
 * to datika, which broadcasts it locally with an action chosen by model. Cells past total are
 * blanked and given a listener that does nothing.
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

public class ZhentiDatikaListviewAdapter extends BaseAdapter {

    private Context context;

    private List<Integer> dui;
    private List<Integer> cuo;
    /**
     * 1-based number of the question whose cell is highlighted.
     */
    private int current;
    /**
     * Number of questions. It drives both the row count and which cells get a number.
     */
    private int total;
    private String type;
    /**
     * Row count, fixed in the constructor and returned by getCount.
     */
    private int lie;
    /**
     * Selects the broadcast that datika sends: 1 for one target, any other value for a pair of
     * targets.
     */
    private int model;
    /**
     * Night-mode flag kept as a field, so its value carries over from one getView call to the
     * next. It is false until some call finds the preference key.
     */
    private boolean yejian;

    public ZhentiDatikaListviewAdapter(String type, int model, List<Integer> cuo, List<Integer> dui, int current, int total, Context context) {
        this.context = context;
        this.cuo = cuo;
        this.dui = dui;
        this.current = current;
        this.total = total;
        this.type = type;
        this.model = model;
        // one row holds six question numbers
        if (total % 6 > 0) {
            // Rounds up. Total 20 gives 20 / 6 = 3 with remainder 2, so 4 rows, the last holding
            // questions 19 and 20. Total 18 gives exactly 3 rows, and total 0 gives none.
            this.lie = total / 6 + 1;
        } else {
            this.lie = total / 6;
        }
    }

    @Override
    public int getCount() {
        // The ListView asks for rows, not questions, so this returns the rounded-up row count.
        return lie;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ZhentiDatikaListviewAdapter.ViewHolder viewHolder;
        // The six cells and the row container are inflated and cached only when there is no row to
        // recycle.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.basetools_popup_bottom_cet_item, null);
            viewHolder = new ZhentiDatikaListviewAdapter.ViewHolder();
            viewHolder.item_1 = convertView.findViewById(R.id.datikai_1);
            viewHolder.item_2 = convertView.findViewById(R.id.datikai_2);
            viewHolder.item_3 = convertView.findViewById(R.id.datikai_3);
            viewHolder.item_4 = convertView.findViewById(R.id.datikai_4);
            viewHolder.item_5 = convertView.findViewById(R.id.datikai_5);
            viewHolder.item_6 = convertView.findViewById(R.id.datikai_6);
            viewHolder.all =  convertView.findViewById(R.id.all);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ZhentiDatikaListviewAdapter.ViewHolder) convertView.getTag();
        }

        // Text color is set on every call, so each cell starts from the same color whichever row
        // the view showed last.
        viewHolder.item_1.setTextColor(ContextCompat.getColor(context,R.color.black));
        viewHolder.item_2.setTextColor(ContextCompat.getColor(context,R.color.black));
        viewHolder.item_3.setTextColor(ContextCompat.getColor(context,R.color.black));
        viewHolder.item_4.setTextColor(ContextCompat.getColor(context,R.color.black));
        viewHolder.item_5.setTextColor(ContextCompat.getColor(context,R.color.black));
        viewHolder.item_6.setTextColor(ContextCompat.getColor(context,R.color.black));

        // The night-mode setting is reread on each call, so a changed preference takes effect as
        // rows are rebound.
        SharedPreferences share = context.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        // When the key is absent, the row background is left as it is and yejian keeps whatever
        // the last call set.
        if (share.contains("yejian")) {
            yejian = share.getBoolean("yejian",false);
            if(yejian) {
                viewHolder.all.setBackgroundResource(R.color.gray_dark);
            } else {
                viewHolder.all.setBackgroundResource(R.color.white);
            }
        }


        // The row's first question number minus one. Row 3 gives offset 18, so its cells stand for
        // 19 to 24.
        final int offset = position * 6;
        // A cell gets a number only if that number does not exceed total. With total 20, row 3
        // fills cells 19 and 20 and blanks the other four.
        if (offset + 1 <= total) {
            viewHolder.item_1.setText((offset + 1) + "");
            // The normal background is set here, so a cell that was highlighted or blank in a
            // recycled row is reset before the highlight check below.
            viewHolder.item_1.setBackgroundResource(R.drawable.listnone);

            // offset is final so the anonymous listener can capture it. Each bind installs a fresh
            // listener carrying this row's number.
            viewHolder.item_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datika(offset + 1);
                }
            });
        } else {
            // A blank cell gets empty text, a background that matches night mode and a do-nothing
            // listener. That listener replaces any listener a recycled row still carries from when
            // the cell held a number.
            viewHolder.item_1.setText("");
            if(yejian) {
                viewHolder.item_1.setBackgroundResource(R.color.gray_dark);
            } else {
                viewHolder.item_1.setBackgroundResource(R.drawable.liner);
            }
            viewHolder.item_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        // Cells 2 to 6 follow the same fill-or-blank rule, using offset plus 2 through offset plus
        // 6.
        if (offset + 2 <= total) {
            viewHolder.item_2.setText((offset + 2) + "");
            viewHolder.item_2.setBackgroundResource(R.drawable.listnone);

            viewHolder.item_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datika(offset + 2);
                }
            });
        } else {
            viewHolder.item_2.setText("");
            if(yejian) {
                viewHolder.item_2.setBackgroundResource(R.color.gray_dark);
            } else {
                viewHolder.item_2.setBackgroundResource(R.drawable.liner);
            }
            viewHolder.item_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        if (offset + 3 <= total) {
            viewHolder.item_3.setText((offset + 3) + "");
            viewHolder.item_3.setBackgroundResource(R.drawable.listnone);

            viewHolder.item_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datika(offset + 3);
                }
            });
        } else {
            viewHolder.item_3.setText("");
            if(yejian) {
                viewHolder.item_3.setBackgroundResource(R.color.gray_dark);
            } else {
                viewHolder.item_3.setBackgroundResource(R.drawable.liner);
            }
            viewHolder.item_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        if (offset + 4 <= total) {
            viewHolder.item_4.setText((offset + 4) + "");
            viewHolder.item_4.setBackgroundResource(R.drawable.listnone);

            viewHolder.item_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datika(offset + 4);
                }
            });
        } else {
            viewHolder.item_4.setText("");
            if(yejian) {
                viewHolder.item_4.setBackgroundResource(R.color.gray_dark);
            } else {
                viewHolder.item_4.setBackgroundResource(R.drawable.liner);
            }
            viewHolder.item_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        if (offset + 5 <= total) {
            viewHolder.item_5.setText((offset + 5) + "");
            viewHolder.item_5.setBackgroundResource(R.drawable.listnone);

            viewHolder.item_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datika(offset + 5);
                }
            });
        } else {
            viewHolder.item_5.setText("");
            if(yejian) {
                viewHolder.item_5.setBackgroundResource(R.color.gray_dark);
            } else {
                viewHolder.item_5.setBackgroundResource(R.drawable.liner);
            }
            viewHolder.item_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        if (offset + 6 <= total) {
            viewHolder.item_6.setText((offset + 6) + "");
            viewHolder.item_6.setBackgroundResource(R.drawable.listnone);

            viewHolder.item_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datika(offset + 6);
                }
            });
        } else {
            viewHolder.item_6.setText("");
            if(yejian) {
                viewHolder.item_6.setBackgroundResource(R.color.gray_dark);
            } else {
                viewHolder.item_6.setBackgroundResource(R.drawable.liner);
            }
            viewHolder.item_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // The highlight compares each cell's position number with current, not with total. It runs
        // after the fill step so listcurrent overrides the background set there, and at most one
        // cell in the grid can match.
        if (offset + 1 == current) {
            viewHolder.item_1.setBackgroundResource(R.drawable.listcurrent);
        }
        if (offset + 2 == current) {
            viewHolder.item_2.setBackgroundResource(R.drawable.listcurrent);
        }
        if (offset + 3 == current) {
            viewHolder.item_3.setBackgroundResource(R.drawable.listcurrent);
        }
        if (offset + 4 == current) {
            viewHolder.item_4.setBackgroundResource(R.drawable.listcurrent);
        }
        if (offset + 5 == current) {
            viewHolder.item_5.setBackgroundResource(R.drawable.listcurrent);
        }
        if (offset + 6 == current) {
            viewHolder.item_6.setBackgroundResource(R.drawable.listcurrent);
        }

        return convertView;
    }

    /**
     * Holds the six cells and the row container whose background follows night mode.
     */
    class ViewHolder {
        TextView item_1, item_2, item_3, item_4, item_5, item_6;
        LinearLayout all;
    }

    /**
     * Receives the 1-based question number of the tapped cell.
     */
    private void datika(int positon) {
        // model 1 sends one broadcast with the number under the extra position. Any other model
        // sends the same number under the extra index to two actions, so receivers for either
        // action get it.
        if (model == 1) {
            Intent intent = new Intent("listenActivity");
            intent.putExtra("position", positon);
            // LocalBroadcastManager delivers only to receivers registered in this app process for
            // the matching action.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            Intent intent1 = new Intent("readfragment");
            intent1.putExtra("index", positon);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

            Intent intent2 = new Intent("readfragment2");
            intent2.putExtra("index", positon);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
        }
    }


}
