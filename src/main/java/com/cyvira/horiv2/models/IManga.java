package com.cyvira.horiv2.models;

/**
 * A record with a nullable id, an apisite, and the text fields name, detail and photo, which may
 * be null. The other numeric fields are primitives, so they default to zero when not set.
 */
public class IManga {

    private Long id;
    /** Not-null value. */
    public int apisite;
    public String name;
    public String detail;
    public String photo;
    /** Not-null value. */
    public long lastupdate;
    /** Not-null value. */
    public int total;
    /** Not-null value. */
    public int chapter_max;
    /** Not-null value. */
    public int click;
    /** Not-null value. */
    public long updatetime;

    public IManga() {
    }

    /**
     * Sets every field directly, id included; a null id leaves the object without a key.
     */
    public IManga(Long id, int apisite, String name, String detail, String photo, long lastupdate, int total, int chapter_max, int click, long updatetime) {
        this.id = id;
        this.apisite = apisite;
        this.name = name;
        this.detail = detail;
        this.photo = photo;
        this.lastupdate = lastupdate;
        this.total = total;
        this.chapter_max = chapter_max;
        this.click = click;
        this.updatetime = updatetime;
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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /** Not-null value. */
    public long getLastupdate() {
        return lastupdate;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLastupdate(long lastupdate) {
        this.lastupdate = lastupdate;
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
    public int getChapter_max() {
        return chapter_max;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setChapter_max(int chapter_max) {
        this.chapter_max = chapter_max;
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
    public long getUpdatetime() {
        return updatetime;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

}
