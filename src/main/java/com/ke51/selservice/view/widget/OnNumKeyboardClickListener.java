/*
 * Callbacks from NumKeyboardView: a digit from 0 to 9, the delete key and the clear key.
 */
package com.ke51.selservice.view.widget;

/**
 * 纯数字键盘:0-9,delete,clear
 */
public interface OnNumKeyboardClickListener {
    void onClick(int num);

    void onDelete();

    void onClear();
}
