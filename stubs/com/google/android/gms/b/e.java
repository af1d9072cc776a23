// Stand-in for Play services tasks: a Task. a() = whether it succeeded, a(listener) = call the
// listener when it completes (at once if it already has). Whoever runs the work calls
// complete(successful) once.
package com.google.android.gms.b;

import java.util.ArrayList;
import java.util.List;

public class e<T> {
    private final List<a_2<T>> listeners = new ArrayList<>();
    private boolean complete;
    private boolean successful;

    public boolean a() {
        return successful;
    }

    public e<T> a(a_2<T> listener) {
        if (complete) {
            // The listener runs inline on this thread; a Play services Task posts its listeners to
            // the main thread even when already complete.
            listener.a(this);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    /**
     * A second call is not rejected and overwrites the result, where a completed Play services
     * Task throws.
     */
    public void complete(boolean successful) {
        this.complete = true;
        this.successful = successful;
        for (a_2<T> listener : listeners) {
            listener.a(this);
        }
        listeners.clear();
    }
}
