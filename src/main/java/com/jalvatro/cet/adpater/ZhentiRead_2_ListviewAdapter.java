/*
 * Shows the answer options of one reading question as rows of four lettered choices and records
 * the user's pick. The constructor uses reflection to count the non-empty getAn1..getAn20 values
 * of the chosen ReadDao, sizes the list at that count divided by four and rounded up, and loads
 * the night-mode and error-removal switches from SharedPreferences. getView labels each slot A, B,
 * C… from its position, grays the slot matching current, and wires clicks that compare the letter
 * with getRight(). A click then updates the zuocuo_read_mokao, zuodui_read_mokao and error_read
 * tables through MyDataBase and reports itself by local broadcasts to "readfragment",
 * "readfragment2" and "readfragmentchild2".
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

/**
 * 阅读选项，做题
 */
public class ZhentiRead_2_ListviewAdapter extends BaseAdapter {
    private Context context;
    private List<ReadDao> list;
    /**
     * Question whose answer getters are counted in the constructor; it is chosen by model and is
     * not used after that.
     */
    private ReadDao readDao;
    private Field[] flds;
    /**
     * total is the number of non-empty getAnN values, and lie is the row count getCount reports:
     * total divided by four, rounded up.
     */
    private int total, lie,
            index;//第几题
    /**
     * 1-based option number whose slot gets the gray background; for example, 6 grays the second
     * slot of row 1, because offset 4 plus 2 is 6.
     */
    private int current;
    /**
     * Index into list of the question being answered; the answer check, the stored ids and both
     * broadcasts use it.
     */
    private int item;
    /**
     * Starts as the value the caller passes; the first click in this adapter sends "readfragment"
     * only while it is false, then sets it to true so later clicks skip that broadcast.
     */
    private boolean ABCD;
    private ViewHolder holder;
    /**
     * errorDaos is the cached error_read rows that dataBase_error checks before writing, so it
     * must be non-null before the first click; zuocuoDaos is replaced by a fresh query on each
     * dataBase_zuocuo call.
     */
    private List<ErrorDao> errorDaos, zuocuoDaos;
    private List<ShoucangDao> zuoduiDaos;
    /**
     * Read from "cuoti_button"/"switch"; when true, a correct answer also removes the question
     * from error_read.
     */
    private boolean yichu_cuoti;
    /**
     * Night mode, read from "shezhi_button"/"yejian"; it picks the row background colour in
     * getView.
     */
    private boolean yejian;
    /**
     * Last value read for "tiaozhuan"; if the key is absent it keeps its earlier value, which
     * starts as false. right() and wrong() forward it in the "readfragment2" broadcast.
     */
    private boolean tiaozhuan;

    /**
     * If list is null nothing is counted, lie stays 0 and the list shows no rows. With model 8 the
     * question is list.get(index), otherwise list.get(item); clicks always check list.get(item).
     */
    public ZhentiRead_2_ListviewAdapter(final int model, int current, boolean ABCD, List<ErrorDao> errorDaos,
                                        List<ErrorDao> zuocuoDaos,
                                        List<ShoucangDao> zuoduiDaos,
                                        int index, int item, List<ReadDao> list, Context context) {
        this.context = context;
        this.list = list;
        this.index = index;
        this.current = current;
        this.item = item;
        this.zuocuoDaos = zuocuoDaos;
        this.zuoduiDaos = zuoduiDaos;
        this.errorDaos = errorDaos;
        this.ABCD = ABCD;

        if (list != null) {
            readDao = list.get(model == 8 ? index : item);
            //得到该实体类的字节码
            Class cls = readDao.getClass();
            flds = cls.getDeclaredFields();
            //总共有多少题
            for (int i = 10; i < 30; i++) {
                Object value = null;
                try {
                    //getAn后面+序号，得到方法，再执行invoke即可获取属性值
                    Method getXxxMethod = cls.getMethod("getAn" + (i - 9));
                    // 调用该方法，返回值存放在value中
                    value = getXxxMethod.invoke(readDao);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (value != null && !value.equals("")) {
                    total++;
                }
            }

            // Ceiling division, for example: total 7 gives remainder 3 and lie 2; total 8 gives
            // lie 2; total 0 gives lie 0.
            int now = total % 4;//除以4，是否有余数
            if (now > 0) {
                lie = total / 4 + 1;
            } else {
                lie = total / 4;
            }

            SharedPreferences share = context.getSharedPreferences("cuoti_button", Context.MODE_PRIVATE);
            // If the key has never been written the flag stays false.
            if (share.contains("switch")) {
                yichu_cuoti = share.getBoolean("switch", false);
            }

            SharedPreferences share1 = context.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
            if (share1.contains("yejian")) {
                yejian = share1.getBoolean("yejian", false);
            }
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rend_content2_item, null);
            holder = new ViewHolder();
            // A row root is saved only for positions 0 to 4, and only when that row is newly
            // inflated, so the night-mode colouring below reaches at most these five roots.
            if (position == 0) {
                all = (LinearLayout) convertView.findViewById(R.id.all);
            }
            if (position == 1) {
                all1 = (LinearLayout) convertView.findViewById(R.id.all);
            }
            if (position == 2) {
                all2 = (LinearLayout) convertView.findViewById(R.id.all);
            }
            if (position == 3) {
                all3 = (LinearLayout) convertView.findViewById(R.id.all);
            }
            if (position == 4) {
                all4 = (LinearLayout) convertView.findViewById(R.id.all);
            }

            holder.tv_1 = (TextView) convertView.findViewById(R.id.read_tv_a);
            holder.tv_2 = (TextView) convertView.findViewById(R.id.read_tv_b);
            holder.tv_3 = (TextView) convertView.findViewById(R.id.read_tv_c);
            holder.tv_4 = (TextView) convertView.findViewById(R.id.read_tv_d);
            holder.iv_1 = (ImageView) convertView.findViewById(R.id.read_image_a);
            holder.iv_2 = (ImageView) convertView.findViewById(R.id.read_image_b);
            holder.iv_3 = (ImageView) convertView.findViewById(R.id.read_image_c);
            holder.iv_4 = (ImageView) convertView.findViewById(R.id.read_image_d);
            holder.layout_1 = (LinearLayout) convertView.findViewById(R.id.read_a);
            holder.layout_2 = (LinearLayout) convertView.findViewById(R.id.read_b);
            holder.layout_3 = (LinearLayout) convertView.findViewById(R.id.read_c);
            holder.layout_4 = (LinearLayout) convertView.findViewById(R.id.read_d);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every call recolours all saved row roots, not just this row. Text is black in both
        // modes.
        if (yejian) {
            if (all != null) {
                all.setBackgroundResource(R.color.gray_dark);
            }
            if (all1 != null) {
                all1.setBackgroundResource(R.color.gray_dark);
            }
            if (all2 != null) {
                all2.setBackgroundResource(R.color.gray_dark);
            }
            if (all3 != null) {
                all3.setBackgroundResource(R.color.gray_dark);
            }
            if (all4 != null) {
                all4.setBackgroundResource(R.color.gray_dark);
            }
            holder.tv_1.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.tv_2.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.tv_3.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.tv_4.setTextColor(ContextCompat.getColor(context, R.color.black));

        } else {
            if (all != null) {
                all.setBackgroundResource(R.color.white);
            }
            if (all1 != null) {
                all1.setBackgroundResource(R.color.white);
            }
            if (all2 != null) {
                all2.setBackgroundResource(R.color.white);
            }
            if (all3 != null) {
                all3.setBackgroundResource(R.color.white);
            }
            if (all4 != null) {
                all4.setBackgroundResource(R.color.white);
            }
            holder.tv_1.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.tv_2.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.tv_3.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.tv_4.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        // For example, position 1 gives offset 4, so the slots cover options 5 to 8 and are
        // labeled E to H.
        final int offset = position * 4;//偏移量

        // 当前选中的选项置灰
        if (offset + 1 == current) {//第1次偏移
            holder.layout_1.setBackgroundResource(R.color.gray);
        }
        if (offset + 2 == current) {//第2次偏移
            holder.layout_2.setBackgroundResource(R.color.gray);
        }
        if (offset + 3 == current) {//第3次偏移
            holder.layout_3.setBackgroundResource(R.color.gray);
        }
        if (offset + 4 == current) {//第4次偏移
            holder.layout_4.setBackgroundResource(R.color.gray);
        }

        // The slot is active only if its option number is within total. Adding 64 turns option 1
        // into 65, which is 'A'.
        if (offset + 1 <= total) {
            holder.tv_1.setText((char) (offset + 1 + 64) + "");
            holder.iv_1.setBackgroundResource(R.drawable.chushi);
            holder.layout_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first click in this adapter sends "readfragment".
                    if (!ABCD) {
                        Intent intent = new Intent("readfragment");
                        intent.putExtra("ti", 1);
                        // For example, item 7 and index 1 give position 2.
                        intent.putExtra("position", item - (index * 5));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        ABCD = true;
                    }

                    // The slot letter, such as "A" for option 1, is compared with the stored
                    // answer string; a match calls right(), anything else calls wrong().
                    if (((char) (offset + 1 + 64) + "").equals(list.get(item).getRight())) {
                        right();
                    } else {
                        wrong();
                    }
                    // Sent on every click, after right() or wrong() has written the tables and
                    // sent "readfragment2". It carries the 1-based option number.
                    Intent intent = new Intent("readfragmentchild2");
                    intent.putExtra("index", offset + 1);
                    intent.putExtra("item", item);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
        } else {
            // An empty slot gets a blank label and a listener that does nothing, which replaces
            // any listener left on a reused view.
            holder.tv_1.setText("");
            holder.layout_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        if (offset + 2 <= total) {
            // Same flow as the first slot for option offset+2; with offset 0 the label is 'B'.
            holder.tv_2.setText((char) (offset + 2 + 64) + "");
            holder.iv_2.setBackgroundResource(R.drawable.chushi);
            holder.layout_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ABCD) {
                        Intent intent = new Intent("readfragment");
                        intent.putExtra("ti", 1);
                        intent.putExtra("position", item - (index * 5));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        ABCD = true;
                    }
                    if (((char) (offset + 2 + 64) + "").equals(list.get(item).getRight())) {
                        right();
                    } else {
                        wrong();
                    }
                    Intent intent = new Intent("readfragmentchild2");
                    intent.putExtra("index", offset + 2);
                    intent.putExtra("item", item);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
        } else {
            holder.tv_2.setText("");
            holder.layout_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        if (offset + 3 <= total) {
            // Same flow for option offset+3; with offset 0 the label is 'C'.
            holder.tv_3.setText((char) (offset + 3 + 64) + "");
            holder.iv_3.setBackgroundResource(R.drawable.chushi);
            holder.layout_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ABCD) {
                        Intent intent = new Intent("readfragment");
                        intent.putExtra("ti", 1);
                        intent.putExtra("position", item - (index * 5));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        ABCD = true;
                    }
                    if (((char) (offset + 3 + 64) + "").equals(list.get(item).getRight())) {
                        right();
                    } else {
                        wrong();
                    }
                    Intent intent = new Intent("readfragmentchild2");
                    intent.putExtra("index", offset + 3);
                    intent.putExtra("item", item);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
        } else {
            holder.tv_3.setText("");
            holder.layout_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        if (offset + 4 <= total) {
            // Same flow for option offset+4; with offset 0 the label is 'D'.
            holder.tv_4.setText((char) (offset + 4 + 64) + "");
            holder.iv_4.setBackgroundResource(R.drawable.chushi);
            holder.layout_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ABCD) {
                        Intent intent = new Intent("readfragment");
                        intent.putExtra("ti", 1);
                        intent.putExtra("position", item - (index * 5));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        ABCD = true;
                    }
                    if (((char) (offset + 4 + 64) + "").equals(list.get(item).getRight())) {
                        right();
                    } else {
                        wrong();
                    }
                    Intent intent = new Intent("readfragmentchild2");
                    intent.putExtra("index", offset + 4);
                    intent.putExtra("item", item);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
        } else {
            holder.tv_4.setText("");
            holder.layout_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the slot views in the row's tag, so a reused row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView tv_1, tv_2, tv_3, tv_4;
        ImageView iv_1, iv_2, iv_3, iv_4;
        LinearLayout layout_1, layout_2, layout_3, layout_4;
    }

    /**
     * Re-reads the "tiaozhuan" setting on every call. It adds the question to zuocuo_read_mokao,
     * removes it from zuodui_read_mokao and adds it to error_read, and broadcasts only after those
     * writes.
     */
    private void wrong() {
        Intent intent = new Intent("readfragment2");
        SharedPreferences share = context.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        if (share.contains("tiaozhuan")) {
            tiaozhuan = share.getBoolean("tiaozhuan", false);
        }
        dataBase_zuocuo(true, list.get(item).getId());//存入作错
        dataBase_zuodui(false, list.get(item).getId());
        dataBase_error(true, list.get(item).getId());//存入错题
        intent.putExtra("tiaozhuan", tiaozhuan);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Mirror of wrong(): it clears zuocuo_read_mokao and marks zuodui_read_mokao. It removes the
     * question from error_read only when yichu_cuoti is set, so by default a correct answer leaves
     * an earlier error entry in place.
     */
    private void right() {
        Intent intent = new Intent("readfragment2");
        SharedPreferences share = context.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        if (share.contains("tiaozhuan")) {
            tiaozhuan = share.getBoolean("tiaozhuan", false);
        }
        dataBase_zuocuo(false, list.get(item).getId());
        dataBase_zuodui(true, list.get(item).getId());//存入作对
        if (yichu_cuoti) {
            dataBase_error(false, list.get(item).getId());
        }
        intent.putExtra("tiaozhuan", tiaozhuan);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

//作错

    private void dataBase_zuocuo(boolean cun, int id) {
        // Queries rows for the cet of list.get(index) on each call, but matches an existing row on
        // id and the cet of list.get(0). With cun true it adds only if the row is absent; with cun
        // false it deletes only if present. Repeated calls with the same arguments therefore
        // change nothing.
        zuocuoDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo_read_mokao", list.get(index).getCet());
        boolean you = false;
        for (int i = 0; i < zuocuoDaos.size(); i++) {
            if (zuocuoDaos.get(i).getId() == id &&
                    zuocuoDaos.get(i).getCet().equals(list.get(0).getCet())) {
                you = true;
            }
        }

        if (cun && !you) {
            MyDataBase.getSingle().add_error("zuocuo_read_mokao", list.get(index).getCet(), id);
        } else if (!cun && you) {
            MyDataBase.getSingle().delete_error("zuocuo_read_mokao", list.get(index).getCet(), id);
        }
    }

    //作对
    private void dataBase_zuodui(boolean cun, int id) {

        // Same check-then-write logic as dataBase_zuocuo, applied to the zuodui_read_mokao table.
        zuoduiDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui_read_mokao", list.get(index).getCet());
        boolean you = false;
        for (int i = 0; i < zuoduiDaos.size(); i++) {
            if (zuoduiDaos.get(i).getId() == id &&
                    zuoduiDaos.get(i).getCet().equals(list.get(0).getCet())) {
                you = true;
            }
        }

        if (cun && !you) {
            MyDataBase.getSingle().add_error("zuodui_read_mokao", list.get(index).getCet(), id);
        } else if (!cun && you) {
            MyDataBase.getSingle().delete_error("zuodui_read_mokao", list.get(index).getCet(), id);
        }
    }

    //存入错题
    private void dataBase_error(boolean cun, int id) {
        // Unlike the two methods above, the check uses the cached errorDaos instead of a new
        // query. Every cet here comes from list.get(0).
        boolean you = false;
        for (int i = 0; i < errorDaos.size(); i++) {
            if (errorDaos.get(i).getId() == id &&
                    errorDaos.get(i).getCet().equals(list.get(0).getCet())) {
                you = true;
            }
        }

        if (cun && !you) {
            MyDataBase.getSingle().add_error("error_read", list.get(0).getCet(), id);
        } else if (!cun && you) {
            MyDataBase.getSingle().delete_error("error_read", list.get(0).getCet(), id);
        }

        // Reloading the list after the write lets the next check see the row that was just added
        // or deleted.
        errorDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("error_read", list.get(0).getCet());

    }


    // 每一行的根布局
    public LinearLayout all, all1, all2, all3, all4;
}
