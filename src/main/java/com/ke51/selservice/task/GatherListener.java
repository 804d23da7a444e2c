/*
 * Receives the results of a payment run: progress messages, errors, added entries and the
 * completed list.
 */
package com.ke51.selservice.task;

import com.ke51.selservice.module.order.PayMethod;

import java.util.ArrayList;

public interface GatherListener {
    void onChangeToWalletSucceed();

    void onPayLoopQuery(String msg);

    void onPayError(String msg);

    void onPayAdded(PayMethod pm);

    void onPayComplete(ArrayList<PayMethod> paixus);
}
