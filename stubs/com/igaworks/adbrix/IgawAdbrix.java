/*
 * Stand-in for IGAWorks' AdBrix: records each purchase event it is handed, as one line of text.
 */
package com.igaworks.adbrix;

import android.content.Context;

import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductModel;

import java.util.ArrayList;
import java.util.List;

public final class IgawAdbrix {

    /** "orderId productId productName price currency quantity method", one per purchase. */
    public static final List<String> purchases = new ArrayList<>();

    private IgawAdbrix() {}

    public static void purchase(Context context, String orderId, IgawCommerceProductModel product,
                                IgawCommerce.IgawPaymentMethod method) {
        purchases.add(orderId + " " + product + " " + method);
    }
}
