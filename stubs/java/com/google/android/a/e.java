// Stand-in for the in-app billing helper's result (IabResult), under its shrunk name e: a
// response code (0 = OK) and a message.
package com.google.android.a;

public class e {
    private final int response;
    private final String message;

    e(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /** Is-failure: any code but 0 (OK). */
    public boolean c() {
        return response != 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
