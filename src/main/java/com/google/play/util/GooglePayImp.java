/*
 * Wraps the Play Billing client to buy one-time in-app products, consume them, and report the
 * outcome through an IGooglePayCall. getInstance hands out one shared instance bound to the first
 * Activity passed. init must run before googleBuy, because it builds billingClient and starts the
 * connection whose result sets isServerConn. googleBuy saves the callback, queries the product's
 * details and opens the purchase screen. The result reaches purchasesUpdatedListener, which passes
 * each purchase to handlePurchase, and success, fail or cancel is called from there.
 */
package com.google.play.util;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class GooglePayImp {
    private Activity activity;
    /**
     * Written only by the connection callbacks and read when product details arrive. It is false
     * until setup reports OK, and false again after a failed setup or a disconnect.
     */
    private boolean isServerConn = false;
    private BillingClient billingClient;
    /**
     * Replaced on every googleBuy call, so purchase and consume results always go to the callback
     * of the latest purchase request.
     */
    private IGooglePayCall payCall;
    /**
     * volatile, so the double-checked locking in getInstance never lets another thread see a
     * partly built instance.
     */
    private static volatile GooglePayImp sInstance;

    private GooglePayImp(Activity activity){
        this.activity = activity;
    }
    /**
     * Each call builds a new client with purchasesUpdatedListener attached and starts an
     * asynchronous connection. isServerConn changes only when that connection reports back.
     */
    public void init(){
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.e("PlayKitSDK Google", "Google Pay Connection ResultCode" +billingResult.getResponseCode());
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    isServerConn = true;
                } else {
                    isServerConn = false;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("PlayKitSDK Google", "Google Pay Connection Fail");
                isServerConn = false;
            }
        });
    }

    /**
     * The activity argument is used only on the first call; later calls return the existing
     * instance and ignore their argument.
     */
    public static GooglePayImp getInstance(Activity activity) {
        if (sInstance == null) {
            synchronized (GooglePayImp.class) {
                if (sInstance == null) {
                    sInstance = new GooglePayImp(activity);
                }
            }
        }
        return sInstance;
    }

    /**
     * Receives the results of the purchase screen opened by launchBillingFlow. Codes other than OK
     * and USER_CANCELED are only logged and reach no callback, and an OK result with a null list
     * does nothing.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
            Log.e("PlayKitSDK Google", "onPurchasesUpdated调用"+billingResult.getResponseCode()+purchases);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (com.android.billingclient.api.Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                Log.e("PlayKitSDK Google", "用户取消");
                payCall.cancel();
            }
        }
    };



    public void googleBuy(final String skuStr,String sdkOrderId,IGooglePayCall payCall){
        this.payCall = payCall;
        List<String> skuList = new ArrayList<>();
        skuList.add(skuStr);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
                        // When the client is not connected, the query fails or no details come
                        // back, no purchase screen opens and no callback fires.
                        if(isServerConn &&billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList!=null){
                            for (com.android.billingclient.api.SkuDetails skuDetails : skuDetailsList) {
                                if(skuStr.equals(skuDetails.getSku())){
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .setObfuscatedAccountId(sdkOrderId)
                                            .build();
                                    billingClient.launchBillingFlow(activity, billingFlowParams);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Consumes every purchase it is given, which lets the same product be bought again. success
     * receives the purchase only after the consume call reports OK; any other result calls fail.
     */
    public void handlePurchase(com.android.billingclient.api.Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the consume operation.
                    Log.e("PlayKitSDK", outToken+" "+ purchase.toString() + "消耗成功");
                    payCall.success(purchase);
                }else{
                    payCall.fail();
                }
            }
        });
    }
}
