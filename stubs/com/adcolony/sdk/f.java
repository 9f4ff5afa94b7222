// Stand-in for the AdColony SDK (com.adcolony.sdk), written for this project's adapter: not the real SDK.
package com.adcolony.sdk;

public abstract class f {
    public abstract void a(e ad);

    public abstract void a(p zone);

    public abstract void b(e ad);

    public abstract void c(e ad);

    public abstract void d(e ad);

    public abstract void e(e ad);
}
