// Part of the stand-in for Google Play in-app billing: an inventory that holds no purchase.
package com.garvoria.myjwnote.util;

public class Inventory {
    public boolean hasPurchase(String sku) {
        // Always false; the library's Inventory looks up its stored purchases.
        return false;
    }
}
