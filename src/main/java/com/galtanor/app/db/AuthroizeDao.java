/*
 * Maps the Authroize entity to the AUTHROIZE SQLite table for greenDAO. Properties names the four
 * columns, and createTable and dropTable manage the schema. The bind and read methods move field
 * values between an entity and a statement or cursor by column position. The order id, token,
 * expires, userId must match in Properties, the CREATE TABLE list, both bindValues and both
 * readEntity methods. DaoMaster calls the static schema methods, and DaoSession builds the
 * instance that AbstractDao drives.
 */
package com.galtanor.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galtanor.app.entity.Authroize;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AUTHROIZE", in greenDAO's generated form.
 */
public class AuthroizeDao extends AbstractDao<Authroize, Long> {

    public static final String TABLENAME = "AUTHROIZE";

    /**
     * Properties of entity Authroize.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property index is the column's place: index i is bound at statement position i+1
         * and read at cursor offset+i, so id is 1 and offset+0, and userId is 4 and offset+3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Token = new Property(1, String.class, "token", false, "TOKEN");
        public final static Property Expires = new Property(2, long.class, "expires", false, "EXPIRES");
        public final static Property UserId = new Property(3, int.class, "userId", false, "USER_ID");
    }

    public AuthroizeDao(DaoConfig config) {
        super(config);
    }

    public AuthroizeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // EXPIRES and USER_ID are NOT NULL because the entity holds them as primitives and always
        // binds them; TOKEN may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"AUTHROIZE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TOKEN\" TEXT," +
                "\"EXPIRES\" INTEGER NOT NULL ," +
                "\"USER_ID\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUTHROIZE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Authroize entity) {
        // Statements are reused across entities, so clearing first makes a null id or token bind
        // SQL NULL instead of the previous entity's value. A NULL _id on insert lets AUTOINCREMENT
        // assign the row id.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
        stmt.bindLong(3, entity.getExpires());
        stmt.bindLong(4, entity.getUserId());
    }

    /**
     * Same binding as the DatabaseStatement version, for the platform statement type; the two must
     * change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Authroize entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
        stmt.bindLong(3, entity.getExpires());
        stmt.bindLong(4, entity.getUserId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Authroize readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same reader works
        // when they follow other columns.
        return new Authroize(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getLong(offset + 2),
                cursor.getInt(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, Authroize entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setExpires(cursor.getLong(offset + 2));
        entity.setUserId(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Authroize entity, long rowId) {
        // The new row id is written back into the entity, so hasKey then returns true and later
        // updates or deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Authroize entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Authroize entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
