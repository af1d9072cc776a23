// Stand-in for Firebase Realtime Database: ValueEventListener. a(DataSnapshot) = onDataChange,
// a(DatabaseError) = onCancelled; called on the main thread.
package com.google.firebase.database;

public interface n {
    void a(b_2 snapshot);

    void a(c_2 error);
}
