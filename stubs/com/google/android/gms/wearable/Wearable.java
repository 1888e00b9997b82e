// Stand-in for Google Play services (absent host): entry point of the Wear data layer. The three
// APIs are one in-process data layer (CapaDeDatos) with a single peer node.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {

    public static final Api API = new Api();

    public static final DataApi DataApi = CapaDeDatos.INSTANCIA;

    public static final MessageApi MessageApi = CapaDeDatos.INSTANCIA;

    public static final NodeApi NodeApi = CapaDeDatos.INSTANCIA;
}
