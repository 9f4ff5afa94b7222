// Stand-in for the Audience Network SDK's obfuscated collection helper a.a.h, written for this project's adapter: not the real SDK.
package a.a;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class h {
    private h() {
    }

    public static <T> List<T> a(Collection<? extends T> items) {
        return new ArrayList<>(items);
    }
}
