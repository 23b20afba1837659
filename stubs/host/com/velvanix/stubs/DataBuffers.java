// Stands in for the data layer's DataItemBuffer and DataEventBuffer (runs and tests only): plain lists.
package com.velvanix.stubs;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import sun.misc.Unsafe;

/**
 * Java, because Kotlin cannot subclass these buffers (getEntry has no generic signature). They are
 * allocated without a constructor: their DataHolder fails bytecode verification on the JVM.
 */
final class DataBuffers {
    private DataBuffers() {}

    static DataItemBuffer items(List<DataItem> list) {
        Items b = allocate(Items.class);
        b.list = list;
        return b;
    }

    static DataEventBuffer events(List<DataEvent> list) {
        Events b = allocate(Events.class);
        b.list = list;
        return b;
    }

    private static <T> T allocate(Class<T> type) {
        try {
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            return type.cast(((Unsafe) f.get(null)).allocateInstance(type));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Items extends DataItemBuffer {
        List<DataItem> list;
        boolean released;

        private Items() { super(null); } // never run, see allocate

        @Override public int getCount() { return list.size(); }
        @Override public Iterator<DataItem> iterator() { return list.iterator(); }
        @Override public Iterator<DataItem> singleRefIterator() { return list.iterator(); }
        @Override public Status getStatus() { return Status.RESULT_SUCCESS; }
        @Override public void release() { released = true; }
        @Override public boolean isClosed() { return released; }
    }

    private static final class Events extends DataEventBuffer {
        List<DataEvent> list;
        boolean released;

        private Events() { super(null); } // never run, see allocate

        @Override public int getCount() { return list.size(); }
        @Override public Iterator<DataEvent> iterator() { return list.iterator(); }
        @Override public Iterator<DataEvent> singleRefIterator() { return list.iterator(); }
        @Override public Status getStatus() { return Status.RESULT_SUCCESS; }
        @Override public void release() { released = true; }
        @Override public boolean isClosed() { return released; }
    }
}
