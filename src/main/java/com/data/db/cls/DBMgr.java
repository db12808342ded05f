/*
 * Synchronous access point to two greenDAO-backed stores: one opened on "data.db" with catalogue
 * data (kinds, movies, movie details, movie urls), and one on "oth.db" with user data (favourite
 * and history movies, played urls with progress, and source-name to English-name mappings).
 * Callers reach it through a lazily created singleton. release drops both stores and the
 * singleton, so the next Ins() builds new ones. Many write methods end by detaching that DAO's
 * cached entities, so later queries rebuild them from the rows. In oth.db a movie is keyed by kid,
 * pid and mid and carries isFav and isHistory flags; its row, along with its played urls, is
 * deleted only when neither flag remains.
 */
package com.data.db.cls;

import com.data.db.SrcName2OthDao;
import com.data.db.VODKindDao;
import com.data.db.VODMovieDao;
import com.data.db.VODMovieUrlDao;
import com.datas.SrcName2Oth;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.datas.VODMovieDetail;
import com.datas.VODMovieUrl;
import com.rendara.utils.MLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 数据库操作入口
 * 全部都是同步执行
 */
public class DBMgr {

    /**
     * Log tag for the MLog calls below.
     */
    private static final String TAG = DBMgr.class.getSimpleName();

    /**
     * Set by Ins() on first use and reset to null by release().
     */
    public static DBMgr ins = null;
    /**
     * Catalogue store: kinds, movies, movie details and the urls of each movie.
     */
    private GeenDaoMovieOpCls vodDataDB = new GeenDaoDB("data.db");
    /**
     * User store: favourite and history movies, played urls with their progress, and name
     * mappings.
     */
    private GeenDaoMovieOpCls othDB = new GeenDaoDB("oth.db");

    private DBMgr() {
    }

    /**
     * The first null check avoids taking the lock once the instance exists. The second check,
     * inside the lock on DBMgr.class, lets only the first of two racing callers construct it.
     */
    public static DBMgr Ins() {
        if (null == ins) {
            synchronized (DBMgr.class) {
                if (null == ins) {
                    ins = new DBMgr();
                }
            }
        }
        return ins;
    }

    /**
     * Each ...Cache method calls detachAll, which empties that DAO's identity scope so later
     * queries build fresh entities from the rows. Each ...Datas method calls deleteAll, which
     * removes every row of the table. The pairs below repeat this pattern for each table of its
     * store.
     */
    public void clearOthPlayedMovieUrlCache() {
        this.othDB.getWDaoSession().getVODMovieUrlDao().detachAll();
    }

    public void clearOthPlayedMovieUrlDatas() {
        this.othDB.getWDaoSession().getVODMovieUrlDao().deleteAll();
    }

    public void clearOthVodMovieCache() {
        this.othDB.getWDaoSession().getVODMovieDao().detachAll();
    }

    public void clearOthVodMovieDatas() {
        this.othDB.getWDaoSession().getVODMovieDao().deleteAll();
    }

    public void clearSrcName2OthCache() {
        this.othDB.getWDaoSession().getSrcName2OthDao().detachAll();
    }

    public void clearSrcName2OthDatas() {
        this.othDB.getWDaoSession().getSrcName2OthDao().deleteAll();
    }

    public void clearVodKindCache() {
        this.vodDataDB.getWDaoSession().getVODKindDao().detachAll();
    }

    public void clearVodKindDatas() {
        this.vodDataDB.getWDaoSession().getVODKindDao().deleteAll();
    }

    public void clearVodMovieCache() {
        this.vodDataDB.getWDaoSession().getVODMovieDao().detachAll();
    }

    public void clearVodMovieDatas() {
        this.vodDataDB.getWDaoSession().getVODMovieDao().deleteAll();
    }

    public void clearVodMovieDetailCache() {
        this.vodDataDB.getWDaoSession().getVODMovieDetailDao().detachAll();
    }

    public void clearVodMovieDetailDatas() {
        this.vodDataDB.getWDaoSession().getVODMovieDetailDao().deleteAll();
    }

    public void clearVodMovieUrlsCache() {
        this.vodDataDB.getWDaoSession().getVODMovieUrlDao().detachAll();
    }

    public void clearVodMovieUrlsDatas() {
        this.vodDataDB.getWDaoSession().getVODMovieUrlDao().deleteAll();
    }

    /**
     * Works on the stored copy found by kid, pid and mid; the passed object is only used for those
     * keys. A movie that is still in history keeps its row with isFav cleared. Otherwise the row
     * and its played urls are deleted. Nothing happens when no stored copy exists.
     */
    public void delFavMovie(VODMovie vodMovie) {
        final VODMovie localVodMovie = queryVodMovieForOthDB(vodMovie);
        if (localVodMovie != null) {
            if (localVodMovie.getIsHistory()) {
                localVodMovie.setIsFav(false);
                this.othDB.getWDaoSession().getVODMovieDao().update(localVodMovie);
            } else {
                this.othDB.getWDaoSession().getVODMovieDao().delete(localVodMovie);
                delPlayedMovieUrl(queryPlayedMovieUrlsForVodMovie(localVodMovie));
            }
            clearOthVodMovieCache();
            clearOthPlayedMovieUrlCache();
        }
    }

    /**
     * Mirror of delFavMovie: a movie that is still a favourite keeps its row with isHistory
     * cleared. Otherwise the row and its played urls are removed.
     */
    public void delHistoryMovie(VODMovie vodMovie) {
        final VODMovie localVodMovie = queryVodMovieForOthDB(vodMovie);
        if (localVodMovie != null) {
            if (localVodMovie.getIsFav()) {
                localVodMovie.setIsHistory(false);
                this.othDB.getWDaoSession().getVODMovieDao().update(localVodMovie);
            } else {
                this.othDB.getWDaoSession().getVODMovieDao().delete(localVodMovie);
                delPlayedMovieUrl(queryPlayedMovieUrlsForVodMovie(localVodMovie));
            }
            clearOthVodMovieCache();
            clearOthPlayedMovieUrlCache();
        }
    }

    /**
     * deleteInTx removes all given urls in one transaction, then the played-url cache is detached.
     */
    public void delPlayedMovieUrl(List<VODMovieUrl> moviePlayedUrl) {
        this.othDB.getWDaoSession().getVODMovieUrlDao().deleteInTx(moviePlayedUrl);
        clearOthPlayedMovieUrlCache();
    }

    /**
     * Removes every catalogue movie of this kind in one transaction, with no paging.
     */
    public void delVodMoviesForKind(int kid) {
        final List<VODMovie> localMovies = queryAllVodMoviesForKind(kid);
        if (localMovies != null) {
            this.vodDataDB.getWDaoSession().getVODMovieDao().deleteInTx(localMovies);
            clearVodMovieCache();
        }
    }

    /**
     * Each favourite goes through delFavMovie. Movies that are not also history then have their
     * played urls deleted again by kid, pid and mid. Example: with three favourites of which two
     * are also history, those two stay with isFav false, and the third loses its row and played
     * urls.
     */
    public void emptyFavMovies() {
        List<VODMovie> movies = queryFavVodMovies();
        int n = movies == null ? 0 : movies.size();
        if (n > 0) {
            for (int i = 0; i < n; ++i) {
                VODMovie movie = movies.get(i);
                delFavMovie(movie);
                if (!movie.getIsHistory()) {
                    delPlayedMovieUrl(queryPlayedMovieUrlsForVodMovie(movie));
                }
            }
            clearOthPlayedMovieUrlCache();
        }
    }

    /**
     * Same walk as emptyFavMovies over history movies: entries that are also favourites keep their
     * row with isHistory cleared, and the rest are removed with their played urls.
     */
    public void emptyHistoryMovies() {
        List<VODMovie> movies = queryHistoryVodMovies();
        int n = movies == null ? 0 : movies.size();
        if (n > 0) {
            for (int i = 0; i < n; ++i) {
                VODMovie movie = movies.get(i);
                delHistoryMovie(movie);
                if (!movie.getIsFav()) {
                    delPlayedMovieUrl(queryPlayedMovieUrlsForVodMovie(movie));
                }
            }
            clearOthPlayedMovieUrlCache();
        }
    }

    /**
     * Returns the built query rather than its results, so the caller chooses list() or unique().
     */
    public Query<SrcName2Oth> getQueryForSrcName2Oth(String srcName) {
        QueryBuilder<SrcName2Oth> qb = this.othDB.getWDaoSession().getSrcName2OthDao().queryBuilder();
        return qb.where(SrcName2OthDao.Properties.SrcName.eq(srcName)).build();
    }


    /**
     * Same as getQueryForSrcName2Oth, but matching the English name.
     */
    public Query<SrcName2Oth> getQueryForSrcName2OthForEnName(String enName) {
        QueryBuilder<SrcName2Oth> qb = this.othDB.getWDaoSession().getSrcName2OthDao().queryBuilder();
        return qb.where(SrcName2OthDao.Properties.EnName.eq(enName)).build();
    }

    /**
     * An already stored movie only gets isFav set, so its isHistory and playPos stay. Otherwise
     * the caller's own object is flagged and inserted.
     */
    public void insertFavMovie(VODMovie vodMovie) {
        VODMovie localVodMovie = queryVodMovieForOthDB(vodMovie);
        if (localVodMovie != null) {
            localVodMovie.setIsFav(true);
            this.othDB.getWDaoSession().getVODMovieDao().update(localVodMovie);
        } else {
            vodMovie.setIsFav(true);
            this.othDB.getWDaoSession().getVODMovieDao().insert(vodMovie);
        }
        clearOthVodMovieCache();
    }

    /**
     * On a stored movie this also copies playPos, so the history keeps the latest play position. A
     * new movie is inserted as passed, with isHistory set.
     */
    public void insertHistoryMovie(VODMovie vodMovie) {
        VODMovie localVodMovie = queryVodMovieForOthDB(vodMovie);
        if (localVodMovie != null) {
            localVodMovie.setPlayPos(vodMovie.getPlayPos());
            localVodMovie.setIsHistory(true);
            this.othDB.getWDaoSession().getVODMovieDao().update(localVodMovie);
        } else {
            vodMovie.setIsHistory(true);
            this.othDB.getWDaoSession().getVODMovieDao().insert(vodMovie);
        }
        clearOthVodMovieCache();
    }

    public void insertOrReplaceVodKind(VODKind vodKind) {
        // A kind that came through a Bundle carries no id: it replaces the stored row of its
        // pid and kid instead of adding a second one.
        if (vodKind.getId() == null) {
            VODKind stored = queryVodKind(vodKind.getPid(), vodKind.getKid());
            if (stored != null) vodKind.setId(stored.getId());
        }
        // insertOrReplace goes by primary key: with the id copied from the stored row, that row is
        // overwritten; with a null id a new row is added. queryVodKind(pid, kid) throws if two
        // rows share that pid and kid.
        this.vodDataDB.getWDaoSession().getVODKindDao().insertOrReplace(vodKind);
    }

    /**
     * Rows whose key already exists are replaced, and all of it runs in one transaction.
     */
    public void insertOrReplaceVodMovies(List<VODMovie> vodMovies) {
        this.vodDataDB.getWDaoSession().getVODMovieDao().insertOrReplaceInTx(vodMovies);
        clearVodMovieCache();
    }

    /**
     * A played url matches only when kid, pid, mid, url and urlIndex are all equal. A match keeps
     * its row and gets only the two progress values; otherwise the passed object is inserted.
     */
    public void insertPlayedMovieUrl(VODMovieUrl moviePlayedUrl) {
        VODMovieUrl vodMovieUrl = queryPlayedMovieUrl(moviePlayedUrl);
        if (vodMovieUrl != null) {
            vodMovieUrl.setPlayProgress(moviePlayedUrl.getPlayProgress());
            vodMovieUrl.setPlayTotalProgress(moviePlayedUrl.getPlayTotalProgress());
            this.othDB.getWDaoSession().getVODMovieUrlDao().update(vodMovieUrl);
        } else {
            this.othDB.getWDaoSession().getVODMovieUrlDao().insert(moviePlayedUrl);
        }
        clearOthPlayedMovieUrlCache();
    }

    /**
     * Upsert keyed by srcName, where only enName changes on an existing row. Any exception, such
     * as unique() finding several rows with this srcName, is swallowed. The cache is detached
     * either way.
     */
    public void insertSrcName2Oth(SrcName2Oth srcName2Oth) {
        try {
            SrcName2Oth stored = querySrcName2OthForName(srcName2Oth.getSrcName());
            if (stored == null) {
                this.othDB.getWDaoSession().getSrcName2OthDao().insert(srcName2Oth);
            } else {
                stored.setEnName(srcName2Oth.getEnName());
                this.othDB.getWDaoSession().getSrcName2OthDao().update(stored);
            }
        } catch (Exception e) {
        }

        clearSrcName2OthCache();
    }

    /**
     * The batch insert runs in one transaction, so a failure rolls all of it back. Each entry is
     * then stored through insertSrcName2Oth, which updates the names already present instead of
     * failing on them.
     */
    public void insertSrcName2Oths(List<SrcName2Oth> srcName2Oths) {
        try {
            this.othDB.getWDaoSession().getSrcName2OthDao().insertInTx(srcName2Oths);
        } catch (Exception e) {
            for (int i = 0, n = srcName2Oths.size(); i < n; ++i) {
                insertSrcName2Oth(srcName2Oths.get(i));
            }
        }
        clearSrcName2OthCache();
    }

    /**
     * These plain catalogue inserts neither check for existing rows nor detach any cache.
     */
    public void insertVodKind(VODKind vodKind) {
        this.vodDataDB.getWDaoSession().getVODKindDao().insert(vodKind);
    }

    public void insertVodKinds(List<VODKind> kinds) {
        this.vodDataDB.getWDaoSession().getVODKindDao().insertInTx(kinds);
    }

    public void insertVodMovieDetail(VODMovieDetail movie) {
        this.vodDataDB.getWDaoSession().getVODMovieDetailDao().insert(movie);
    }

    public void insertVodMovieUrls(List<VODMovieUrl> movieUrls) {
        this.vodDataDB.getWDaoSession().getVODMovieUrlDao().insertInTx(movieUrls);
    }

    /**
     * If the batch transaction throws, it is rolled back, and each movie is then inserted alone
     * with its failure ignored. Example: if two of five movies make the insert throw, the loop
     * still stores the other three.
     */
    public void insertVodMovies(List<VODMovie> vodMovies) {
        try {
            this.vodDataDB.getWDaoSession().getVODMovieDao().insertInTx(vodMovies);
        } catch (Exception e) {
            e.printStackTrace();
            for (int i = 0, n = vodMovies.size(); i < n; ++i) {
                VODMovie vodMovie = vodMovies.get(i);
                MLog.d(TAG, "insertVodMovies " + vodMovie);
                try {
                    this.vodDataDB.getWDaoSession().getVODMovieDao().insert(vodMovie);
                } catch (Exception e1) {
                }
            }
        }
        clearVodMovieCache();
    }

    /**
     * Same query as queryVodMoviesForKind(int): every movie of the kind, with no paging.
     */
    public List<VODMovie> queryAllVodMoviesForKind(int kid) {
        QueryBuilder<VODMovie> qb = this.vodDataDB.getWDaoSession().getVODMovieDao().queryBuilder();
        return qb.where(VODMovieDao.Properties.Kid.eq(kid)).list();
    }

    /**
     * count() returns a long, narrowed here to int.
     */
    public int queryFavMovieNum() {
        QueryBuilder<VODMovie> qb = this.othDB.getWDaoSession().getVODMovieDao().queryBuilder();
        return (int) qb.where(VODMovieDao.Properties.IsFav.eq(true)).count();
    }

    public List<VODMovie> queryFavVodMovies() {
        QueryBuilder<VODMovie> qb = this.othDB.getWDaoSession().getVODMovieDao().queryBuilder();
        return qb.where(VODMovieDao.Properties.IsFav.eq(true)).list();
    }

    public int queryHistoryMovieNum() {
        QueryBuilder<VODMovie> qb = this.othDB.getWDaoSession().getVODMovieDao().queryBuilder();
        return (int) qb.where(VODMovieDao.Properties.IsHistory.eq(true)).count();
    }

    public List<VODMovie> queryHistoryVodMovies() {
        QueryBuilder<VODMovie> qb = this.othDB.getWDaoSession().getVODMovieDao().queryBuilder();
        return qb.where(VODMovieDao.Properties.IsHistory.eq(true)).list();
    }

    /**
     * Returns null when no row matches all five fields; unique() throws if more than one does.
     */
    public VODMovieUrl queryPlayedMovieUrl(VODMovieUrl moviePlayedUrl) {
        QueryBuilder<VODMovieUrl> qb = this.othDB.getWDaoSession().getVODMovieUrlDao().queryBuilder();
        return qb.where(VODMovieUrlDao.Properties.Kid.eq(moviePlayedUrl.getKid()),
                VODMovieUrlDao.Properties.Pid.eq(moviePlayedUrl.getPid()),
                VODMovieUrlDao.Properties.Mid.eq(moviePlayedUrl.getMid()),
                VODMovieUrlDao.Properties.Url.eq(moviePlayedUrl.getUrl()),
                VODMovieUrlDao.Properties.UrlIndex.eq(moviePlayedUrl.getUrlIndex())).unique();
    }

    /**
     * Collects every played url of one movie, matched on kid, pid and mid.
     */
    public List<VODMovieUrl> queryPlayedMovieUrlsForVodMovie(VODMovie vodMovie) {
        QueryBuilder<VODMovieUrl> qb = this.othDB.getWDaoSession().getVODMovieUrlDao().queryBuilder();
        return qb.where(VODMovieUrlDao.Properties.Kid.eq(vodMovie.getKid()),
                VODMovieUrlDao.Properties.Pid.eq(vodMovie.getPid()),
                VODMovieUrlDao.Properties.Mid.eq(vodMovie.getMid())).list();
    }

    public SrcName2Oth querySrcName2OthForName(String srcName) {
        QueryBuilder<SrcName2Oth> qb = this.othDB.getWDaoSession().getSrcName2OthDao().queryBuilder();
        return qb.where(SrcName2OthDao.Properties.SrcName.eq(srcName)).unique();
    }

    /**
     * Matches on pid alone, so unique() throws when several kinds share a pid. queryVodKindByPid
     * runs the same query.
     */
    public VODKind queryVodKind(int pid) {
        QueryBuilder<VODKind> qb = this.vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
        return qb.where(VODKindDao.Properties.Pid.eq(pid)).unique();
    }

    public VODKind queryVodKindByPid(int pid) {
        QueryBuilder<VODKind> qb = this.vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
        return qb.where(VODKindDao.Properties.Pid.eq(pid)).unique();
    }

    /**
     * Returns every kind ordered by ascending Sort.
     */
    public ArrayList<VODKind> queryVodKinds() {
        QueryBuilder<VODKind> qb = this.vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
        qb.orderAsc(VODKindDao.Properties.Sort);
        return (ArrayList<VODKind>) qb.list();
    }

    public ArrayList<VODKind> queryVodKindsForPid(int pid) {
        QueryBuilder<VODKind> qb = this.vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
        qb.where(VODKindDao.Properties.Pid.eq(pid));
        qb.orderAsc(VODKindDao.Properties.Sort);
        return (ArrayList<VODKind>) qb.list();
    }

    /**
     * Uses list() instead of unique(), so duplicate pid and kid rows come back rather than
     * throwing.
     */
    public ArrayList<VODKind> queryVodKindsForPidKid(int pid, int kid) {
        QueryBuilder<VODKind> qb = this.vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
        qb.where(VODKindDao.Properties.Pid.eq(pid), VODKindDao.Properties.Kid.eq(kid));
        qb.orderAsc(VODKindDao.Properties.Sort);
        return (ArrayList<VODKind>) qb.list();
    }

    /**
     * Looks up a catalogue movie by uuid: null if none, and it throws if several match.
     */
    public VODMovie queryVodMovieByUuid(String uuid) {
        QueryBuilder<VODMovie> qb = this.vodDataDB.getWDaoSession().getVODMovieDao().queryBuilder();
        return qb.where(VODMovieDao.Properties.Uuid.eq(uuid)).unique();
    }

    /**
     * The query has no condition or order, so this returns whichever detail row the database gives
     * first, or null when the table is empty.
     */
    public VODMovieDetail queryVodMovieDetail() {
        QueryBuilder<VODMovieDetail> qb = this.vodDataDB.getWDaoSession().getVODMovieDetailDao().queryBuilder();
        List<VODMovieDetail> list = qb.list();
        return list == null || list.size() <= 0 ? null : list.get(0);
    }

    /**
     * Shared lookup for all favourite and history methods: the stored copy of a movie in oth.db,
     * keyed by kid, pid and mid.
     */
    public VODMovie queryVodMovieForOthDB(VODMovie vodMovie) {
        QueryBuilder<VODMovie> qb = this.othDB.getWDaoSession().getVODMovieDao().queryBuilder();
        return qb.where(VODMovieDao.Properties.Kid.eq(vodMovie.getKid()),
                VODMovieDao.Properties.Pid.eq(vodMovie.getPid()),
                VODMovieDao.Properties.Mid.eq(vodMovie.getMid())
        ).unique();
    }

    public VODMovieUrl queryVodMovieUrl(VODMovie vodMovie) {
        // Logs the play position used as the offset below.
        MLog.d(TAG, String.format("queryVodMovieUrl playPos=%d", vodMovie.getPlayPos()));
        QueryBuilder<VODMovieUrl> qb = this.vodDataDB.getWDaoSession().getVODMovieUrlDao().queryBuilder();
        qb.where(VODMovieUrlDao.Properties.Kid.eq(vodMovie.getKid()),
                VODMovieUrlDao.Properties.Pid.eq(vodMovie.getPid()),
                VODMovieUrlDao.Properties.Mid.eq(vodMovie.getMid()));
        // playPos picks the url by position: with playPos 2, two urls of the movie are skipped and
        // the third is returned. With no order set, the position follows the database's row order,
        // and a movie with two or fewer urls gives null.
        qb.offset(vodMovie.getPlayPos()).limit(1);
        List<VODMovieUrl> vodMovieUrls = qb.list();
        return vodMovieUrls == null || vodMovieUrls.size() <= 0 ? null : vodMovieUrls.get(0);
    }

    // pages of 80 movies
    public List<VODMovie> queryVodMoviesForKind(int kid, int pageIndex) {
        // pageIndex 3 gives offset 240 and returns rows 240 to 319. A page past the end is an
        // empty list.
        QueryBuilder<VODMovie> qb = this.vodDataDB.getWDaoSession().getVODMovieDao().queryBuilder();
        qb.where(VODMovieDao.Properties.Kid.eq(kid));
        qb.offset(pageIndex * 80).limit(80);
        return qb.list();
    }

    /**
     * Each store is released once, since its field is nulled afterwards. Clearing ins makes the
     * next Ins() build a new instance with new stores, while this instance is left with both
     * fields null.
     */
    public void release() {
        if (this.vodDataDB != null) {
            this.vodDataDB.release();
            this.vodDataDB = null;
        }
        if (this.othDB != null) {
            this.othDB.release();
            this.othDB = null;
        }
        ins = null;
    }

    public void updateVodKind(VODKind vodKind) {
        // queryVodKind returns null when no kind has this pid and kid. The resulting
        // NullPointerException is caught, and the update is then skipped without notice.
        try {
            VODKind stored = queryVodKind(vodKind.getPid(), vodKind.getKid());
            // Only the paging counters and name are copied. The stored row keeps its id, pid, kid
            // and sort, and update writes it back by id.
            stored.setUiPageIndex(vodKind.getUiPageIndex());
            stored.setCachePageIndex(vodKind.getCachePageIndex());
            stored.setTotalMovieNum(vodKind.getTotalMovieNum());
            stored.setUiPageTotalNum(vodKind.getUiPageTotalNum());
            stored.setCachePageTotalNum(vodKind.getCachePageTotalNum());
            stored.setName(vodKind.getName());
            this.vodDataDB.getWDaoSession().getVODKindDao().update(stored);
            clearVodKindCache();
        } catch (Exception e) {

        }
    }

    /**
     * Lookup used by insertOrReplaceVodKind and updateVodKind. It returns null when no kind has
     * this pid and kid, and it throws if several do.
     */
    public VODKind queryVodKind(int pid, int kid) {
        QueryBuilder<VODKind> qb = this.vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
        return qb.where(VODKindDao.Properties.Pid.eq(pid),
                VODKindDao.Properties.Kid.eq(kid)).unique();
    }

    /**
     * Paged like queryVodMoviesForKind: page n covers favourites 80n to 80n+79.
     */
    public List<VODMovie> queryFavVodMovies(int pageIndex) {
        QueryBuilder<VODMovie> qb = this.othDB.getWDaoSession().getVODMovieDao().queryBuilder();
        qb.where(VODMovieDao.Properties.IsFav.eq(true));
        qb.offset(pageIndex * 80).limit(80);
        return qb.list();
    }

    /**
     * Pages history movies the same way as queryFavVodMovies(int).
     */
    public List<VODMovie> queryHistoryVodMovies(int pageIndex) {
        QueryBuilder<VODMovie> qb = this.othDB.getWDaoSession().getVODMovieDao().queryBuilder();
        qb.where(VODMovieDao.Properties.IsHistory.eq(true));
        qb.offset(pageIndex * 80).limit(80);
        return qb.list();
    }

    /**
     * Same query as queryAllVodMoviesForKind.
     */
    public List<VODMovie> queryVodMoviesForKind(int kid) {
        QueryBuilder<VODMovie> qb = this.vodDataDB.getWDaoSession().getVODMovieDao().queryBuilder();
        return qb.where(VODMovieDao.Properties.Kid.eq(kid)).list();
    }

    /**
     * Narrows the pid and kid match further by name: null if nothing matches, and it throws if
     * several match.
     */
    public VODKind queryVodKind(int pid, int kid, String name) {
        QueryBuilder<VODKind> qb = this.vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
        return qb.where(VODKindDao.Properties.Pid.eq(pid),
                VODKindDao.Properties.Kid.eq(kid),
                VODKindDao.Properties.Name.eq(name)).unique();
    }

    /**
     * Matches on name alone, so unique() throws when two kinds share a name.
     */
    public VODKind queryVodKind(String name) {
        QueryBuilder<VODKind> qb = this.vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
        return qb.where(VODKindDao.Properties.Name.eq(name)).unique();
    }
}
