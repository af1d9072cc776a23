// Stand-in for ObjectCache's CacheManager: objects kept as Gson JSON in the DiskCache (c_2) it is given.
package com.c.a;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

public class a_2 {

    private static final String TAG = "CacheManager";

    private final c_2 diskCache;
    private final Gson gson = new Gson();

    private a_2(c_2 diskCache) {
        this.diskCache = diskCache;
    }

    public static a_2 a(c_2 diskCache) {
        return new a_2(diskCache);
    }

    /** Reads the object stored under key, or null when there is none. */
    public Object a(String key, Class<?> objectClass, Type objectType) {
        try {
            String json = diskCache.read(key);
            return json != null ? gson.fromJson(json, objectType) : null;
        } catch (IOException e) {
            Log.w(TAG, "get " + key, e);
            return null;
        }
    }

    public boolean a(String key, Object object) {
        try {
            diskCache.write(key, gson.toJson(object));
            return true;
        } catch (IOException e) {
            Log.w(TAG, "put " + key, e);
            return false;
        }
    }

    public boolean a(String key) {
        try {
            return diskCache.remove(key);
        } catch (IOException e) {
            Log.w(TAG, "unset " + key, e);
            return false;
        }
    }
}
