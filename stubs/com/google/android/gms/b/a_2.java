// Stand-in for Play services tasks: the listener told when a Task (e) completes.
package com.google.android.gms.b;

public interface a_2<T> {
    void a(e<T> task);
}
