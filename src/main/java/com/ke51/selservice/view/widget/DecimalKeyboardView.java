/*
 * A numeric keypad view for entering decimals, with ten digit keys, a dot key and a back key. All
 * three constructors run the same setup. Setup inflates the keypad layout into this view, collects
 * the keys and makes this view their single click handler. onClick turns the tapped key's id into
 * a call on the optional listener: a digit value, onDot or onBack. When no listener is set, taps
 * are ignored.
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

public class DecimalKeyboardView extends FrameLayout implements View.OnClickListener {

    TextView tvZero;
    TextView tvNum1;
    TextView tvNum2;
    TextView tvNum3;
    TextView tvNum4;
    TextView tvNum5;
    TextView tvNum6;
    TextView tvNum7;
    TextView tvNum8;
    TextView tvNum9;
    TextView tvDot;
    RelativeLayout rlBack;


    private View mContentView;
    private OnDecimalKeyboardClickListener mListener;

    /**
     * mListNum is filled in order 0 to 9, so an index equals its digit; mListAll adds dot and back
     * for twelve views.
     */
    private ArrayList<TextView> mListNum = new ArrayList<>();
    private ArrayList<View> mListAll = new ArrayList<>();

    public DecimalKeyboardView(Context context) {
        super(context);
        setup();
    }

    public DecimalKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public DecimalKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {

        // Passing this as the root attaches the layout as a child, which is why findViewById on
        // this view finds the keys below.
        mContentView = inflate(getContext(), R.layout.layout_keyboard_decimal, this);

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
        mListAll.add(tvDot = findViewById(R.id.tv_dot));
        mListAll.add(rlBack = findViewById(R.id.rl_back));

        // Registering one handler for all twelve keys routes every tap through the switch in
        // onClick.
        for (View view : mListAll) view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each digit id maps to its value, for example tv_num_7 gives onClick(7); ids not listed
        // are ignored.
        switch (v.getId()) {
            case R.id.rl_back:
                if (mListener != null) mListener.onBack();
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
            case R.id.tv_dot:
                if (mListener != null) mListener.onDot();
                break;
        }
    }


    /**
     * Replaces any earlier listener; passing null silences the keypad.
     */
    public void setListener(OnDecimalKeyboardClickListener mListener) {
        this.mListener = mListener;
    }
}
