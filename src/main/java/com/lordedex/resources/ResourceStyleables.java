/*
 * Re-exports the MyEditText attribute array from the app's R class; the private constructor
 * prevents instances.
 */
package com.lordedex.resources;

import com.lordedex.carsharing.omni.R;

/**
 * The attribute arrays of the app's own views, as the resources declare them.
 */
public final class ResourceStyleables {

    public static final int[] MyEditText = R.styleable.MyEditText;

    private ResourceStyleables() {
    }
}
