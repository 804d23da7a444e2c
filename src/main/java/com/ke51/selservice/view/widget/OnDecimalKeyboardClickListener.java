/*
 * Callbacks from DecimalKeyboardView: a digit from 0 to 9, the back key and the dot key.
 */
package com.ke51.selservice.view.widget;

/**
 * 带小数的数字键盘:0-9,back,dot
 */
public interface OnDecimalKeyboardClickListener {
    void onClick(int num);

    void onBack();

    void onDot();
}
