/*
 * Maps VODMovie objects to rows of the VODMOVIE table and back for greenDAO. createTable builds
 * the table. On a write, bindValues fills statement parameters 1 to 14 in the column order of
 * Properties. On a read, readEntity takes cursor columns offset+0 to offset+13 in that same order,
 * so the three lists must stay aligned. insert drops any id before the base class runs, and
 * updateKeyAfterInsert then stores the row id the database chose back into the object; booleans
 * travel as 1 or 0 and null strings as SQL NULL.
 */
package com.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.datas.VODMovie;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VODMOVIE".
 */
public class VODMovieDao extends AbstractDao<VODMovie, Long> {

    public static final String TABLENAME = "VODMOVIE";

    /**
     * Properties of entity VODMovie.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the cursor offset readEntity uses and one less than the parameter
         * index bindValues uses; e.g. Title is ordinal 4, read at offset+4 and bound to parameter
         * 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Kid = new Property(1, int.class, "kid", false, "KID");
        public final static Property Pid = new Property(2, int.class, "pid", false, "PID");
        public final static Property Mid = new Property(3, int.class, "mid", false, "MID");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Uuid = new Property(5, String.class, "uuid", false, "UUID");
        public final static Property Img = new Property(6, String.class, "img", false, "IMG");
        public final static Property Director = new Property(7, String.class, "director", false, "DIRECTOR");
        public final static Property Actor = new Property(8, String.class, "actor", false, "ACTOR");
        public final static Property Content = new Property(9, String.class, "content", false, "CONTENT");
        public final static Property Year = new Property(10, String.class, "year", false, "YEAR");
        public final static Property PlayPos = new Property(11, int.class, "playPos", false, "PLAY_POS");
        /**
         * IsFav and IsHistory are boolean in Java but live in INTEGER columns holding 1 or 0.
         */
        public final static Property IsFav = new Property(12, boolean.class, "isFav", false, "IS_FAV");
        public final static Property IsHistory = new Property(13, boolean.class, "isHistory", false, "IS_HISTORY");
    }

    public VODMovieDao(DaoConfig config) {
        super(config);
    }

    public VODMovieDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted with a NULL id gets a new id
        // above any the table has used; the int and boolean columns are NOT NULL while the text
        // columns may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VODMOVIE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KID\" INTEGER NOT NULL ," + // 1: kid
                "\"PID\" INTEGER NOT NULL ," + // 2: pid
                "\"MID\" INTEGER NOT NULL ," + // 3: mid
                "\"TITLE\" TEXT," + // 4: title
                "\"UUID\" TEXT," + // 5: uuid
                "\"IMG\" TEXT," + // 6: img
                "\"DIRECTOR\" TEXT," + // 7: director
                "\"ACTOR\" TEXT," + // 8: actor
                "\"CONTENT\" TEXT," + // 9: content
                "\"YEAR\" TEXT," + // 10: year
                "\"PLAY_POS\" INTEGER NOT NULL ," + // 11: playPos
                "\"IS_FAV\" INTEGER NOT NULL ," + // 12: isFav
                "\"IS_HISTORY\" INTEGER NOT NULL );"); // 13: isHistory
    }

    /**
     * Ids belong to the database that gave them. A movie read from data.db is stored in oth.db as a
     * new row, so a plain insert takes the next id of the database it writes to.
     */
    @Override
    public long insert(VODMovie entity) {
        // With the id null, bindValues leaves parameter 1 unbound and the database assigns the
        // key. E.g. a movie with id 7, written to a table whose largest used id is 3, gets id 4,
        // which then replaces the old id in the caller's object.
        entity.setId(null);
        return super.insert(entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODMovie entity) {
        // The statement can be reused from row to row, so clearing first makes a parameter skipped
        // for a null field read as NULL rather than as the value bound for the previous row.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getKid());
        stmt.bindLong(3, entity.getPid());
        stmt.bindLong(4, entity.getMid());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(6, uuid);
        }
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(7, img);
        }
        String director = entity.getDirector();
        if (director != null) {
            stmt.bindString(8, director);
        }
        String actor = entity.getActor();
        if (actor != null) {
            stmt.bindString(9, actor);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }
        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(11, year);
        }
        stmt.bindLong(12, entity.getPlayPos());
        // Booleans go in as 1 or 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(13, entity.getIsFav() ? 1L : 0L);
        stmt.bindLong(14, entity.getIsHistory() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODMovie entity) {
        // The SQLiteStatement form wraps the statement so that both paths share one binding
        // routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns in the cursor; a NULL there yields null
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VODMovie readEntity(Cursor cursor, int offset) {
        VODMovie entity = new VODMovie();
        // Creates an empty object and fills it through the three-argument form, so the reading
        // rules live in one place.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VODMovie entity, int offset) {
        // offset is where this entity's columns begin in the cursor, so rows whose result set has
        // other columns before them still map correctly; each column is read at offset plus its
        // Properties ordinal.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKid(cursor.getInt(offset + 1));
        entity.setPid(cursor.getInt(offset + 2));
        entity.setMid(cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUuid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImg(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDirector(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setActor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setYear(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Int columns are read with no null check because the schema declares them NOT NULL.
        entity.setPlayPos(cursor.getInt(offset + 11));
        entity.setIsFav(cursor.getShort(offset + 12) != 0);
        entity.setIsHistory(cursor.getShort(offset + 13) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(VODMovie entity, long rowId) {
        // Receives the row id SQLite returned for the insert, so the object in hand carries its
        // new key; the returned value is the key the base class keeps.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODMovie entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VODMovie entity) {
        // entity must not be null here, unlike in getKey; an object with no id counts as having no
        // key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
