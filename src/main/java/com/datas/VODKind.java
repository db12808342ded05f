/*
 * A greenDAO entity that can also be passed between Android components as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so adding, removing or
 * reordering a field means changing both in step. CREATOR is what Android calls to rebuild objects
 * from a parcel. Because id is not written, a copy rebuilt from a parcel has a null id and so has
 * no key.
 */
package com.datas;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A kind (category) of the catalogue with its paging state. The database id stays out of the
 * parcel: ids belong to the database a row was read from.
 */
@Entity
public class VODKind implements Parcelable {
    /**
     * Null until the database assigns a key to a stored row; never parcelled.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * The int fields start at 0 on a new object, and the setters store any value as given.
     */
    private int pid;
    private int kid;
    private int sort;
    private int home;
    private String name;
    private int uiPageIndex;
    private int uiPageTotalNum;
    private int cachePageIndex;
    private int cachePageMod;
    private int cachePageTotalNum;
    private int totalMovieNum;

    public VODKind() {
    }

    /**
     * Reads must mirror writeToParcel: eleven values, ten ints plus the name string in fifth
     * place. Reading out of order would shift every later field.
     */
    protected VODKind(Parcel in) {
        pid = in.readInt();
        kid = in.readInt();
        sort = in.readInt();
        home = in.readInt();
        // A null name comes back as null, since writeString records nulls.
        name = in.readString();
        uiPageIndex = in.readInt();
        uiPageTotalNum = in.readInt();
        cachePageIndex = in.readInt();
        cachePageMod = in.readInt();
        cachePageTotalNum = in.readInt();
        totalMovieNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeInt(kid);
        dest.writeInt(sort);
        dest.writeInt(home);
        dest.writeString(name);
        dest.writeInt(uiPageIndex);
        dest.writeInt(uiPageTotalNum);
        dest.writeInt(cachePageIndex);
        dest.writeInt(cachePageMod);
        dest.writeInt(cachePageTotalNum);
        dest.writeInt(totalMovieNum);
    }

    @Override
    public int describeContents() {
        // 0 says the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android calls createFromParcel to rebuild one object and newArray to size arrays of them;
     * both are needed for VODKind to travel in Intents and Bundles.
     */
    public static final Creator<VODKind> CREATOR = new Creator<VODKind>() {
        @Override
        public VODKind createFromParcel(Parcel in) {
            return new VODKind(in);
        }

        @Override
        public VODKind[] newArray(int size) {
            return new VODKind[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getKid() {
        return kid;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getHome() {
        return home;
    }

    public void setHome(int home) {
        this.home = home;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUiPageIndex() {
        return uiPageIndex;
    }

    public void setUiPageIndex(int uiPageIndex) {
        this.uiPageIndex = uiPageIndex;
    }

    public int getUiPageTotalNum() {
        return uiPageTotalNum;
    }

    public void setUiPageTotalNum(int uiPageTotalNum) {
        this.uiPageTotalNum = uiPageTotalNum;
    }

    public int getCachePageIndex() {
        return cachePageIndex;
    }

    public void setCachePageIndex(int cachePageIndex) {
        this.cachePageIndex = cachePageIndex;
    }

    public int getCachePageMod() {
        return cachePageMod;
    }

    public void setCachePageMod(int cachePageMod) {
        this.cachePageMod = cachePageMod;
    }

    public int getCachePageTotalNum() {
        return cachePageTotalNum;
    }

    public void setCachePageTotalNum(int cachePageTotalNum) {
        this.cachePageTotalNum = cachePageTotalNum;
    }

    public int getTotalMovieNum() {
        return totalMovieNum;
    }

    public void setTotalMovieNum(int totalMovieNum) {
        this.totalMovieNum = totalMovieNum;
    }
}
