package com.ke51.selservice.net.http;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A 2xx reply with a body goes to success; any other outcome to failure with its kind and the
 * HTTP code (0 when no reply came).
 */
public abstract class CallbackPro<T> implements Callback<T> {

    public enum ErrorType {
        NETWORK, HTTP, EMPTY_BODY
    }

    public abstract void success(T data);

    public abstract void failure(ErrorType type, int httpCode);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A non-2xx reply is reported as HTTP with its code, even when it has a body.
        if (!response.isSuccessful()) {
            failure(ErrorType.HTTP, response.code());
        } else if (response.body() == null) {
            failure(ErrorType.EMPTY_BODY, response.code());
        } else {
            success(response.body());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Any thrown failure, an unreadable body included, is reported as NETWORK with code 0.
        failure(ErrorType.NETWORK, 0);
    }
}
