// Stand-in for the in-app billing helper's purchase (Purchase), under its shrunk name g: the
// product id (sku) bought and the developer payload sent with the purchase. Only test code in
// this package can make one.
package com.google.android.a;

public class g {
    private final String sku;
    private final String developerPayload;

    g(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    /** The product id (sku). */
    public String b() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
