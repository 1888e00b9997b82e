// Stand-in for Google Play services (absent host): a change of a Wear data item. The in-process
// data layer only makes TYPE_CHANGED events.
package com.google.android.gms.wearable;

public final class DataEvent {

    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    private final int tipo;
    private final DataItem item;

    DataEvent(int tipo, DataItem item) {
        this.tipo = tipo;
        this.item = item;
    }

    public int getType() {
        return tipo;
    }

    public DataItem getDataItem() {
        return item;
    }
}
