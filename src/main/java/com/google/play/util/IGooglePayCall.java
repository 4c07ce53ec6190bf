/*
 * Receives the outcome of a purchase started by GooglePayImp.googleBuy.
 */
package com.google.play.util;

public interface IGooglePayCall{
    void success(com.android.billingclient.api.Purchase purchase);
    void cancel();
    void fail();
}
