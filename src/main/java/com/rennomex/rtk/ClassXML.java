/*
 * Holds a row's values as plain fields with matching getters and setters; nothing is checked or
 * derived, so each field stays null or false until its setter runs, and Cache writes and reads
 * back every field since none is transient.
 */
package com.rennomex.rtk;

import java.io.Serializable;

/**
 * One news item of a feed, or a section header (section true) that Home inserts before a
 * category's items. Serializable, since Home caches its list through Cache.
 */
public class ClassXML implements Serializable {

    private String id;
    private String photo;
    private String title;
    /**
     * Kept as text; CategoryPageTest sets it in year-month-day hours:minutes form, and the page
     * shows the same moment as hours:minutes, a slash, then the date with dots.
     */
    private String date;
    /**
     * Also text, holding the category id; CategoryPageTest sets "3", which is Sport's drawer id.
     */
    private String category;
    private boolean last;
    private boolean recommended;
    private boolean main;
    /**
     * HelpersTest writes a row with this flag through Cache and finds it still set when read back.
     */
    private boolean section;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public boolean isSection() {
        return section;
    }

    public void setSection(boolean section) {
        this.section = section;
    }
}
