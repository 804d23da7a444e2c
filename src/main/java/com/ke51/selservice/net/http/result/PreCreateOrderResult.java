/*
 * Order pre-create reply whose data holds the QR code and the outer order number.
 */
package com.ke51.selservice.net.http.result;

public class PreCreateOrderResult extends KwyResult<PreCreateOrderResult.Data> {

    public static class Data {
        public String qrCode;
        public String outOrderNo;
    }

}
