/*
 * Maps IChapter objects to rows of the Chapter table for greenDAO, and creates or drops that table
 * with its indexes. Properties fixes each field's ordinal, which is its cursor column (offset +
 * ordinal) and, plus one, its statement parameter. createTable, both bindValues overloads and both
 * readEntity methods follow that order. The static table methods work on a Database directly,
 * while the AbstractDao base calls the instance methods as it inserts and loads rows, passing the
 * new row id to updateKeyAfterInsert.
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
 * DAO for table "Chapter".
*/
public class IChapterDao extends AbstractDao<IChapter, Long> {

    /**
     * greenDAO's DaoConfig reads this constant to build its SQL, so it must match the name quoted
     * in createTable and dropTable.
     */
    public static final String TABLENAME = "Chapter";

    /**
     * Properties of entity IChapter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds an ordinal, a Java type, a field name, a primary-key flag and a
         * column name. Ordinals run 0 to 11 in the order createTable lists the columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Apisite = new Property(1, int.class, "apisite", false, "Apisite");
        public final static Property Name = new Property(2, String.class, "name", false, "Name");
        public final static Property Chapter = new Property(3, String.class, "chapter", false, "Chapter");
        /**
         * The column name drops the underscore: field chapter_num lives in column Chapternum, so
         * raw SQL must use Chapternum.
         */
        public final static Property Chapter_num = new Property(4, int.class, "chapter_num", false, "Chapternum");
        public final static Property Total = new Property(5, int.class, "total", false, "Total");
        public final static Property Click = new Property(6, int.class, "click", false, "Click");
        public final static Property Picnum = new Property(7, int.class, "picnum", false, "Picnum");
        public final static Property Status = new Property(8, int.class, "status", false, "Status");
        public final static Property Ctime = new Property(9, long.class, "ctime", false, "Ctime");
        public final static Property Updatetime = new Property(10, long.class, "updatetime", false, "Updatetime");
        public final static Property Readtime = new Property(11, long.class, "readtime", false, "Readtime");
    }


    public IChapterDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This is the constructor DaoSession uses. The config passed in already carries that session's
     * identity scope.
     */
    public IChapterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on the table and on every index. With true, a repeat call leaves
        // existing objects alone. With false, it fails on the first object that already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id is an AUTOINCREMENT key, so a NULL id on insert gets a new row id. Name and Chapter
        // are the only nullable columns.
        db.execSQL("CREATE TABLE " + constraint + "\"Chapter\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"Apisite\" INTEGER NOT NULL ," + // 1: apisite
                "\"Name\" TEXT," + // 2: name
                "\"Chapter\" TEXT," + // 3: chapter
                "\"Chapternum\" INTEGER NOT NULL ," + // 4: chapter_num
                "\"Total\" INTEGER NOT NULL ," + // 5: total
                "\"Click\" INTEGER NOT NULL ," + // 6: click
                "\"Picnum\" INTEGER NOT NULL ," + // 7: picnum
                "\"Status\" INTEGER NOT NULL ," + // 8: status
                "\"Ctime\" INTEGER NOT NULL ," + // 9: ctime
                "\"Updatetime\" INTEGER NOT NULL ," + // 10: updatetime
                "\"Readtime\" INTEGER NOT NULL );"); // 11: readtime
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_Chapter_Apisite ON \"Chapter\"" +
                " (\"Apisite\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Chapter_Name ON \"Chapter\"" +
                " (\"Name\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Chapter_Chapter ON \"Chapter\"" +
                " (\"Chapter\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Chapter_Chapternum ON \"Chapter\"" +
                " (\"Chapternum\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Chapter_Total ON \"Chapter\"" +
                " (\"Total\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Chapter_Click ON \"Chapter\"" +
                " (\"Click\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Chapter_Picnum ON \"Chapter\"" +
                " (\"Picnum\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Chapter_Status ON \"Chapter\"" +
                " (\"Status\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Chapter_Ctime ON \"Chapter\"" +
                " (\"Ctime\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Chapter_Updatetime ON \"Chapter\"" +
                " (\"Updatetime\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Chapter_Readtime ON \"Chapter\"" +
                " (\"Readtime\" ASC);");
        // Allows at most one row per (Apisite, Name, Chapter), so inserting a second row with the
        // same three non-null values fails with a constraint error. SQLite treats NULLs as
        // distinct in a unique index, so rows with a null Name or Chapter never collide here.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_Chapter_Apisite_Name_Chapter ON \"Chapter\"" +
                " (\"Apisite\" ASC,\"Name\" ASC,\"Chapter\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Chapter_Apisite_Name ON \"Chapter\"" +
                " (\"Apisite\" ASC,\"Name\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Chapter_Apisite_Name_Chapternum ON \"Chapter\"" +
                " (\"Apisite\" ASC,\"Name\" ASC,\"Chapternum\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Chapter_Apisite_Name_Status ON \"Chapter\"" +
                " (\"Apisite\" ASC,\"Name\" ASC,\"Status\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Chapter_Apisite_Name_Chapter_Status ON \"Chapter\"" +
                " (\"Apisite\" ASC,\"Name\" ASC,\"Chapter\" ASC,\"Status\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Chapter_Apisite_Name_Chapter_Readtime ON \"Chapter\"" +
                " (\"Apisite\" ASC,\"Name\" ASC,\"Chapter\" ASC,\"Readtime\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops the table's indexes along with it. With ifExists false, a missing table is
        // an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Chapter\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement through greenDAO's Database wrapper. Parameter n takes
     * the field with ordinal n - 1; for example, chapter_num (ordinal 4) goes to parameter 5.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, IChapter entity) {
        // Statements are reused across entities, so old bindings are cleared first. Otherwise a
        // null name would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving parameter 1 unbound inserts NULL, which the AUTOINCREMENT key replaces with a
        // new row id.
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
        stmt.bindLong(6, entity.getTotal());
        stmt.bindLong(7, entity.getClick());
        stmt.bindLong(8, entity.getPicnum());
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getCtime());
        stmt.bindLong(11, entity.getUpdatetime());
        stmt.bindLong(12, entity.getReadtime());
    }

    /**
     * Does the same binding for a raw Android SQLiteStatement. Both overloads must keep the same
     * parameter order and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IChapter entity) {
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
        stmt.bindLong(6, entity.getTotal());
        stmt.bindLong(7, entity.getClick());
        stmt.bindLong(8, entity.getPicnum());
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getCtime());
        stmt.bindLong(11, entity.getUpdatetime());
        stmt.bindLong(12, entity.getReadtime());
    }

    /**
     * Reads only the key column at the offset, returning null when the id is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from columns offset through offset + 11; offset is nonzero when these
     * columns follow others in a joined cursor. Only id, name and chapter are checked for NULL,
     * since the other columns are NOT NULL.
     */
    @Override
    public IChapter readEntity(Cursor cursor, int offset) {
        IChapter entity = new IChapter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // apisite
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // chapter
            cursor.getInt(offset + 4), // chapter_num
            cursor.getInt(offset + 5), // total
            cursor.getInt(offset + 6), // click
            cursor.getInt(offset + 7), // picnum
            cursor.getInt(offset + 8), // status
            cursor.getLong(offset + 9), // ctime
            cursor.getLong(offset + 10), // updatetime
            cursor.getLong(offset + 11) // readtime
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing instance from the same columns, so an object already
     * held can be refreshed in place.
     */
    @Override
    public void readEntity(Cursor cursor, IChapter entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApisite(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChapter(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChapter_num(cursor.getInt(offset + 4));
        entity.setTotal(cursor.getInt(offset + 5));
        entity.setClick(cursor.getInt(offset + 6));
        entity.setPicnum(cursor.getInt(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setCtime(cursor.getLong(offset + 9));
        entity.setUpdatetime(cursor.getLong(offset + 10));
        entity.setReadtime(cursor.getLong(offset + 11));
     }
    
    /**
     * Writes the row id returned by the insert into the entity and returns it as the key. For
     * example, the first insert into a new table with a null id gets rowId 1, and id becomes 1.
     */
    @Override
    protected final Long updateKeyAfterInsert(IChapter entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity yields a null key, and so does an entity that has not been inserted yet.
     */
    @Override
    public Long getKey(IChapter entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences the entity, so the argument must not be null.
     */
    @Override
    public boolean hasKey(IChapter entity) {
        return entity.getId() != null;
    }

    /**
     * Reports IChapter to the base DAO as updateable, in line with the setters that
     * updateKeyAfterInsert and the in-place readEntity call.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
