// Stand-in for Google Analytics v4's ecommerce Product (not served).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
    public final Map<String, String> params = new HashMap<String, String>();

    public Product setId(String id) {
        params.put("&pr1id", id);
        return this;
    }

    public Product setName(String name) {
        params.put("&pr1nm", name);
        return this;
    }

    public Product setQuantity(int quantity) {
        params.put("&pr1qt", Integer.toString(quantity));
        return this;
    }

    public Product setPrice(double price) {
        params.put("&pr1pr", Double.toString(price));
        return this;
    }
}
