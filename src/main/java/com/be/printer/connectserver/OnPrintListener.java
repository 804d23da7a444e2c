package com.be.printer.connectserver;

/**
 * Told once per written copy whether the printer took the job; msg says why when it did not.
 */
public interface OnPrintListener {
    /**
     * BtConnectService passes an empty msg whenever ok is true.
     */
    void onPrintCompleted(boolean ok, String msg);
}
