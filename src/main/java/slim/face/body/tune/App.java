/*
 * Keeps the application context in a static field for code that has no Context of its own, and
 * starts AppSdk on create and shuts it down on terminate.
 */
package slim.face.body.tune;

import android.app.Application;
import android.content.Context;

import com.appsdk.AppSdk;

public class App extends Application {
    /**
     * Null until onCreate runs, so getContext() must not be called before the Application is
     * created.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppSdk.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppSdk.shutdown();
    }
}// end class
