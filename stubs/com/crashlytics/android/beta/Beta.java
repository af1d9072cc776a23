// Stand-in for the Beta kit of Fabric (beta distribution): nothing to do here; it is only handed to Fabric.
package com.crashlytics.android.beta;

public class Beta {
}
