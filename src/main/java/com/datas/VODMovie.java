/*
 * A greenDAO entity that can also be passed between Android components as a Parcelable. The Parcel
 * constructor reads back exactly what writeToParcel writes, in the same order, so the two must
 * change together. The two booleans travel as single bytes, 1 for true and 0 for false. CREATOR
 * lets Android rebuild objects, and arrays of them, from a parcel.
 */
package com.datas;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A movie of a kind. In oth.db the same row also carries the favourite and history flags and the
 * episode last played. The database id stays out of the parcel.
 */
@Entity
public class VODMovie implements Parcelable {
    /**
     * Null for an object not yet stored; after VODMovieDao.insert it holds the key the database
     * assigned.
     */
    @Id(autoincrement = true)
    private Long id;
    private int kid;
    private int pid;
    private int mid;
    private String title;
    private String uuid;
    private String img;
    private String director;
    private String actor;
    private String content;
    private String year;
    private int playPos;
    /**
     * Because the fields are named isFav and isHistory, the accessors are getIsFav and setIsFav
     * (and the same for history); the DAO calls them by these names.
     */
    private boolean isFav;
    private boolean isHistory;

    public VODMovie() {
    }

    /**
     * Reads thirteen values: three ints, seven strings, one int, then two bytes. Any change to
     * writeToParcel must be mirrored here, or every later field shifts.
     */
    protected VODMovie(Parcel in) {
        kid = in.readInt();
        pid = in.readInt();
        mid = in.readInt();
        title = in.readString();
        uuid = in.readString();
        img = in.readString();
        director = in.readString();
        actor = in.readString();
        content = in.readString();
        year = in.readString();
        playPos = in.readInt();
        // Any non-zero byte counts as true, matching the 1 written for true.
        isFav = in.readByte() != 0;
        isHistory = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kid);
        dest.writeInt(pid);
        dest.writeInt(mid);
        dest.writeString(title);
        dest.writeString(uuid);
        dest.writeString(img);
        dest.writeString(director);
        dest.writeString(actor);
        dest.writeString(content);
        dest.writeString(year);
        dest.writeInt(playPos);
        // Each flag goes out as one byte, true as 1 and false as 0, which the Parcel constructor
        // reads back with readByte.
        dest.writeByte((byte) (isFav ? 1 : 0));
        dest.writeByte((byte) (isHistory ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 says the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android calls createFromParcel to rebuild one movie and newArray to size arrays of them.
     */
    public static final Creator<VODMovie> CREATOR = new Creator<VODMovie>() {
        @Override
        public VODMovie createFromParcel(Parcel in) {
            return new VODMovie(in);
        }

        @Override
        public VODMovie[] newArray(int size) {
            return new VODMovie[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getKid() {
        return kid;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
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

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getPlayPos() {
        return playPos;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    public boolean getIsFav() {
        return isFav;
    }

    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }

    public boolean getIsHistory() {
        return isHistory;
    }

    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }
}
