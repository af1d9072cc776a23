// Stand-in for Mixpanel Android (MixpanelAPI and its People): no analytics service here; one instance per token
// logs what it is given.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MixpanelAPI {

    private static final String TAG = "MixpanelAPI";
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();

    private final String token;
    private final People people = new People();
    private String distinctId;

    private MixpanelAPI(String token) {
        this.token = token;
    }

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI api = instances.get(token);
        if (api == null) {
            api = new MixpanelAPI(token);
            instances.put(token, api);
        }
        return api;
    }

    public void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " " + properties + " (" + distinctId + ")");
    }

    public void identify(String distinctId) {
        this.distinctId = distinctId;
        Log.i(TAG, "identify " + distinctId);
    }

    public void alias(String alias, String original) {
        Log.i(TAG, "alias " + alias + " of " + (original != null ? original : distinctId));
    }

    public People getPeople() {
        return people;
    }

    public class People {

        private String peopleId;

        public void identify(String distinctId) {
            this.peopleId = distinctId;
            Log.i(TAG, "people identify " + distinctId);
        }

        public void set(String property, Object value) {
            Log.i(TAG, "people set " + peopleId + " " + property + "=" + value + " (token " + token + ")");
        }
    }
}
