// Stand-in for Google-Directions-Android: the routing listener. b() = started,
// a(routes, index) = routes found (index = the shortest), a(error) = failed, a() = cancelled.
package com.b.a;

import com.routing.model.Route;

import java.util.ArrayList;

public interface f {
    void b();

    void a(ArrayList<Route> routes, int shortestRouteIndex);

    void a(d_2 error);

    void a();
}
