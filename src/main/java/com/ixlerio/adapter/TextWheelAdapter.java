/*
 * Feeds a list of strings to a wheel view, one row per string, rendering each string as HTML in
 * the cell_wheel layout.
 */
package com.ixlerio.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerio.standard.bt.R;
import com.ixlerio.view.wheel.adapter.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class TextWheelAdapter extends AbstractWheelAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> dataList = new ArrayList<>();

    public TextWheelAdapter(Context mContext, List<String> mDatas) {
        context = mContext;
        inflater = LayoutInflater.from(context);
        dataList = mDatas;
    }

    @Override
    public int getItemsCount() {
        return dataList.size();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the wheel supplies one, and inflates a new one only when it
        // does not.
        if (convertView==null){
            convertView=inflater.inflate(R.layout.cell_wheel,null);

        }
        TextView textView = (TextView) convertView.findViewById(R.id.text_cell_wheel);
        // Html.fromHtml parses the text as markup, so tags style it and a literal < or & must be
        // escaped.
        textView.setText(Html.fromHtml(dataList.get(index)));
        return convertView;

    }
}
