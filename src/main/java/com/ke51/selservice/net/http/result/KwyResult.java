/*
 * Reply shape whose status is held in code and msg. isSucceed, getErrcode and getErrMsg are
 * redirected to these fields, while needSync and needQuery still read the inherited errcode.
 */
package com.ke51.selservice.net.http.result;

import android.text.TextUtils;

public class KwyResult <T> extends BaseResult {

    protected String code;
    protected String msg;

    public T data;

    @Override
    public boolean isSucceed() {
        return !TextUtils.isEmpty(code) && code.equals("0");
    }

    @Override
    public String getErrcode() {
        return code;
    }

    @Override
    public String getErrMsg() {
        return msg;
    }
}
