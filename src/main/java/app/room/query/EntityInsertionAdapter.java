/*
 * Inserts one entity per call through a shared compiled statement. insert acquires the statement,
 * has the subclass bind the entity's values, executes the insert, and releases the statement in a
 * finally block, so it is released even when binding or execution throws.
 */
package app.room.query;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class EntityInsertionAdapter extends SharedSQLiteStatement {
    public EntityInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    public final void insert(Object entity) {
        SupportSQLiteStatement stmt = acquire();
        try {
            bind(stmt, entity);
            stmt.executeInsert();
        } finally {
            release(stmt);
        }
    }

    protected abstract void bind(SupportSQLiteStatement stmt, Object entity);
}
