// Stand-in for Firebase Realtime Database: DatabaseError. b() = getMessage, c() = getDetails.
package com.google.firebase.database;

public class c_2 {
    private final String message;
    private final String details;

    c_2(String message, String details) {
        this.message = message;
        this.details = details;
    }

    public String b() {
        return message;
    }

    public String c() {
        return details;
    }
}
