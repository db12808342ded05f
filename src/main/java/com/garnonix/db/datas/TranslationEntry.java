/*
 * One cached translation row: a source text, a target language and the translated text, with a
 * database id that greenDAO manages.
 */
package com.garnonix.db.datas;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A translation of a source text into a target language.
 */
@Entity
public class TranslationEntry {
    /**
     * Null for an entry not yet stored; the DAO sets it from the row id after an insert.
     */
    @Id(autoincrement = true)
    private Long id;
    private String srcText;
    private String dstLang;
    private String translationText;

    /**
     * Needed by the DAO's readEntity, which creates an empty entry and fills it through the
     * setters.
     */
    public TranslationEntry() {
    }

    public TranslationEntry(Long id, String srcText, String dstLang, String translationText) {
        this.id = id;
        this.srcText = srcText;
        this.dstLang = dstLang;
        this.translationText = translationText;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSrcText() {
        return srcText;
    }

    public void setSrcText(String srcText) {
        this.srcText = srcText;
    }

    public String getDstLang() {
        return dstLang;
    }

    public void setDstLang(String dstLang) {
        this.dstLang = dstLang;
    }

    public String getTranslationText() {
        return translationText;
    }

    public void setTranslationText(String translationText) {
        this.translationText = translationText;
    }
}
