// Stand-in for Google Play services (absent host): reads the DataMap back out of a data item's
// bytes.
package com.google.android.gms.wearable;

public final class DataMapItem {

    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(DataMap.deBytes(item.getData()));
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
