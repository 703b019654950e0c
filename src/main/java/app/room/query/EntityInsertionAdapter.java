package app.room.query;

import androidx.room.RoomDatabase;

import sqlite.SqlStatement;

public abstract class EntityInsertionAdapter extends SharedSQLiteStatement {
    public EntityInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    public final void insert(Object entity) {
        SqlStatement stmt = acquire();
        // The finally block returns the statement even when binding or the insert throws.
        try {
            bind(stmt, entity);
            stmt.executeInsert();
        } finally {
            release(stmt);
        }
    }

    protected abstract void bind(SqlStatement stmt, Object entity);
}
