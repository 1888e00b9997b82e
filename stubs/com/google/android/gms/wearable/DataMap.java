// Stand-in for Google Play services (absent host): the key/value map of a Wear data item. It is
// kept in a Bundle (a nested DataMap as a Bundle, a DataMap list as an ArrayList<Bundle>) and
// travels as that Bundle written to a Parcel and marshalled to bytes.
package com.google.android.gms.wearable;

import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;

public class DataMap {

    private final Bundle bundle;

    public DataMap() {
        this(new Bundle());
    }

    private DataMap(Bundle bundle) {
        this.bundle = bundle;
    }

    public void putByteArray(String key, byte[] value) {
        bundle.putByteArray(key, value);
    }

    public byte[] getByteArray(String key) {
        return bundle.getByteArray(key);
    }

    public void putDataMap(String key, DataMap value) {
        bundle.putBundle(key, value.bundle);
    }

    public DataMap getDataMap(String key) {
        Bundle anidado = bundle.getBundle(key);
        return anidado == null ? null : new DataMap(anidado);
    }

    public void putDataMapArrayList(String key, ArrayList<DataMap> value) {
        ArrayList<Bundle> lista = new ArrayList<>();
        for (DataMap dataMap : value) {
            lista.add(dataMap.bundle);
        }
        bundle.putParcelableArrayList(key, lista);
    }

    public ArrayList<DataMap> getDataMapArrayList(String key) {
        ArrayList<Bundle> lista = bundle.getParcelableArrayList(key);
        if (lista == null) {
            return null;
        }
        ArrayList<DataMap> dataMaps = new ArrayList<>();
        for (Bundle b : lista) {
            dataMaps.add(new DataMap(b));
        }
        return dataMaps;
    }

    byte[] aBytes() {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    static DataMap deBytes(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return new DataMap(parcel.readBundle(DataMap.class.getClassLoader()));
        } finally {
            parcel.recycle();
        }
    }
}
