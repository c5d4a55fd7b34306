package com.android.billingclient.api;

/**
 * Test code's way into the billing stand-in: puts a purchase into the store, or empties it.
 */
public final class StoreForTests {

    private StoreForTests() {
    }

    public static void buy(String sku, String developerPayload) {
        BillingClient.purchases.add(new Purchase(sku, Purchase.PurchaseState.PURCHASED, developerPayload, "token-" + sku));
    }

    public static void clear() {
        BillingClient.purchases.clear();
    }
}
