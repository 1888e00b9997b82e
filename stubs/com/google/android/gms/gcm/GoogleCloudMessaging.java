// Stand-in for Google Play services (absent host): GCM constants; INSTANCE_ID_SCOPE is the scope
// of an InstanceID token for GCM.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
