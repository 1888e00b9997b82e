// Stand-in for Google Play services (absent host): a Wear message as its receiver sees it: path
// and bytes.
package com.google.android.gms.wearable;

public final class MessageEvent {

    private final String path;
    private final byte[] data;

    MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
