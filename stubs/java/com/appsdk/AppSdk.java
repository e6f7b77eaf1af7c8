// Stand-in for the third-party com.appsdk SDK that App starts and stops; its code can't be had,
// so it is a plain stand-in that does nothing.
package com.appsdk;

import android.content.Context;

public final class AppSdk {
    private AppSdk() {
    }

    public static void init(Context context) {
    }

    public static void shutdown() {
    }
}
