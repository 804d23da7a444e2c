package com.alipay.iot.sdk.datadriver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Alipay IoT SDK's data driver (not served by any registry): it keeps each
 * transaction reported to it, as the device would before uploading.
 */
public class DataDriverAPI {
    public enum TransactionDataType {
        TransactionDataTypeFToken, TransactionDataTypeQrCode
    }

    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    public void dataDriverReportTransaction(TransactionDataType type, String posData) {
        reports.add(type.name() + ":" + posData);
    }

    public List<String> getReports() {
        return reports;
    }
}
