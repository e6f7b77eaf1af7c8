// Stand-in for the in-app billing helper's inventory (Inventory), under its shrunk name f: the
// purchases the account owns, by product id. Nothing in the app or the stand-ins adds one, so
// the inventory is empty; only test code in this package can fill the package-private map.
package com.google.android.a;

import java.util.HashMap;
import java.util.Map;

public class f {
    final Map<String, g> purchases = new HashMap<String, g>();

    /** The owned purchase of the given sku, or null. */
    public g a(String sku) {
        return purchases.get(sku);
    }
}
