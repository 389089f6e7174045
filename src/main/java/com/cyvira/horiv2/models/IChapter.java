package com.cyvira.horiv2.models;

/**
 * Entity mapped to table "Chapter".
 */
public class IChapter {

    /**
     * Null until the row is inserted; after insert the DAO sets it to the row id.
     */
    private Long id;
    /** Not-null value. */
    public int apisite;
    /**
     * Name and chapter may be null, and the database has a unique index on apisite, name and
     * chapter together.
     */
    public String name;
    public String chapter;
    /** Not-null value. */
    public int chapter_num;
    /** Not-null value. */
    public int total;
    /** Not-null value. */
    public int click;
    /** Not-null value. */
    public int picnum;
    /** Not-null value. */
    public int status;
    /** Not-null value. */
    public long ctime;
    /** Not-null value. */
    public long updatetime;
    /** Not-null value. */
    public long readtime;

    /**
     * Leaves id null and every number at zero, so inserting it as is stores zeros in the NOT NULL
     * columns.
     */
    public IChapter() {
    }

    /**
     * Argument order matches the column order that IChapterDao.readEntity reads, index 0 to 11.
     */
    public IChapter(Long id, int apisite, String name, String chapter, int chapter_num, int total, int click, int picnum, int status, long ctime, long updatetime, long readtime) {
        this.id = id;
        this.apisite = apisite;
        this.name = name;
        this.chapter = chapter;
        this.chapter_num = chapter_num;
        this.total = total;
        this.click = click;
        this.picnum = picnum;
        this.status = status;
        this.ctime = ctime;
        this.updatetime = updatetime;
        this.readtime = readtime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
    public int getTotal() {
        return total;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setTotal(int total) {
        this.total = total;
    }

    /** Not-null value. */
    public int getClick() {
        return click;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setClick(int click) {
        this.click = click;
    }

    /** Not-null value. */
    public int getPicnum() {
        return picnum;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setPicnum(int picnum) {
        this.picnum = picnum;
    }

    /** Not-null value. */
    public int getStatus() {
        return status;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setStatus(int status) {
        this.status = status;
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
    public long getUpdatetime() {
        return updatetime;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    /** Not-null value. */
    public long getReadtime() {
        return readtime;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setReadtime(long readtime) {
        this.readtime = readtime;
    }

}
