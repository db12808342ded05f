package com.garnonix.db.cls;

import android.content.Context;

import com.garnonix.db.TranslationEntryDao;
import com.garnonix.db.datas.TranslationEntry;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

import app.query.TranslationQuery;
import utils.AppMain;

/**
 * The translation database (translation.db): translated texts by source text and target language.
 */
public class TranslationDBMgr {

    private static TranslationDBMgr ins = null;

    private DatabaseOpenHelper helper;
    private TranslationEntryDao dao;

    private TranslationDBMgr() {
    }

    public static TranslationDBMgr Ins() {
        if (null == ins) {
            synchronized (TranslationDBMgr.class) {
                if (null == ins) {
                    ins = new TranslationDBMgr();
                }
            }
        }
        return ins;
    }

    /** Opens the database once; later calls keep the open one. */
    public synchronized void init(Context ctx) {
        if (dao != null) return;
        helper = new DatabaseOpenHelper(ctx.getApplicationContext(), "translation.db", 1) {
            @Override
            public void onCreate(Database db) {
                TranslationEntryDao.createTable(db, false);
            }
        };
        dao = new TranslationEntryDao(new DaoConfig(helper.getWritableDb(), TranslationEntryDao.class));
    }

    /** The parsers may run before GarnoNix.init: the database then opens with the application. */
    private TranslationEntryDao dao() {
        if (dao == null) init(AppMain.ctx());
        return dao;
    }

    /**
     * A new query per call, because a greenDAO query belongs to the thread that built it. Slot 0
     * is the source text, slot 1 the target language.
     */
    public TranslationQuery<TranslationEntry> getTranslationEntryQuery(String srcText, String dstLang) {
        return new TranslationQuery<>(dao().queryBuilder().where(TranslationEntryDao.Properties.SrcText.eq(srcText),
                TranslationEntryDao.Properties.DstLang.eq(dstLang)).build());
    }

    /** Stores translations; one for the same source text and language replaces the old one. */
    public void insertTranslationEntries(List<TranslationEntry> entries) {
        dao().insertOrReplaceInTx(entries);
    }

    public synchronized void release() {
        if (helper != null) {
            helper.close();
            helper = null;
            dao = null;
        }
        ins = null;
    }
}
