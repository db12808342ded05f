/*
 * greenDAO entity: each object becomes one table row holding two strings and an id, with no checks
 * on either string.
 */
package com.datas;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Maps a source name to its English name.
 */
@Entity
public class SrcName2Oth {
    /**
     * A null id lets the database pick the key on insert, since the id is declared autoincrement.
     */
    @Id(autoincrement = true)
    private Long id;
    private String srcName;
    private String enName;

    public SrcName2Oth() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSrcName() {
        return srcName;
    }

    public void setSrcName(String srcName) {
        this.srcName = srcName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }
}
