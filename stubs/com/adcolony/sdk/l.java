// Stand-in for the AdColony SDK (com.adcolony.sdk), written for this project's adapter: not the real SDK.
package com.adcolony.sdk;

public abstract class l {
    public abstract void a(k ad);

    public abstract void a(p zone);

    public abstract void b(k ad);

    public abstract void c(k ad);

    public abstract void d(k ad);

    public abstract void e(k ad);

    public abstract void f(k ad);
}
