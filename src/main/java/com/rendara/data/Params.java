/*
 * Gathers the optional fields of one data request. Every field has an object type, so any field
 * that was never set stays null, while setPage and setNumber box their int arguments.
 */
package com.rendara.data;

import java.util.ArrayList;

/**
 * The parameters of one data request. The field names are the wire names; fields left null are
 * not sent.
 */
public class Params {
    private String get;
    private String order;
    /**
     * Stays null until addCondition is first called, so a request without conditions has none.
     */
    private ArrayList<ConditionsItem> conditions;
    private String title;
    private Integer category;
    private String area;
    private String language;
    private String year;
    /**
     * setTag_ids keeps the list it is given, not a copy, so later changes to that list show up
     * here.
     */
    private ArrayList<Integer> tag_ids;
    private Integer page;
    private Integer number;
    private String item_uuid;

    public void setGet(String get) {
        this.get = get;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void addCondition(ConditionsItem item) {
        if (conditions == null) {
            conditions = new ArrayList<>();
        }
        conditions.add(item);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setTag_ids(ArrayList<Integer> tag_ids) {
        this.tag_ids = tag_ids;
    }

    /**
     * Once set, page cannot go back to null, since the setter takes an int.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setItem_uuid(String item_uuid) {
        this.item_uuid = item_uuid;
    }
}
