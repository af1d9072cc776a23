/*
 * Keeps a single Customer in a disk cache in a "lordedex" folder under the app cache directory.
 * The shared instance must have init called before getCustomer or saveCustomer. Both of those call
 * methods on cache, which is null until init succeeds.
 */
package com.lordedex.util;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lordedex.model.Customer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

public class CustomerCache {
    /**
     * Lazily created without synchronization.
     */
    private static CustomerCache instance = null;

    private com.c.a.a_2 cache = null;

    private CustomerCache() { }

    public static CustomerCache getInstance() {
        if (instance == null) {
            instance = new CustomerCache();
        }
        return instance;
    }

    public void init(Context context){
        String cacheRoot = context.getCacheDir().getPath();
        File cacheFile = new File(cacheRoot + File.separator + "lordedex");
        try {
            com.c.a.c_2 cacheManager = new com.c.a.c_2(cacheFile, 308, 10 * 1024 * 1024);
            cache = com.c.a.a_2.a(cacheManager);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public Customer getCustomer() {
        // Gson's TypeToken builds the Type for Customer, which is passed along with
        // Customer.class.
        Type type = new TypeToken<Customer>(){}.getType();
        return (Customer) cache.a("customer", Customer.class, type);
    }

    public void saveCustomer(Customer customer) {
        // Both reading and writing use the single key "customer", so only one customer is held at
        // a time.
        cache.a("customer");
        cache.a("customer", customer);
    }
}
