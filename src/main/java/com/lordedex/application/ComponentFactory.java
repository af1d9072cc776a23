/*
 * Supplies the graph that MyApplication keeps at startup by returning one shared static field.
 */
package com.lordedex.application;

import android.app.Application;

public class ComponentFactory {

    protected com.f.a.a_2 createGraph(Application app) {
        return com.f.a.a_2.a;
    }
}
