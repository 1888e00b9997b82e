// Stand-in for Google Play services (absent host): a device of the Wear network, known by its id.
package com.google.android.gms.wearable;

public final class Node {

    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
