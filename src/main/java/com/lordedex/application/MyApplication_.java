/*
 * Exposes the running application through a static getter. The reference is set before the base
 * startup runs, so that setup code can already reach it.
 */
package com.lordedex.application;

public final class MyApplication_
    extends MyApplication
{

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        init_();
        super.onCreate();
    }

    private void init_() {
    }

}
