// Stand-in for Google Play services (absent host): the result of a Play services call, with its
// Status.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
