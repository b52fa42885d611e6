// Stand-in for Google Play in-app billing, which cannot be had here. It answers unpaid: setup,
// the inventory query and the purchase flow each report a failure, and nothing makes it report a
// purchase.
package com.garvoria.myjwnote.util;

import android.app.Activity;
import android.content.Context;

public class IabHelper {
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Ignores both arguments, while the library's IabHelper keeps the context and the key.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Calls back at once, where the library's helper answers only after its billing service
        // connects.
        listener.onIabSetupFinished(unavailable());
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(unavailable(), new Inventory());
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        listener.onIabPurchaseFinished(unavailable(), null);
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable");
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
    }
}
