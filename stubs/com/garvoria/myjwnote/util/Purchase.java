// Part of the stand-in for Google Play in-app billing, which never makes a purchase.
package com.garvoria.myjwnote.util;

public class Purchase {
    private String mSku;

    public String getSku() {
        // Always null, as nothing sets mSku; the library's Purchase reads it from the purchase
        // data.
        return mSku;
    }
}
