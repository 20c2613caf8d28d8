// Stand-in for Google Play Billing's client: the store can't be had here.
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The store answers at once, on the caller's thread; as shipped it owns nothing, so no product reads as bought. */
public class BillingClient {
    /** Tests only: product ids the store reports as bought. Empty as shipped; no app code, setting or start adds to it. */
    public static final List<String> testBought = new ArrayList<>();

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1, OK = 0;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    boolean bagli;

    BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        /** No purchase flow runs here, so no purchase updates ever come. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        bagli = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        if (bagli && params.productType.equals(ProductType.INAPP))
            for (String id : testBought) owned.add(new Purchase(id));
        listener.onQueryPurchasesResponse(new BillingResult(bagli ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), owned);
    }

    public void endConnection() {
        bagli = false;
    }
}
