/*
 * Lends one cached compiled statement to one caller at a time. acquire claims the cached statement
 * through an atomic flag; if another caller already holds it, acquire compiles a separate
 * statement that is never cached. release clears the flag only when it is given the cached
 * statement, so each acquire must be paired with a release of the same object.
 */
package app.room.query;

import androidx.room.RoomDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class SharedSQLiteStatement {
    private final AtomicBoolean inUse = new AtomicBoolean(false);
    private final RoomDatabase database;
    private volatile SupportSQLiteStatement stmt;

    public SharedSQLiteStatement(RoomDatabase database) {
        this.database = database;
    }

    private SupportSQLiteStatement createNewStatement() {
        String query = createQuery();
        return database.compileStatement(query);
    }

    private SupportSQLiteStatement getStatement(boolean canUseCached) {
        if (!canUseCached) {
            return createNewStatement();
        }
        if (stmt == null) {
            stmt = createNewStatement();
        }
        return stmt;
    }

    protected abstract String createQuery();

    public SupportSQLiteStatement acquire() {
        assertNotMainThread();
        // compareAndSet succeeds for only one caller while the flag is false. That caller gets the
        // cached statement, which is compiled on first use.
        return getStatement(inUse.compareAndSet(false, true));
    }

    protected void assertNotMainThread() {
        database.assertNotMainThread();
    }

    public void release(SupportSQLiteStatement statement) {
        if (statement == stmt) {
            inUse.set(false);
        }
    }
}
