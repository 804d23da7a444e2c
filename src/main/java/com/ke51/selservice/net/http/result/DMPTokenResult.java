/*
 * Device platform token reply: shared code and message, with the token nested under data.
 */
package com.ke51.selservice.net.http.result;

public class DMPTokenResult extends DMPCommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
