// Stand-in for Firebase Realtime Database: ChildEventListener. a(snap, previousKey) = onChildAdded,
// b(snap, previousKey) = onChildChanged, c(snap, previousKey) = onChildMoved, a(snap) =
// onChildRemoved, a(DatabaseError) = onCancelled; called on the main thread.
package com.google.firebase.database;

public interface a_2 {
    void a(b_2 snapshot, String previousChildKey);

    void b(b_2 snapshot, String previousChildKey);

    void c(b_2 snapshot, String previousChildKey);

    void a(b_2 snapshot);

    void a(c_2 error);
}
