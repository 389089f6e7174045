/*
 * Maps IHistory objects to rows of the History table for greenDAO, and creates or drops that table
 * with its indexes. The Properties ordinals fix the column order that createTable, the bindValues
 * pair and both readEntity methods follow. The AbstractDao base calls the instance methods as it
 * inserts and loads rows.
 */
package com.cyvira.horiv2.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "History".
*/
public class IHistoryDao extends AbstractDao<IHistory, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable, since greenDAO builds its SQL
     * from this constant.
     */
    public static final String TABLENAME = "History";

    /**
     * Properties of entity IHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 6 give each field's cursor column (offset + ordinal) and statement
         * parameter (ordinal + 1); for example, remember, ordinal 6, is parameter 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Apisite = new Property(1, int.class, "apisite", false, "Apisite");
        public final static Property Name = new Property(2, String.class, "name", false, "Name");
        public final static Property Chapter = new Property(3, String.class, "chapter", false, "Chapter");
        /**
         * Field chapter_num is stored in column Chapternum, without the underscore.
         */
        public final static Property Chapter_num = new Property(4, int.class, "chapter_num", false, "Chapternum");
        public final static Property Ctime = new Property(5, long.class, "ctime", false, "Ctime");
        public final static Property Remember = new Property(6, int.class, "remember", false, "Remember");
    }


    public IHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public IHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix applies to the table and to every index, so with true a repeat call is
        // harmless, and with false it fails on the first existing object.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A NULL id on insert gets a new value from AUTOINCREMENT. Name and Chapter are the only
        // nullable columns.
        db.execSQL("CREATE TABLE " + constraint + "\"History\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"Apisite\" INTEGER NOT NULL ," + // 1: apisite
                "\"Name\" TEXT," + // 2: name
                "\"Chapter\" TEXT," + // 3: chapter
                "\"Chapternum\" INTEGER NOT NULL ," + // 4: chapter_num
                "\"Ctime\" INTEGER NOT NULL ," + // 5: ctime
                "\"Remember\" INTEGER NOT NULL );"); // 6: remember
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_History_Apisite ON \"History\"" +
                " (\"Apisite\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_History_Name ON \"History\"" +
                " (\"Name\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_History_Chapter ON \"History\"" +
                " (\"Chapter\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_History_Chapternum ON \"History\"" +
                " (\"Chapternum\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_History_Ctime ON \"History\"" +
                " (\"Ctime\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_History_Remember ON \"History\"" +
                " (\"Remember\" ASC);");
        // Allows one History row per (Apisite, Name) pair, so a second plain insert for the same
        // pair fails with a constraint error, and the existing row must be updated instead. Rows
        // with a null Name do not collide, since SQLite treats NULLs as distinct in a unique
        // index.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_History_Apisite_Name ON \"History\"" +
                " (\"Apisite\" ASC,\"Name\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_History_Apisite_Name_Chapter ON \"History\"" +
                " (\"Apisite\" ASC,\"Name\" ASC,\"Chapter\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_History_Apisite_Name_Chapternum ON \"History\"" +
                " (\"Apisite\" ASC,\"Name\" ASC,\"Chapternum\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_History_Apisite_Name_Chapter_Ctime ON \"History\"" +
                " (\"Apisite\" ASC,\"Name\" ASC,\"Chapter\" ASC,\"Ctime\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite removes the table's indexes with it. With ifExists false, a missing table is an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"History\"";
        db.execSQL(sql);
    }

    /**
     * Binds seven parameters in ordinal order. A null id, name or chapter leaves its slot unbound,
     * which stores NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, IHistory entity) {
        // The statement is reused, so clearing first keeps a skipped null from carrying over the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getApisite());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String chapter = entity.getChapter();
        if (chapter != null) {
            stmt.bindString(4, chapter);
        }
        stmt.bindLong(5, entity.getChapter_num());
        stmt.bindLong(6, entity.getCtime());
        stmt.bindLong(7, entity.getRemember());
    }

    /**
     * Does the same binding for a raw Android SQLiteStatement; it must stay in step with the
     * overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IHistory entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getApisite());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String chapter = entity.getChapter();
        if (chapter != null) {
            stmt.bindString(4, chapter);
        }
        stmt.bindLong(5, entity.getChapter_num());
        stmt.bindLong(6, entity.getCtime());
        stmt.bindLong(7, entity.getRemember());
    }

    /**
     * Returns null when the key column at the offset is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from columns offset through offset + 6. Only id, name and chapter are
     * checked for NULL, because the rest are NOT NULL columns.
     */
    @Override
    public IHistory readEntity(Cursor cursor, int offset) {
        IHistory entity = new IHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // apisite
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // chapter
            cursor.getInt(offset + 4), // chapter_num
            cursor.getLong(offset + 5), // ctime
            cursor.getInt(offset + 6) // remember
        );
        return entity;
    }
     
    /**
     * Refreshes an existing instance in place from the same seven columns.
     */
    @Override
    public void readEntity(Cursor cursor, IHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApisite(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChapter(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChapter_num(cursor.getInt(offset + 4));
        entity.setCtime(cursor.getLong(offset + 5));
        entity.setRemember(cursor.getInt(offset + 6));
     }
    
    /**
     * Stores the row id from the insert as the entity's id and returns it as the key; for example,
     * rowId 5 sets id to 5.
     */
    @Override
    protected final Long updateKeyAfterInsert(IHistory entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IHistory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Dereferences the entity, so unlike getKey it needs a non-null argument.
     */
    @Override
    public boolean hasKey(IHistory entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
