// Stand-in for Google Play services (absent host): the DataEvents handed to a DataListener.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> eventos;

    DataEventBuffer(List<DataEvent> eventos) {
        this.eventos = new ArrayList<>(eventos);
    }

    public int getCount() {
        return eventos.size();
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return eventos.iterator();
    }
}
