// Part of the stand-in for Google Play in-app billing: the result of a billing call.
package com.garvoria.myjwnote.util;

public class IabResult {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * Shows the raw response number, where the library's IabResult shows a description.
     */
    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
