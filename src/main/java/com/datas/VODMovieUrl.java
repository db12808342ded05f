/*
 * Holds one play URL of a movie with its position in the list and how far it was played, both as a
 * greenDAO entity and as a Parcelable. writeToParcel and the Parcel constructor move the seven
 * non-id fields in one fixed order, and CREATOR rebuilds objects through that constructor.
 */
package com.datas;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One play URL (episode) of a movie. In oth.db it records how far the URL was played. The
 * database id stays out of the parcel.
 */
@Entity
public class VODMovieUrl implements Parcelable {
    /**
     * Null until the row is first stored, when greenDAO fills it from the new row id; a copy read
     * from a parcel has it null again.
     */
    @Id(autoincrement = true)
    private Long id;
    private int kid;
    private int pid;
    private int mid;
    private String url;
    private int urlIndex;
    private int playProgress;
    private int playTotalProgress;

    public VODMovieUrl() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Swapping two reads would put kid's value
     * into pid, for example, without any error.
     */
    protected VODMovieUrl(Parcel in) {
        kid = in.readInt();
        pid = in.readInt();
        mid = in.readInt();
        url = in.readString();
        urlIndex = in.readInt();
        playProgress = in.readInt();
        playTotalProgress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kid);
        dest.writeInt(pid);
        dest.writeInt(mid);
        dest.writeString(url);
        dest.writeInt(urlIndex);
        dest.writeInt(playProgress);
        dest.writeInt(playTotalProgress);
    }

    /**
     * No file descriptors are written, so there are no content flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when it unparcels the class; without it,
     * reading fails at run time.
     */
    public static final Creator<VODMovieUrl> CREATOR = new Creator<VODMovieUrl>() {
        @Override
        public VODMovieUrl createFromParcel(Parcel in) {
            return new VODMovieUrl(in);
        }

        @Override
        public VODMovieUrl[] newArray(int size) {
            return new VODMovieUrl[size];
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUrlIndex() {
        return urlIndex;
    }

    public void setUrlIndex(int urlIndex) {
        this.urlIndex = urlIndex;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public int getPlayTotalProgress() {
        return playTotalProgress;
    }

    public void setPlayTotalProgress(int playTotalProgress) {
        this.playTotalProgress = playTotalProgress;
    }
}
