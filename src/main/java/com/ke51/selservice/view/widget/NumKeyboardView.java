/*
 * A numeric keypad view with ten digit keys, a clear key and a delete key. All three constructors
 * run the same setup. Setup inflates the code-keypad layout into this view, collects the keys and
 * makes this view their single click handler. onClick turns the tapped key's id into a call on the
 * optional listener: a digit value, onClear or onDelete. When no listener is set, taps are
 * ignored.
 */
package com.ke51.selservice.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ke51.selservice.R;

import java.util.ArrayList;

public class NumKeyboardView extends FrameLayout implements View.OnClickListener {

    TextView tvNum1;
    TextView tvNum2;
    TextView tvNum3;
    TextView tvNum4;
    TextView tvNum5;
    TextView tvNum6;
    TextView tvNum7;
    TextView tvNum8;
    TextView tvNum9;
    TextView tvClear;
    TextView tvZero;
    RelativeLayout rlDelete;

    private View mContentView;
    private OnNumKeyboardClickListener mListener;

    /**
     * mListNum is filled in order 0 to 9, so an index equals its digit; mListAll adds clear and
     * delete for twelve views.
     */
    private ArrayList<TextView> mListNum = new ArrayList<>();
    private ArrayList<View> mListAll = new ArrayList<>();

    public NumKeyboardView(Context context) {
        super(context);
        setup();
    }

    public NumKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public NumKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {

        // Passing this as the root attaches the layout as a child, so findViewById on this view
        // finds the keys below.
        mContentView = inflate(getContext(), R.layout.layout_keyboard_code, this);

        mListNum.add(tvZero = findViewById(R.id.tv_zero));
        mListNum.add(tvNum1 = findViewById(R.id.tv_num_1));
        mListNum.add(tvNum2 = findViewById(R.id.tv_num_2));
        mListNum.add(tvNum3 = findViewById(R.id.tv_num_3));
        mListNum.add(tvNum4 = findViewById(R.id.tv_num_4));
        mListNum.add(tvNum5 = findViewById(R.id.tv_num_5));
        mListNum.add(tvNum6 = findViewById(R.id.tv_num_6));
        mListNum.add(tvNum7 = findViewById(R.id.tv_num_7));
        mListNum.add(tvNum8 = findViewById(R.id.tv_num_8));
        mListNum.add(tvNum9 = findViewById(R.id.tv_num_9));
        mListAll.addAll(mListNum);
        mListAll.add(tvClear = findViewById(R.id.tv_clear));
        mListAll.add(rlDelete = findViewById(R.id.rl_delete));

        // One handler for all twelve keys sends every tap through the switch in onClick.
        for (View view : mListAll) view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each digit id maps to its value, for example tv_num_4 gives onClick(4); clear and delete
        // have their own callbacks.
        switch (v.getId()) {
            case R.id.tv_clear:
                if (mListener != null) mListener.onClear();
                break;
            case R.id.rl_delete:
                if (mListener != null) mListener.onDelete();
                break;
            case R.id.tv_zero:
                if (mListener != null) mListener.onClick(0);
                break;
            case R.id.tv_num_1:
                if (mListener != null) mListener.onClick(1);
                break;
            case R.id.tv_num_2:
                if (mListener != null) mListener.onClick(2);
                break;
            case R.id.tv_num_3:
                if (mListener != null) mListener.onClick(3);
                break;
            case R.id.tv_num_4:
                if (mListener != null) mListener.onClick(4);
                break;
            case R.id.tv_num_5:
                if (mListener != null) mListener.onClick(5);
                break;
            case R.id.tv_num_6:
                if (mListener != null) mListener.onClick(6);
                break;
            case R.id.tv_num_7:
                if (mListener != null) mListener.onClick(7);
                break;
            case R.id.tv_num_8:
                if (mListener != null) mListener.onClick(8);
                break;
            case R.id.tv_num_9:
                if (mListener != null) mListener.onClick(9);
                break;
        }
    }

    /**
     * Replaces any earlier listener; passing null silences the keypad.
     */
    public void setListener(OnNumKeyboardClickListener mListener) {
        this.mListener = mListener;
    }
}
