// Stand-in for Google Play services (absent host): a data item to put, a path and its bytes.
package com.google.android.gms.wearable;

public class PutDataRequest {

    private final String path;
    private byte[] data = new byte[0];

    private PutDataRequest(String path) {
        this.path = path;
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(path);
    }

    public PutDataRequest setData(byte[] data) {
        this.data = data;
        return this;
    }

    byte[] getData() {
        return data;
    }

    String getPath() {
        return path;
    }
}
