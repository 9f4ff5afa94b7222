// Stand-in for the SuperAwesome SDK (tv.superawesome.sdk.publisher), written for this project's adapter: not the real SDK.
package tv.superawesome.sdk.publisher;

public final class SAVersion {
    private SAVersion() {
    }

    private static String getVersion() {
        return "8.3.6";
    }
}
