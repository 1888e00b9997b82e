// Stand-in for Google Play services (absent host): GCM topic subscriptions. subscribe records the
// topic under the token in the SharedPreferences file "standin_gcm_pubsub" (key: token, value: the
// set of topics). A topic must look like "/topics/<name>".
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {

    private final SharedPreferences suscripciones;

    private GcmPubSub(Context context) {
        suscripciones = context.getApplicationContext()
                .getSharedPreferences("standin_gcm_pubsub", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IllegalArgumentException("Invalid registration token: " + registrationToken);
        }
        if (topic == null || !topic.matches("/topics/[a-zA-Z0-9-_.~%]+")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        Set<String> topics = new HashSet<>(suscripciones.getStringSet(registrationToken, new HashSet<String>()));
        topics.add(topic);
        suscripciones.edit().putStringSet(registrationToken, topics).commit();
    }
}
