package com.velsavan.chess1;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

/**
 * Asks the store whether Genel.URUN was bought and keeps the answer under "premium". newplay reads "premium" right
 * after run; the store answers on the calling thread, so it is stored by then. When the store does not answer OK,
 * "premium" keeps its last value and ifBuyChecked stays false.
 */
public class CheckBuy implements BillingClientStateListener, PurchasesUpdatedListener {
    BillingClient billingClient;

    public void run(Activity activity) {
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                boolean alindi = false;
                for (Purchase p : purchases)
                    if (p.getProducts().contains(Genel.URUN) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                        alindi = true;
                Genel.saveShared("premium", alindi);
                Genel.ifBuyChecked = true;
                billingClient.endConnection();
            }
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    /** Nothing is bought from here, so no updates are expected. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }
}
