/*
 * Holds a SQL string and its bound arguments in per-index arrays, and recycles instances through a
 * static pool keyed by capacity. acquire takes the smallest pooled instance whose capacity covers
 * the argument count, or allocates a new one. Callers then bind values, bindTo replays them onto a
 * real program, and release returns the instance to the pool and trims it. Every pool access is
 * synchronized on the pool map itself.
 */
package app.room.query;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

public class RoomSQLiteQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * Holds at most one query per capacity, because a put with a capacity already present replaces
     * the earlier instance.
     */
    static final TreeMap<Integer, RoomSQLiteQuery> queryPool = new TreeMap<>();
    private volatile String sql;
    final long[] longArgs;
    final double[] doubleArgs;
    final String[] stringArgs;
    final byte[][] blobArgs;
    // Binding type per index: 1 null, 2 long, 3 double, 4 string, 5 blob
    private final int[] bindingTypes;

    final int capacity;

    int argCount;

    private RoomSQLiteQuery(int i) {
        capacity = i;
        // The arrays are one longer than the capacity because bind indices are 1-based, and bindTo
        // never reads slot 0. For capacity 3, indices 1 to 3 fit in arrays of length 4.
        int i2 = i + 1;
        bindingTypes = new int[i2];
        longArgs = new long[i2];
        doubleArgs = new double[i2];
        stringArgs = new String[i2];
        blobArgs = new byte[i2][];
    }

    public static RoomSQLiteQuery acquire(String query, int argumentCount) {
        synchronized (queryPool) {
            // ceilingEntry picks the smallest capacity that is at least argumentCount. With pooled
            // capacities 2 and 5, a request for 3 reuses the 5, and argCount becomes 3, so bindTo
            // replays only indices 1 to 3.
            Map.Entry<Integer, RoomSQLiteQuery> entry = queryPool.ceilingEntry(argumentCount);
            if (entry != null) {
                queryPool.remove(entry.getKey());
                RoomSQLiteQuery sqLiteQuery = entry.getValue();
                sqLiteQuery.initialize(query, argumentCount);
                return sqLiteQuery;
            }
        }
        // Runs outside the lock and sizes the new instance exactly to argumentCount.
        RoomSQLiteQuery sqLiteQuery2 = new RoomSQLiteQuery(argumentCount);
        sqLiteQuery2.initialize(query, argumentCount);
        return sqLiteQuery2;
    }

    // Once the pool holds more than 15 entries, drops the largest ones until 10 remain.
    private static void trimQueryPool() {
        if (queryPool.size() > 15) {
            // For example, with 17 entries this loop makes 7 removals, starting from the largest
            // capacity.
            int i = queryPool.size() - 10;
            Iterator<Integer> descendingSetIterator = queryPool.descendingKeySet().iterator();
            while (true) {
                int i2 = i - 1;
                if (i <= 0) {
                    break;
                }
                descendingSetIterator.next();
                descendingSetIterator.remove();
                i = i2;
            }
        }
    }

    @Override
    public void close() {
    }

    @Override
    public void bindString(int i, String str) {
        bindingTypes[i] = 4;
        stringArgs[i] = str;
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        // Replays only indices 1 to argCount. On a fresh instance a slot that was never bound
        // still has type 0, which matches no branch, so that index is skipped.
        for (int i = 1; i <= argCount; i++) {
            int i2 = bindingTypes[i];
            if (i2 == 1) {
                program.bindNull(i);
            } else if (i2 == 2) {
                program.bindLong(i, longArgs[i]);
            } else if (i2 == 3) {
                program.bindDouble(i, doubleArgs[i]);
            } else if (i2 == 4) {
                program.bindString(i, stringArgs[i]);
            } else if (i2 == 5) {
                program.bindBlob(i, blobArgs[i]);
            }
        }
    }

    @Override
    public void bindNull(int i) {
        bindingTypes[i] = 1;
    }

    @Override
    public void bindDouble(int i, double d) {
        bindingTypes[i] = 3;
        doubleArgs[i] = d;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindLong(int i, long j) {
        bindingTypes[i] = 2;
        longArgs[i] = j;
    }

    public void release() {
        synchronized (queryPool) {
            // The capacity, not the last argCount, is the key, so a reused larger instance goes
            // back under its own size.
            queryPool.put(Integer.valueOf(capacity), this);
            trimQueryPool();
        }
    }

    @Override
    public void bindBlob(int i, byte[] bArr) {
        bindingTypes[i] = 5;
        blobArgs[i] = bArr;
    }

    @Override
    public int getArgCount() {
        return argCount;
    }

    @Override
    public void clearBindings() {
        // Sets every slot to the null type. Long and double values stay in their arrays but are
        // not read until the slot is bound again.
        Arrays.fill(bindingTypes, 1);
        Arrays.fill(stringArgs, null);
        Arrays.fill(blobArgs, null);
    }

    void initialize(String query, int argumentCount) {
        sql = query;
        argCount = argumentCount;
    }
}
