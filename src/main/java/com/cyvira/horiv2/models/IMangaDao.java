/*
 * Maps IManga entities to rows of the "Manga" SQLite table for greenDAO. The static createTable
 * and dropTable methods build and remove the schema and its indexes, and Properties gives each
 * column's ordinal and name for queries. The bindValues overrides write entity fields into
 * statement parameters, and the readEntity and readKey overrides read them back from cursor
 * columns. The Property ordinals, the CREATE TABLE column order, the bind indices (ordinal + 1)
 * and the cursor offsets (offset + ordinal) must all agree. On insert, the row id the database
 * generates is written back into the entity's id.
 */
package com.cyvira.horiv2.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class IMangaDao extends AbstractDao<IManga, Long> {

    /**
     * Same table name that createTable and dropTable quote literally, so a rename must change all
     * three places.
     */
    public static final String TABLENAME = "Manga";

    /**
     * Properties of entity IManga.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, entity property name, primary-key flag and column
         * name; column names differ from property names in case.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Apisite = new Property(1, int.class, "apisite", false, "Apisite");
        public final static Property Name = new Property(2, String.class, "name", false, "Name");
        public final static Property Detail = new Property(3, String.class, "detail", false, "Detail");
        public final static Property Photo = new Property(4, String.class, "photo", false, "Photo");
        public final static Property Lastupdate = new Property(5, long.class, "lastupdate", false, "Lastupdate");
        public final static Property Total = new Property(6, int.class, "total", false, "Total");
        /**
         * The column is "Chaptermax" without the underscore, so raw SQL must use that spelling.
         */
        public final static Property Chapter_max = new Property(7, int.class, "chapter_max", false, "Chaptermax");
        public final static Property Click = new Property(8, int.class, "click", false, "Click");
        public final static Property Updatetime = new Property(9, long.class, "updatetime", false, "Updatetime");
    }


    /**
     * Builds the DAO from its configuration alone, without a session.
     */
    public IMangaDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also passes the owning DaoSession to the base class.
     */
    public IMangaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is added to the table and to every index statement, so a call with
        // ifNotExists true does not fail on a database that already has any of them.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only id, Name, Detail and Photo may be NULL; every other column is NOT NULL, which the
        // primitive reads in readEntity depend on.
        db.execSQL("CREATE TABLE " + constraint + "\"Manga\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"Apisite\" INTEGER NOT NULL ," + // 1: apisite
                "\"Name\" TEXT," + // 2: name
                "\"Detail\" TEXT," + // 3: detail
                "\"Photo\" TEXT," + // 4: photo
                "\"Lastupdate\" INTEGER NOT NULL ," + // 5: lastupdate
                "\"Total\" INTEGER NOT NULL ," + // 6: total
                "\"Chaptermax\" INTEGER NOT NULL ," + // 7: chapter_max
                "\"Click\" INTEGER NOT NULL ," + // 8: click
                "\"Updatetime\" INTEGER NOT NULL );"); // 9: updatetime
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_Manga_Apisite ON \"Manga\"" +
                " (\"Apisite\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Manga_Name ON \"Manga\"" +
                " (\"Name\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Manga_Lastupdate ON \"Manga\"" +
                " (\"Lastupdate\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Manga_Total ON \"Manga\"" +
                " (\"Total\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Manga_Chaptermax ON \"Manga\"" +
                " (\"Chaptermax\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Manga_Click ON \"Manga\"" +
                " (\"Click\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Manga_Updatetime ON \"Manga\"" +
                " (\"Updatetime\" ASC);");
        // No two rows may share the same Apisite and Name, so such an insert fails with a
        // constraint error. SQLite treats NULL Names as distinct, so rows with a null Name are not
        // held to this.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_Manga_Apisite_Name ON \"Manga\"" +
                " (\"Apisite\" ASC,\"Name\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Manga\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IManga entity) {
        // The statement is reused, so old bindings are cleared first; a null id, name, detail or
        // photo is then left unbound and stored as NULL instead of a value from the previous
        // entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays NULL, so on insert the AUTOINCREMENT column assigns the key.
        if (id != null) {
            // Parameters are 1-based, so each field binds at its ordinal + 1; for example Name,
            // ordinal 2, binds at 3.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getApisite());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(4, detail);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(5, photo);
        }
        stmt.bindLong(6, entity.getLastupdate());
        stmt.bindLong(7, entity.getTotal());
        stmt.bindLong(8, entity.getChapter_max());
        stmt.bindLong(9, entity.getClick());
        stmt.bindLong(10, entity.getUpdatetime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IManga entity) {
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
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(4, detail);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(5, photo);
        }
        stmt.bindLong(6, entity.getLastupdate());
        stmt.bindLong(7, entity.getTotal());
        stmt.bindLong(8, entity.getChapter_max());
        stmt.bindLong(9, entity.getClick());
        stmt.bindLong(10, entity.getUpdatetime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at offset + 0; the offset lets this entity's columns start partway through a
        // joined cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public IManga readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column ordinals; with offset 3, for example, name comes
        // from column 5. Primitive columns are read without a null check.
        IManga entity = new IManga(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // apisite
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // detail
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // photo
            cursor.getLong(offset + 5), // lastupdate
            cursor.getInt(offset + 6), // total
            cursor.getInt(offset + 7), // chapter_max
            cursor.getInt(offset + 8), // click
            cursor.getLong(offset + 9) // updatetime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, IManga entity, int offset) {
        // Fills an existing entity in place, using the same column layout as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApisite(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDetail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhoto(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastupdate(cursor.getLong(offset + 5));
        entity.setTotal(cursor.getInt(offset + 6));
        entity.setChapter_max(cursor.getInt(offset + 7));
        entity.setClick(cursor.getInt(offset + 8));
        entity.setUpdatetime(cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(IManga entity, long rowId) {
        // Writing the generated row id back makes hasKey true afterwards, so later updates and
        // deletes address this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(IManga entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(IManga entity) {
        // A non-null id means the entity already has a row key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run update operations for this entity.
        return true;
    }
    

}
