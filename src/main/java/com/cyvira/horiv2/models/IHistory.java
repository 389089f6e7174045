package com.cyvira.horiv2.models;

/**
 * Entity mapped to table "History".
 */
public class IHistory {

    /**
     * Null until inserted; the DAO then sets it to the row id.
     */
    private Long id;
    /** Not-null value. */
    public int apisite;
    /**
     * The database holds at most one history row per apisite and name pair; a null name is exempt,
     * because SQLite treats NULLs as distinct.
     */
    public String name;
    public String chapter;
    /** Not-null value. */
    public int chapter_num;
    /** Not-null value. */
    public long ctime;
    /** Not-null value. */
    public int remember;

    public IHistory() {
    }

    /**
     * Argument order matches the column order that IHistoryDao.readEntity reads, index 0 to 6.
     */
    public IHistory(Long id, int apisite, String name, String chapter, int chapter_num, long ctime, int remember) {
        this.id = id;
        this.apisite = apisite;
        this.name = name;
        this.chapter = chapter;
        this.chapter_num = chapter_num;
        this.ctime = ctime;
        this.remember = remember;
    }

    /** Not-null value. */
    public int getApisite() {
        return apisite;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setApisite(int apisite) {
        this.apisite = apisite;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    /** Not-null value. */
    public int getChapter_num() {
        return chapter_num;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setChapter_num(int chapter_num) {
        this.chapter_num = chapter_num;
    }

    /** Not-null value. */
    public long getCtime() {
        return ctime;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    /** Not-null value. */
    public int getRemember() {
        return remember;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setRemember(int remember) {
        this.remember = remember;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
