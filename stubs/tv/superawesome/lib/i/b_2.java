// Stand-in for the SuperAwesome SDK's obfuscated utility tv.superawesome.lib.i.b_2, written for this project's adapter: not the real SDK.
package tv.superawesome.lib.i;

public final class b_2 {
    private static int next;

    private b_2() {
    }

    public static synchronized int a(int min, int max) {
        int span = Math.max(1, max - min);
        return min + (next++ % span);
    }
}
