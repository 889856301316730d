/*
 * Lists body measurements as check-box rows showing time, fat, lean mass and weight. Background
 * colours come from the static tag methods, which use the reading and the user's sex and height.
 * Check state is kept twice: in checkMap, keyed by row position, and in each MeasureData's ischeck
 * flag. A tap on a row updates both, then notifies the registered OnCheckChangeListener. Callers
 * read the selection through getCheckDatas, getcheckcount or getCheckMap, and must call
 * notifyDataSetChanged after changing the list so checkMap matches the new positions.
 */
package com.ixlerio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixlerio.model.MeasureData;
import com.ixlerio.model.UserInfo;
import com.ixlerio.standard.bt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SumlistAdapter extends BaseAdapter {
    private Context context;
    private List<MeasureData> datas;
    private LayoutInflater layoutInflater;
    /**
     * Three y letters print the full year, because SimpleDateFormat truncates the year only when
     * exactly two letters are given.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyy-MM-dd HH:mm");
    /**
     * Must hold a key for every position from 0 to getCount()-1, since getView and the tap handler
     * unbox checkMap.get(position) directly.
     */
    private Map<Integer, Boolean> checkMap = new HashMap<>();
    /**
     * Read by fatTag and lbmTag for every row, so it must be set before the list is drawn;
     * setUserInfo changes it only for rows drawn afterwards.
     */
    private UserInfo userInfo;

    private OnCheckChangeListener listener;

    public SumlistAdapter(Context mContext, List<MeasureData> mDatas, UserInfo userinfo) {
        context = mContext;
        datas = mDatas;
        layoutInflater = LayoutInflater.from(context);
        // Every row starts unchecked here, whatever the items' ischeck says; only
        // notifyDataSetChanged copies ischeck into the map.
        for (int i = 0; i < datas.size(); i++) {
            checkMap.put(i, false);
        }
        userInfo = userinfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {

        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when it moves in the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Cell cell = new Cell();
        // Every row is inflated anew; recycled views are not reused
        convertView = layoutInflater.inflate(R.layout.cell_sumlist, null);
        cell.cBox = (CheckBox) convertView.findViewById(R.id.cb_cell_sumlist);
        cell.fatTv = (TextView) convertView.findViewById(R.id.text_cell_sumlist_fat);
        cell.timeTv = (TextView) convertView.findViewById(R.id.text_cell_sumlist_time);
        cell.musleTv = (TextView) convertView.findViewById(R.id.text_cell_sumlist_musle);
        cell.weightTv = (TextView) convertView.findViewById(R.id.text_cell_sumlist_weight);
        convertView.setTag(cell);
        MeasureData data = datas.get(position);
        // 6553.5 is exactly representable as a float, so this == test matches a reading stored as
        // that value, and such a reading is shown as err.
        if (data.getFat() == 6553.5) {
            cell.fatTv.setText("err");

        } else {
            cell.fatTv.setText(data.getFat() + "");
        }
        cell.timeTv.setText(simpleDateFormat.format(new Date(data.getMeasureTime()) ));
        if (data.getLbm() == 6553.5) {
            cell.musleTv.setText("err");
        } else {
            cell.musleTv.setText(data.getLbm() + "");
        }
        if (data.getBmi() == 6553.5) {
            cell.weightTv.setText("err");
        } else {
            // This cell shows getW(), while its err test and, below, its colour both come from the
            // bmi reading.
            cell.weightTv.setText(data.getW() + "");
        }
        // The tag methods run after the texts are set, so for a 6553.5 reading their 错误 text
        // replaces the err written above.
        bmiTag(data.getBmi(), cell.weightTv);
        fatTag(userInfo, data.getFat(), cell.fatTv);
        lbmTag(userInfo, data.getLbm(), cell.musleTv);
        // The box state is restored before the listener is attached, so this setChecked call
        // cannot trigger the toggle below.
        if (checkMap.get(position)) {
            cell.cBox.setChecked(true);
        } else {
            cell.cBox.setChecked(false);
        }
        cell.cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Flips the stored state instead of reading isChecked, which keeps checkMap and
                // the item's ischeck flag in step. listener is called without a null test, so
                // setOnCheckChangeListener must have been called before any box is tapped.
                if (checkMap.get(position)) {
                    checkMap.put(position, false);
                    datas.get(position).setIscheck(false);
                } else {
                    checkMap.put(position, true);
                    datas.get(position).setIscheck(true);
                }
                listener.onCheckChange();
            }
        });
        return convertView;
    }

    public List<MeasureData> getCheckDatas() {
        // Keys are visited in HashMap iteration order, so the result need not follow list order.
        List<MeasureData> ds = new ArrayList<MeasureData>();
        Set<Integer> indexSet = checkMap.keySet();
        for (Integer index : indexSet) {
            if (checkMap.get(index)) {
                ds.add(datas.get(index));
            }
        }
        return ds;
    }

    /**
     * Counts the true values in checkMap, so it always equals getCheckDatas().size().
     */
    public int getcheckcount() {
        int count=0;
        Set<Integer> indexSet = checkMap.keySet();
        for (Integer index : indexSet) {
            if (checkMap.get(index)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the live map, so a caller's changes alter what getView shows and what the other
     * getters return.
     */
    public Map<Integer, Boolean> getCheckMap() {
        return checkMap;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Holds one row's views; it is stored as the row tag, but getView never reads it back.
     */
    private class Cell {
        CheckBox cBox;
        TextView timeTv;
        TextView fatTv;
        TextView musleTv;
        TextView weightTv;
    }

    public interface OnCheckChangeListener {
        public void onCheckChange();
    }

    /**
     * Rebuilds checkMap from each item's ischeck after the list changes, so check state follows
     * the new list contents by position and no key outlives its row.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        checkMap.clear();
        for (int i = 0; i < datas.size(); i++) {
            checkMap.put(i, datas.get(i).isIscheck());
        }
    }

    /**
     * Colours lbmtagTxt with one of three colours by comparing lbm to a low and a high bound
     * chosen from the user's sex and height band. For example, sex 1 at height 165 uses 44 and
     * 52.4, so lbm 50 gets #56BAF8 and lbm 53 gets #51C36B. A NaN lbm matches no band and leaves
     * the background unchanged.
     */
    public static void lbmTag(UserInfo userInfo, float lbm, TextView lbmtagTxt) {
        int userHeight = userInfo.getHeight();
        // Sex 1 uses height bands below 160, 160 to 170 and above 170. Every other sex value uses
        // below 150, 150 to 160 and above 160, so every int height falls into exactly one band.
        if (userInfo.getSex() == 1) {//男
            if (userHeight < 160) {
                if (lbm < 38.5) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#aeaeae"));
                } else if (lbm >= 38.5 && lbm <= 46.5) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#56BAF8"));
                } else if (lbm > 46.5) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#51C36B"));
                }
            } else if (userHeight >= 160 && userHeight <= 170) {
                if (lbm < 44) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#aeaeae"));
                } else if (lbm >= 44 && lbm <= 52.4) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#56BAF8"));
                } else if (lbm > 52.4) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#51C36B"));
                }
            } else if (userHeight > 170) {
                if (lbm < 49.4) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#aeaeae"));
                } else if (lbm >= 49.4 && lbm <= 59.4) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#56BAF8"));
                } else if (lbm > 59.4) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#51C36B"));
                }
            }

        } else {//女
            if (userHeight < 150) {
                if (lbm < 29.1) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#aeaeae"));
                } else if (lbm >= 29.1 && lbm <= 34.7) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#56BAF8"));
                } else if (lbm > 34.7) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#51C36B"));
                }
            } else if (userHeight >= 150 && userHeight <= 160) {
                if (lbm < 32.9) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#aeaeae"));
                } else if (lbm >= 32.9 && lbm <= 37.5) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#56BAF8"));
                } else if (lbm > 37.5) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#51C36B"));
                }
            } else if (userHeight > 160) {
                if (lbm < 36.5) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#aeaeae"));
                } else if (lbm >= 36.5
                        && lbm <= 42.5) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#56BAF8"));
                } else if (lbm > 42.5) {
                    lbmtagTxt.setBackgroundColor(Color
                            .parseColor("#51C36B"));
                }
            }

        }
        // Runs after the band checks, so a 6553.5 reading, which first lands in the top band, ends
        // with 错误 text on #aeaeae.
        if (lbm == 6553.5) {
            lbmtagTxt.setText("错误");
            lbmtagTxt.setBackgroundColor(Color.parseColor("#aeaeae"));
        }
    }

    /**
     * Uses the same three-colour scheme as lbmTag, with bounds from sex alone: 10 and 17 for sex
     * 1, otherwise 17 and 23, both ends inclusive. For example, fat 20 gives #FD9434 for sex 1 and
     * #56BAF8 for any other value.
     */
    public static void fatTag(UserInfo userInfo, float fat, TextView rateTv) {
        if (userInfo.getSex() == 1) {//男
            if (fat < 10) {
                rateTv.setBackgroundColor(Color.parseColor("#aeaeae"));
            } else if (fat >= 10 && fat <= 17) {
                rateTv.setBackgroundColor(Color.parseColor("#56BAF8"));
            } else if (fat > 17) {
                rateTv.setBackgroundColor(Color.parseColor("#FD9434"));
            }
        } else {//女
            if (fat < 17) {
                rateTv.setBackgroundColor(Color.parseColor("#aeaeae"));
            } else if (fat >= 17 && fat <= 23) {
                rateTv.setBackgroundColor(Color.parseColor("#56BAF8"));
            } else if (fat > 23) {
                rateTv.setBackgroundColor(Color.parseColor("#FD9434"));
            }
        }

        if (fat == 6553.5) {
            rateTv.setText("错误");
            rateTv.setBackgroundColor(Color.parseColor("#aeaeae"));
        }
    }

    /**
     * Every bmi except 6553.5 gets #56BAF8; only that value changes the text and colour.
     */
    public static void bmiTag(float bmi, TextView rate) {
        rate.setBackgroundColor(Color.parseColor("#56BAF8"));
        if (bmi == 6553.5) {
            rate.setText("错误");
            rate.setBackgroundColor(Color.parseColor("#aeaeae"));
        }
    }

}
