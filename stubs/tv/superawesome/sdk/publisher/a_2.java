// Stand-in for the SuperAwesome SDK (tv.superawesome.sdk.publisher), written for this project's adapter: not the real SDK.
package tv.superawesome.sdk.publisher;

import android.app.Application;

public final class a_2 {
    private a_2() {
    }

    public static void a(Application application, boolean loggingEnabled) {
    }
}
