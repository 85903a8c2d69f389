/*
 * Compound view that inflates a count row and a name row into itself; the name is fixed at
 * inflation from the statview_text attribute, and only the count changes afterwards through
 * setStatCount.
 */
package com.vallavex.hangjia.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetro.hangjia.R;

/**
 * A count with its name below it (statview_text), e.g. the number of answers of a baike.
 */
public class HDStatView extends LinearLayout {

    private TextView mTextViewStatCount;

    public HDStatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated with this as root, so the layout's views become children of this vertical
        // LinearLayout and findViewById reaches them directly.
        LayoutInflater.from(context).inflate(R.layout.hd_stat_view, this);
        mTextViewStatCount = (TextView) findViewById(R.id.txt_stat_item_count);
        TextView textViewStatName = (TextView) findViewById(R.id.txt_stat_item_name);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HDStatView);
        textViewStatName.setText(a.getString(R.styleable.HDStatView_statview_text));
        // The name is read once, so the TypedArray is returned straight away.
        a.recycle();
    }

    public void setStatCount(int count) {
        mTextViewStatCount.setText(String.valueOf(count));
    }
}
