// Stand-in for Firebase Realtime Database: DatabaseReference, one path of the backend stand-in's
// JSON tree. a(String) = child, b() = getRoot, a(ValueEventListener) = addValueEventListener,
// b(ValueEventListener) = addListenerForSingleValueEvent, c(ValueEventListener) and
// b(ChildEventListener) = removeEventListener, a(ChildEventListener) = addChildEventListener.
// Listeners hear changes by polling the path (Poller).
package com.google.firebase.database;

public class e {
    /** The path's URL without a trailing slash, e.g. http://localhost:8089/firebase/carsharing/vehicles. */
    final String url;

    e(String url) {
        String trimmed = url;
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        this.url = trimmed;
    }

    /**
     * The path's characters are not checked here, unlike the real child(), which throws
     * DatabaseException for '.', '#', '$', '[' or ']'.
     */
    public e a(String path) {
        String child = path;
        while (child.startsWith("/")) {
            child = child.substring(1);
        }
        return new e(url + "/" + child);
    }

    /** The server the path lives on; the local ".info/connected" is read under it. */
    public e b() {
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return new e(pathStart < 0 ? url : url.substring(0, pathStart));
    }

    public n a(n listener) {
        Poller.add(this, listener, Poller.VALUE);
        return listener;
    }

    public void b(n listener) {
        Poller.add(this, listener, Poller.SINGLE);
    }

    public void c(n listener) {
        Poller.remove(this, listener);
    }

    public a_2 a(a_2 listener) {
        Poller.add(this, listener, Poller.CHILD);
        return listener;
    }

    public void b(a_2 listener) {
        Poller.remove(this, listener);
    }

    String key() {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
