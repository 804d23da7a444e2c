/*
 * Base reply shape for every result type here: errcode and errmsg are held as strings, and
 * isSucceed, needSync and needQuery each match errcode against one literal.
 */
package com.ke51.selservice.net.http.result;

import android.text.TextUtils;

import java.io.Serializable;

public class BaseResult implements Serializable {

    public String errcode;
    public String errmsg;

    public String pay_no;

    /**
     * Builds a reply locally from an int code: BaseResult(0, msg) stores "0", so isSucceed then
     * returns true.
     */
    public BaseResult(int errcode, String errmsg) {
        this.errcode = "" + errcode;
        this.errmsg = errmsg;
    }

    public BaseResult() {}

    /**
     * A null or empty errcode counts as failure.
     */
    public boolean isSucceed() {
        return !TextUtils.isEmpty(errcode) && errcode.equals("0");
    }

    public boolean needSync() {
        return !TextUtils.isEmpty(errcode) && errcode.equals("NEED_SYNCHRO");
    }

    public boolean needQuery() {
        return !TextUtils.isEmpty(errcode) && errcode.equals("NEED_QUERY");
    }

    public String getErrMsg() {
        return errmsg;
    }

    public String getErrcode() {
        return errcode;
    }
}
