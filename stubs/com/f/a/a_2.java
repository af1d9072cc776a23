// Stand-in for the object graph holder that ComponentFactory returns (a Square library, obfuscated):
// only the one shared static instance is used.
package com.f.a;

public class a_2 {

    public static final a_2 a = new a_2();
}
