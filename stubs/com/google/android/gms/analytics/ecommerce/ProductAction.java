// Stand-in for Google Analytics v4's ecommerce ProductAction (not served): only its action is kept.
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {
    public final String action;

    public ProductAction(String action) {
        this.action = action;
    }

    public ProductAction setTransactionId(String id) {
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return this;
    }

    public ProductAction setTransactionTax(double tax) {
        return this;
    }

    public ProductAction setTransactionShipping(double shipping) {
        return this;
    }
}
