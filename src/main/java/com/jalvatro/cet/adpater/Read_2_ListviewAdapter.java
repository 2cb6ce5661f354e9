/*
 * Shows the answer options of one reading question as a list with four lettered options per row,
 * and handles the one answer a user may give. The constructor counts the options the record fills
 * in, using reflection, and reads the night-mode and error-removal switches from shared
 * preferences. getView builds each row from that count and, when the question is already answered,
 * marks the chosen and the right option. A tap on a live option reports its number to the
 * registered ListviewItemClick. right() or wrong() then updates the wrong, right and error tables
 * through the three dataBase_ methods and sends two local broadcasts. The isClick flag is shared
 * by every row and lets only the first tap count.
 */
package com.jalvatro.cet.adpater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.dbdao.ShoucangDao;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class Read_2_ListviewAdapter extends BaseAdapter {
    /**
     * When zhenti is non-null, the three dataBase_ methods write nothing. right holds the correct
     * letter of question item, though getView and the listeners read getRight() again instead.
     */
    private String zhenti, right;
    private List<ReadDao> list;
    private List<ErrorDao> errorDaos, zuocuoDaos;
    private List<ShoucangDao> zuoduiDaos;
    private Context context;
    /**
     * Root layouts of rows 0 to 4, stored when those positions inflate a fresh view. Each getView
     * call recolours every one of them that is set.
     */
    public LinearLayout all, all1, all2, all3, all4;
    /**
     * total is the number of non-empty options, lie is the row count ceil(total / 4), and current
     * is the 1-based option already chosen.
     */
    private int model, index, current, total, lie, item;
    /**
     * isClick starts from click and turns true on the first tap, which blocks taps in every row.
     * jiexi and tiaozhuan are read in right() and wrong(), yichu_cuoti decides whether a right
     * answer leaves the error table, and yejian selects night colours.
     */
    private boolean isTrue, isClick, click, jiexi, tiaozhuan, yichu_cuoti,yejian;
    /**
     * Overwritten by each getView call, so it only refers to the row being bound at that moment.
     */
    private ViewHolder holder;

    class ViewHolder {
        TextView tv_1, tv_2, tv_3, tv_4;
        ImageView iv_1, iv_2, iv_3, iv_4;
        LinearLayout layout_1, layout_2, layout_3, layout_4;
    }

    /**
     * fileLoaded receives the 1-based number of the tapped option, for example 6 for option F.
     */
    public interface ListviewItemClick {
        public void fileLoaded(int i);
    }

    private ListviewItemClick listviewItemClick;

    /**
     * Must be called before any tap reaches a live option, because the listeners call
     * listviewItemClick without checking it for null.
     */
    public void SetOnListviewItemClick(ListviewItemClick listviewItemClick) {
        this.listviewItemClick = listviewItemClick;
    }

    /**
     * current is the option already chosen (1-based). click says whether the question is already
     * answered; if so, rows show that choice and the right answer, and taps are ignored. item
     * picks the question whose answer is checked and whose id is recorded. When model is 8, index
     * picks the record whose options are counted, and index always suffixes the "readfragment2"
     * broadcast.
     */
    public Read_2_ListviewAdapter(String zhenti, int model, int current, boolean click,
                                  List<ErrorDao> errorDaos, List<ErrorDao> zuocuoDaos,
                                  List<ShoucangDao> zuoduiDaos, int index, int item, List<ReadDao> list, final Context context) {
        this.context = context;
        this.zhenti = zhenti;
        this.list = list;
        this.model = model;
        this.index = index;
        this.current = current;
        this.item = item;
        right = list.get(item).getRight();
        this.zuocuoDaos = zuocuoDaos;
        this.zuoduiDaos = zuoduiDaos;
        this.errorDaos = errorDaos;
        this.click = click;
        if (list != null) {
            // With model 8 the options of record index are counted; otherwise those of record
            // item. The answer check always uses record item.
            readDao = list.get(model == 8 ? index : item);
            /**
             * 通过反射调用getAn1到getAn20，统计非空选项的总数
             */
            Class c = readDao.getClass();
            flds = c.getDeclaredFields();
            Object ob;
            // k runs from 10 to 29, and k - 9 maps it to getAn1 through getAn20. A missing getter
            // or a failed call is printed and leaves ob null, so that option is not counted.
            for (int k = 10; k < 30; k++) {
                ob = null;
                try {
                    Method m = c.getMethod("getAn" + (k - 9));
                    ob = m.invoke(readDao);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // An option counts only when its getter returns non-null and the value is not
                // equal to the empty String.
                if (ob != null && !ob.equals("")) {
                    total++;
                }
            }

            /**
             * 计算ListView的条目数，每个条目里面有4个选项
             */
            int thr = total % 4;
            //有余数时多加一条
            if (thr > 0) {
                // One row per four options, plus one for a remainder. For example, total 7 gives 7
                // % 4 = 3, so lie = 1 + 1 = 2; total 8 gives 2; total 0 gives 0 rows and an empty
                // list.
                lie = total / 4 + 1;
            } else {
                lie = total / 4;
            }

            SharedPreferences share = context.getSharedPreferences("cuoti_button", Activity.MODE_PRIVATE);
            // Each switch is read only when its key exists, so a missing key leaves the field
            // false.
            if (share.contains("switch")) {
                yichu_cuoti = share.getBoolean("switch", false);
            }
            //读取是否为夜间模式
            SharedPreferences share1=context.getSharedPreferences("shezhi_button",Activity.MODE_PRIVATE);
            if(share1.contains("yejian")){
                yejian=share1.getBoolean("yejian",false);
            }

            // A question opened as already answered starts locked, so its rows only display the
            // result.
            if (click) {
                isClick = true;
            } else
                isClick = false;
        }
    }

    @Override
    public int getCount() {
        // Row count worked out in the constructor, not the size of list.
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

    private Field[] flds;
    private ReadDao readDao;

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.rend_content2_item, null);
            holder = new ViewHolder();
            // A row root is stored only when this position inflates a new view. A recycled view
            // stores nothing, and positions beyond 4 are never stored.
            if (position == 0) {
                all = (LinearLayout) view.findViewById(R.id.all);
            }
            if (position == 1) {
                all1 = (LinearLayout) view.findViewById(R.id.all);
            }
            if (position == 2) {
                all2 = (LinearLayout) view.findViewById(R.id.all);
            }
            if (position == 3) {
                all3 = (LinearLayout) view.findViewById(R.id.all);
            }
            if (position == 4) {
                all4 = (LinearLayout) view.findViewById(R.id.all);
            }
            holder.tv_1 = (TextView) view.findViewById(R.id.read_tv_a);
            holder.tv_2 = (TextView) view.findViewById(R.id.read_tv_b);
            holder.tv_3 = (TextView) view.findViewById(R.id.read_tv_c);
            holder.tv_4 = (TextView) view.findViewById(R.id.read_tv_d);
            holder.iv_1 = (ImageView) view.findViewById(R.id.read_image_a);
            holder.iv_2 = (ImageView) view.findViewById(R.id.read_image_b);
            holder.iv_3 = (ImageView) view.findViewById(R.id.read_image_c);
            holder.iv_4 = (ImageView) view.findViewById(R.id.read_image_d);
            holder.layout_1 = (LinearLayout) view.findViewById(R.id.read_a);
            holder.layout_2 = (LinearLayout) view.findViewById(R.id.read_b);
            holder.layout_3 = (LinearLayout) view.findViewById(R.id.read_c);
            holder.layout_4 = (LinearLayout) view.findViewById(R.id.read_d);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Night mode gives the stored row roots a dark grey background, and day mode gives them
        // white. Both branches set black text.
        if(yejian){
            if(all!=null){
                all.setBackgroundResource(R.color.gray_dark);
            }
            if(all1!=null){
                all1.setBackgroundResource(R.color.gray_dark);
            }
            if(all2!=null){
                all2.setBackgroundResource(R.color.gray_dark);
            }
            if(all3!=null){
                all3.setBackgroundResource(R.color.gray_dark);
            }
            if(all4!=null){
                all4.setBackgroundResource(R.color.gray_dark);
            }
            holder.tv_1.setTextColor(ContextCompat.getColor(context,R.color.black));
            holder.tv_2.setTextColor(ContextCompat.getColor(context,R.color.black));
            holder.tv_3.setTextColor(ContextCompat.getColor(context,R.color.black));
            holder.tv_4.setTextColor(ContextCompat.getColor(context,R.color.black));
        }else {
            if(all!=null){
                all.setBackgroundResource(R.color.white);
            }
            if(all1!=null){
                all1.setBackgroundResource(R.color.white);
            }
            if(all2!=null){
                all2.setBackgroundResource(R.color.white);
            }
            if(all3!=null){
                all3.setBackgroundResource(R.color.white);
            }
            if(all4!=null){
                all4.setBackgroundResource(R.color.white);
            }
            holder.tv_1.setTextColor(ContextCompat.getColor(context,R.color.black));
            holder.tv_2.setTextColor(ContextCompat.getColor(context,R.color.black));
            holder.tv_3.setTextColor(ContextCompat.getColor(context,R.color.black));
            holder.tv_4.setTextColor(ContextCompat.getColor(context,R.color.black));
        }

        // offset is the number of options in earlier rows, so cell k of this row shows option
        // offset + k. For example, at position 1 cell 2 is option 6, and 6 + 64 = 70 gives the
        // letter 'F'.
        final int offset = position * 4;
        // Cells past total are blanked and given a no-op listener, which replaces any listener a
        // recycled view still holds.
        if (offset + 1 <= total) {
            //显示选项字母
            holder.tv_1.setText("" + (char) ((offset + 1) + 64));
            if (!click) {
                holder.iv_1.setBackgroundResource(R.drawable.chushi);
            } else {
                holder.iv_1.setBackgroundResource(R.drawable.chushi);
                // The chosen option's cell is shaded grey.
                if (offset + 1 == current) {
                    holder.layout_1.setBackgroundResource(R.color.colorGray);
                }
                // The right option gets the right icon. The next check gives the chosen cell the
                // wrong icon only when its letter differs from the answer, so a right choice keeps
                // the right icon.
                if (holder.tv_1.getText().equals(list.get(item).getRight())) {
                    holder.iv_1.setBackgroundResource(R.drawable.exam_right);
                }
                if(current==offset + 1){
                    if(!(""+ (char) (offset + 1 + 64)).equals(list.get(item).getRight())){
                        holder.iv_1.setBackgroundResource(R.drawable.exam_wrong);
                    }
                }
            }
            // The listener keeps its own offset but checks the shared isClick, so once any option
            // is answered, taps in every row do nothing.
            holder.layout_1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!isClick) {
                        //通知点击的选项
                        listviewItemClick.fileLoaded(offset + 1);
                        //设置点击选中的选项为选中颜色
                        view.setBackgroundResource(R.color.gray);
                        // The tapped option's letter, built the same way as the displayed one, is
                        // compared with the question's right letter.
                        if ((""+ (char) (offset + 1 + 64)).equals(list.get(item).getRight())) {
                            //回答正确时候所要做的事情
                            right();
                        } else {
                            //回答错误时候所要做的事情
                            wrong();
                        }
                        // Redundant after right() or wrong(), which already set the flag; it keeps
                        // the lock even if their code changes.
                        isClick = true;
                    }
                }
            });
        } else {
            holder.tv_1.setText("");
            holder.layout_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

        // The second cell follows the same rules as the first, for option offset + 2.
        if (offset + 2 <= total) {
            holder.tv_2.setText("" + (char) ((offset + 2) + 64));
            if (!click) {
                holder.iv_2.setBackgroundResource(R.drawable.chushi);
            } else {
                holder.iv_2.setBackgroundResource(R.drawable.chushi);
                if (offset + 2 == current) {
                    holder.layout_2.setBackgroundResource(R.color.colorGray);
                }
                if (holder.tv_2.getText().equals(list.get(item).getRight())) {
                    holder.iv_2.setBackgroundResource(R.drawable.exam_right);
                }
                if(current==offset + 2){
                    if(!(""+ (char) (offset + 2 + 64)).equals(list.get(item).getRight())){
                        holder.iv_2.setBackgroundResource(R.drawable.exam_wrong);
                    }
                }
            }
            holder.layout_2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!isClick) {
                        listviewItemClick.fileLoaded(offset + 2);
                        view.setBackgroundResource(R.color.gray);

                        if ((""+ (char) (offset + 2 + 64)).equals(list.get(item).getRight())) {
                            right();
                        } else {
                            //回答错误时候所要做的事情
                            wrong();
                        }
                        isClick = true;
                    }
                }
            });
        } else {
            holder.tv_2.setText("");
            holder.layout_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

        // The third cell follows the same rules, for option offset + 3.
        if (offset + 3 <= total) {
            holder.tv_3.setText("" + (char) ((offset + 3) + 64));
            if (!click) {
                holder.iv_3.setBackgroundResource(R.drawable.chushi);
            } else {
                holder.iv_3.setBackgroundResource(R.drawable.chushi);
                if (offset + 3 == current) {
                    holder.layout_3.setBackgroundResource(R.color.colorGray);
                }
                if (holder.tv_3.getText().equals(list.get(item).getRight())) {
                    holder.iv_3.setBackgroundResource(R.drawable.exam_right);
                }
                if(current==offset + 3){
                    if(!(""+ (char) (offset + 3 + 64)).equals(list.get(item).getRight())){
                        holder.iv_3.setBackgroundResource(R.drawable.exam_wrong);
                    }
                }
            }
            holder.layout_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isClick) {
                        listviewItemClick.fileLoaded(offset + 3);
                        view.setBackgroundResource(R.color.gray);

                        if ((""+ (char) (offset + 3 + 64)).equals(list.get(item).getRight())) {
                            right();
                        } else {
                            //回答错误时候所要做的事情
                            wrong();
                        }
                        isClick = true;
                    }
                }
            });
        } else {
            holder.tv_3.setText("");
            holder.layout_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

        // The fourth cell follows the same rules, for option offset + 4.
        if (offset + 4 <= total) {
            holder.tv_4.setText("" + (char) ((offset + 4) + 64));
            if (!click) {
                holder.iv_4.setBackgroundResource(R.drawable.chushi);
            } else {
                holder.iv_4.setBackgroundResource(R.drawable.chushi);

                if (offset + 4 == current) {
                    holder.layout_4.setBackgroundResource(R.color.colorGray);
                }

                if (holder.tv_4.getText().equals(list.get(item).getRight())) {
                    holder.iv_4.setBackgroundResource(R.drawable.exam_right);
                }
                if(current==offset + 4){
                    if(!(""+ (char) (offset + 4 + 64)).equals(list.get(item).getRight())){
                        holder.iv_4.setBackgroundResource(R.drawable.exam_wrong);
                    }
                }
            }
            holder.layout_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isClick) {
                        listviewItemClick.fileLoaded(offset + 4);
                        view.setBackgroundResource(R.color.gray);

                        if ((""+ (char) (offset + 4 + 64)).equals(list.get(item).getRight())) {
                            right();
                        } else {
                            //回答错误时候所要做的事情
                            wrong();
                        }
                        isClick = true;
                    }
                }
            });
        } else {
            holder.tv_4.setText("");
            holder.layout_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

        return view;
    }

    //错误回调函数
    private void wrong() {
        isTrue = false;
        // This broadcast carries current, the option number given to the constructor, not the
        // option just tapped.
        Intent intent1 = new Intent("readfragment");
        intent1.putExtra("position", current);
        intent1.putExtra("isTrue", isTrue);
        // The action is suffixed with index, so only a receiver registered for that index gets the
        // result.
        Intent intent3 = new Intent("readfragment2" + index);
        SharedPreferences share = context.getSharedPreferences("shezhi_button", Activity.MODE_PRIVATE);
        // Each setting is overwritten only when its key exists, so without the key the value from
        // an earlier call, or false, is kept.
        if (share.contains("tiaozhuan")) {
            tiaozhuan = share.getBoolean("tiaozhuan", false);
        }
        if (share.contains("jiexi")) {
            jiexi = share.getBoolean("jiexi", false);
        }

        // When called from a listener, isClick is still false here because the listener sets it
        // afterwards, so the tables are written on the first answer only.
        if (!isClick) {
            // A wrong answer adds the question to the wrong table, removes it from the right table
            // and adds it to the error table.
            dataBase_zuocuo(true, list.get(item).getId());
            dataBase_zuodui(false, list.get(item).getId());
            dataBase_error(true, list.get(item).getId());
            // The jiexi extra is sent only on a wrong answer and only when that setting is on.
            if (jiexi) {
                intent1.putExtra("jiexi", true);
            }
        }

        // The readfragment broadcast goes out before the one for this index.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
        intent3.putExtra("isTrue", isTrue);
        intent3.putExtra("tiaozhuan", tiaozhuan);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent3);
        isClick = true;
    }

    //正确回调函数
    private void right() {
        isTrue = true;
        Intent intent1 = new Intent("readfragment");
        intent1.putExtra("position", current);
        intent1.putExtra("isTrue", isTrue);
        // Unlike wrong(), readfragment is sent before the settings are read, and it never carries
        // a jiexi extra.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
        Intent intent3 = new Intent("readfragment2" + index);
        SharedPreferences share = context.getSharedPreferences("shezhi_button", Activity.MODE_PRIVATE);
        if (share.contains("tiaozhuan")) {
            tiaozhuan = share.getBoolean("tiaozhuan", false);
        }
        if (share.contains("jiexi")) {
            jiexi = share.getBoolean("jiexi", false);
        }

        if (!isClick) {
            dataBase_zuocuo(false, list.get(item).getId());
            dataBase_zuodui(true, list.get(item).getId());
            // A right answer removes the question from the error table only when the cuoti_button
            // switch is on.
            if (yichu_cuoti) {
                dataBase_error(false, list.get(item).getId());
            }
        }

        intent3.putExtra("isTrue", isTrue);
        intent3.putExtra("tiaozhuan", tiaozhuan);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent3);
        isClick = true;
    }

    /**
     * @param isShoucang 是否加入做错记录
     * @param id         当前题目的id
     */
    private void dataBase_zuocuo(boolean isShoucang, int id) {
        boolean isHave = false;
        // Nothing is recorded when zhenti is set.
        if (zhenti == null) {
            // Re-read first, so the check sees the table as it stands, also on a page built anew
            // with the lists its passage was given.
            zuocuoDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo_read", list.get(index).getCet());
            //在做错记录中查找当前题目
            for (int i = 0; i < zuocuoDaos.size(); i++) {
                // A row counts as present when its id matches and its cet equals that of the first
                // record, while the query and the write use record index.
                if (zuocuoDaos.get(i).getId() == id && zuocuoDaos.get(i).getCet().equals(list.get(0).getCet())) {
                    isHave = true;
                }
            }

            // Add when asked and absent, delete when not asked and present, and do nothing in the
            // other two cases, so no duplicate row is added.
            if (isShoucang && !isHave) {
                MyDataBase.getSingle().add_error("zuocuo_read", list.get(index).getCet(), id);
            } else {
                if (!isShoucang && isHave) {
                    MyDataBase.getSingle().delete_error("zuocuo_read", list.get(index).getCet(), id);
                }
            }
        }
    }

    //参照上面
    private void dataBase_zuodui(boolean isShoucang, int id) {
        boolean isHave = false;
        if (zhenti == null) {
            // The right table is re-read before the check, the same way as in dataBase_zuocuo.
            zuoduiDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui_read", list.get(index).getCet());
            for (int i = 0; i < zuoduiDaos.size(); i++) {
                if (zuoduiDaos.get(i).getId() == id && zuoduiDaos.get(i).getCet().equals(list.get(0).getCet())) {
                    isHave = true;
                }
            }
            if (isShoucang && !isHave) {
                MyDataBase.getSingle().add_error("zuodui_read", list.get(index).getCet(), id);
            } else {
                if (!isShoucang && isHave) {
                    MyDataBase.getSingle().delete_error("zuodui_read", list.get(index).getCet(), id);
                }
            }
        }
    }

    //参照上面
    private void dataBase_error(boolean isError, int id) {
        boolean isHave = false;
        if (zhenti == null) {
            // errorDaos is reloaded before the check, so it sees the current error_read rows.
            errorDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("error_read", list.get(0).getCet());
            for (int i = 0; i < errorDaos.size(); i++) {
                if (errorDaos.get(i).getId() == id && errorDaos.get(i).getCet().equals(list.get(0).getCet())) {
                    isHave = true;
                }
            }
            // Same add-or-delete rule on error_read, with every lookup and write keyed by the
            // first record's cet.
            if (isError && !isHave) {
                MyDataBase.getSingle().add_error("error_read", list.get(0).getCet(), id);
            } else {
                if (!isError && isHave) {
                    MyDataBase.getSingle().delete_error("error_read", list.get(0).getCet(), id);
                }
            }
        }
    }
}
