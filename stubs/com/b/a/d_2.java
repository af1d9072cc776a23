// Stand-in for Google-Directions-Android: the error a routing task reports when it finds no route.
package com.b.a;

public class d_2 extends Exception {
    public d_2(String message) {
        super(message);
    }
}
