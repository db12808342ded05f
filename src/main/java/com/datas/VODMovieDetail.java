/*
 * A greenDAO entity for one movie detail whose page title list is stored, through
 * PageTitlesConverter, as one text column. The converter joins the list with commas when writing
 * and splits on commas when reading. It keeps a null list apart from an empty one.
 */
package com.datas;

import android.text.TextUtils;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The detail of the movie opened last: its texts, the number of play URLs and the titles of the
 * episode pages ("1-40", "41-80", ...).
 */
@Entity
public class VODMovieDetail {
    /**
     * Null until the database assigns a key on insert.
     */
    @Id(autoincrement = true)
    private Long id;
    private String title;
    private String area;
    private String language;
    private String year;
    private String director;
    private String actor;
    private String content;
    private String imgUrl;
    /**
     * Stored in a NOT NULL column and, as a primitive, 0 rather than null when never set.
     */
    private int playUrlNum;
    /**
     * Tells greenDAO to store this list through PageTitlesConverter in a String column; the DAO
     * holds one converter instance for that.
     */
    @Convert(converter = PageTitlesConverter.class, columnType = String.class)
    private List<String> pageTitles;

    public VODMovieDetail() {
    }

    /** Stores the page titles as one column, joined by commas. */
    public static class PageTitlesConverter implements PropertyConverter<List<String>, String> {
        @Override
        public List<String> convertToEntityProperty(String databaseValue) {
            // null stays null, so a row with no titles reads back as null, not as an empty list.
            if (databaseValue == null) return null;
            // The isEmpty test is needed because splitting an empty string gives one empty
            // element; with it, "" maps to an empty list. Otherwise "1-40,41-80" gives ["1-40",
            // "41-80"], wrapped in a new ArrayList so callers can add to it.
            return databaseValue.isEmpty() ? new ArrayList<String>()
                    : new ArrayList<>(Arrays.asList(databaseValue.split(",")));
        }

        @Override
        public String convertToDatabaseValue(List<String> entityProperty) {
            // TextUtils.join puts a comma between entries: ["1-40", "41-80"] gives "1-40,41-80"
            // and an empty list gives "". Titles must contain no comma, since one would be split
            // into two titles when read back.
            return entityProperty == null ? null : TextUtils.join(",", entityProperty);
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getPlayUrlNum() {
        return playUrlNum;
    }

    public void setPlayUrlNum(int playUrlNum) {
        this.playUrlNum = playUrlNum;
    }

    /**
     * Returns the stored list itself, so changes to it change this object.
     */
    public List<String> getPageTitles() {
        return pageTitles;
    }

    public void setPageTitles(List<String> pageTitles) {
        this.pageTitles = pageTitles;
    }
}
