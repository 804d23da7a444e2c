package com.ke51.selservice.utlis;

import android.view.View;

public class ErrorRecorder {

    private static final ErrorRecorder ourInstance = new ErrorRecorder();
    private final String endpoint = "http://cn-hangzhou.sls.aliyuncs.com";
    private final String project = "your-sls-project";
    private final String logStore = "client";

    public static ErrorRecorder get() {
        return ourInstance;
    }

    private ErrorRecorder() {
        setupSLSClient();
    }

    public void commitErr(Throwable e){
        commit("Exception",e);
    }

    private void setupSLSClient() {
    }

    public void commit(String cause,Object... args){
    }

    public void insertLogToDB(View v) {
    }
}
