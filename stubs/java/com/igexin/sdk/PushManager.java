/*
 * Stand-in for the Getui push SDK's client (com.igexin.sdk.PushManager), which no registry serves.
 * The push service itself is not rebuilt: initialize() gives this install a client id, which the
 * app binds to its user on its own server (/PushMessage/bind_alias); messages reach the app's
 * push/PushReceiver only as the intents that the SDK would deliver.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private static final String PREFS = "getui_stand_in";

    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the client: the id is made once per install and kept, as the SDK does. */
    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).commit();
        }
    }

    /** The client id, or null while the client has not been initialized. */
    public String getClientid(Context context) {
        return clientId;
    }
}
