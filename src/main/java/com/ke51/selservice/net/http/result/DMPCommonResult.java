package com.ke51.selservice.net.http.result;

/**
 * The device platform's reply: code "000000" is success, "090058" an invalid token.
 */
public class DMPCommonResult {
    /**
     * Gson fills both fields from the reply; there are no setters.
     */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
