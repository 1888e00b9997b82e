// Stand-in for Google Play services (absent host): Instance ID tokens. getToken makes a token (a
// random UUID) for an authorized entity and scope the first time and keeps it in the
// SharedPreferences file "standin_iid" (key: "<entity>|<scope>"); later calls return the same
// token until deleteToken drops it.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final SharedPreferences tokens;

    private InstanceID(Context context) {
        tokens = preferencias(context);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String clave = authorizedEntity + "|" + scope;
        String token = tokens.getString(clave, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.edit().putString(clave, token).commit();
        }
        return token;
    }

    public void deleteToken(String authorizedEntity, String scope) throws IOException {
        tokens.edit().remove(authorizedEntity + "|" + scope).commit();
    }

    /** Drops every token, so the next getToken makes new ones (InstanceIDListenerService). */
    static void renovarTokens(Context context) {
        preferencias(context).edit().clear().commit();
    }

    private static SharedPreferences preferencias(Context context) {
        return context.getApplicationContext().getSharedPreferences("standin_iid", Context.MODE_PRIVATE);
    }
}
