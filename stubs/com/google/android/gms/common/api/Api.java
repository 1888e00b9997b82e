// Stand-in for Google Play services (absent host): marks an API that a GoogleApiClient is built
// with (Wearable.API). The stand-in client needs nothing from it.
package com.google.android.gms.common.api;

public final class Api {
}
