/*
 * Loads video-on-demand categories, movie pages, movie details, play URLs, favourite and history
 * lists, and filter choices on background tasks. Each task reports back to a UI Handler with a
 * numeric message code and a Bundle whose keys are string resources. The singleton manager keeps
 * the latest task and Future for several operations, and replacing one first releases and cancels
 * the previous one of that kind. Movie paging works in two stages. ScanMoviesTask serves a page
 * from the DBMgr store, and when that page is missing it starts ScanMoviesForServerTask, which
 * downloads pages through the inherited fetchData and then calls scanMovies again with isInServer
 * set, so the second pass only reads locally.
 */
package app.vod.loader;

import android.content.Context;
import android.content.res.Resources;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;

import com.android.vod.hd.R;
import com.data.db.cls.DBMgr;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.datas.VODMovieDetail;
import com.datas.VODMovieUrl;
import com.garnonix.db.GarnoNix;
import com.rendara.data.ConditionsItem;
import com.rendara.data.Params;
import com.rendara.data.REGCls;
import com.rendara.data.UpdateApp;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.zalvetor.MainActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.Future;

import base.ActListenerRegistry;
import filter.FilterParser;
import app.dalretix.DalreTixFragment;
import app.dalretix.MainFragment;
import app.dalretix.VodDetailFragment;
import listeners.VodKindListener;
import listeners.VodMovieListener;
import app.vod.parser.AppUpdateParser;
import app.vod.parser.KindParser;
import app.vod.parser.MovieDetailParser;
import app.vod.parser.MovieListParser;
import helper.ViewUtils;

import utils.AppMain;

/**
 * Extends ActListenerRegistry, which supplies submitTask, buildRegCls, fetchData and
 * showUpdateDialog as used below; none of them is defined in this class.
 */
public final class VodDataManager extends ActListenerRegistry {
    /**
     * Created lazily by getInstance; being public, it can also be read or assigned directly from
     * other code.
     */
    public static VodDataManager instance;
    /**
     * Raw lists of registered listeners; the add methods below check indexOf before adding, so a
     * listener is stored at most once.
     */
    public ArrayList kindListeners = new ArrayList<>();
    public ArrayList movieListeners = new ArrayList<>();

    /**
     * Double-checked creation: the unlocked null test skips the lock once the manager exists, and
     * the second test under the class lock stops two threads that both saw null from each creating
     * a manager.
     */
    public static VodDataManager getInstance() {
        if (VodDataManager.instance == null) {
            synchronized (VodDataManager.class) {
                if (VodDataManager.instance == null) {
                    VodDataManager.instance = new VodDataManager();
                }
            }
        }
        return VodDataManager.instance;
    }

    /**
     * Each operation pairs its latest Runnable with the Future returned by submitTask. The task
     * reference lets release() drop the task's handler, context and owner, and the Future lets
     * cancel(true) interrupt it.
     */
    public ScanKindsTask scanKindsTask;
    public Future<?> scanKindsFuture;
    public InitKindMoviesTask initKindMoviesTask;
    public Future<?> initKindMoviesFuture;
    public ScanMoviesTask scanMoviesTask;
    public Future<?> scanMoviesFuture;
    public ScanMoviesForServerTask scanMoviesForServerTask;
    public Future<?> scanMoviesForServerFuture;
    public ScanMovieDetailsTask scanMovieDetailsTask;
    public Future<?> scanMovieDetailsFuture;
    public LoadPlayUrlTask loadPlayUrlTask;
    public Future<?> loadPlayUrlFuture;
    public SpeedTask speedTask;
    public Future<?> speedFuture;
    public LoadDalreTixTask loadDalreTixTask;
    public Future<?> loadDalreTixFuture;
    public LoadFilterTask loadFilterTask;
    public Future<?> loadFilterFuture;
    public InitTranslatorTask initTranslatorTask;
    public Future<?> initTranslatorFuture;

    /**
     * Returns TRUE when no server-scan Future is held, which covers both before the first scan and
     * after cancelScanMoviesForServer nulls it. Otherwise it mirrors Future.isDone, which is also
     * true for a cancelled Future.
     */
    public final Boolean isScanMoviesForServerDone() {
        if (scanMoviesForServerFuture != null) return Boolean.valueOf(scanMoviesForServerFuture.isDone());
        return Boolean.TRUE;
    }

    /**
     * Same rule for the local page scan: no held Future, including after cancelScanMovies, counts
     * as done.
     */
    public final Boolean isScanMoviesDone() {
        if (scanMoviesFuture != null) return Boolean.valueOf(scanMoviesFuture.isDone());
        return Boolean.TRUE;
    }

    /**
     * Submitted without keeping the task or Future, so a save is never cancelled by a later call.
     * When a handler is given, the task reloads the visible list itself through loadDalreTix.
     */
    public final void saveDalreTix(Context context, VODKind vodKind, VODMovie vodMovie, boolean isAdd, boolean isFavList, DalreTixFragment.UiHandler uiHandler) {
        submitTask(new SaveDalreTixTask(this, context, vodKind, vodMovie, isAdd, isFavList, uiHandler));
    }

    /**
     * Keeps a single initial load per manager: the previous one is cancelled and released before
     * the new task is built, submitted and recorded.
     */
    public final void loadKindMovies(VODKind vodKind, Context context, Handler handler, int filterMode, String filterValue) {
        cancelKindMoviesInit();
        initKindMoviesTask = new InitKindMoviesTask(this, vodKind, context, handler, filterMode, filterValue);
        initKindMoviesFuture = submitTask(initKindMoviesTask);
    }

    public final void loadDalreTix(Context context, Handler handler, VODKind vodKind, boolean isBackward, boolean isClickItem) {
        // Release runs before cancel here, the reverse of cancelKindMoviesInit. Either way, a task
        // that has not started yet finds owner null and returns at the top of run.
        if (loadDalreTixTask != null) {
            loadDalreTixTask.release();
            loadDalreTixTask = null;
        }
        if (loadDalreTixFuture != null) {
            loadDalreTixFuture.cancel(true);
            loadDalreTixFuture = null;
        }
        // isClickItem becomes the task's isReload flag, which keeps the current page instead of
        // stepping one page in either direction.
        loadDalreTixTask = new LoadDalreTixTask(this, context, vodKind, handler, isBackward, isClickItem);
        loadDalreTixFuture = submitTask(loadDalreTixTask);
    }

    /**
     * Synchronized on the manager together with cancelScanMovies. Task threads call this method
     * (InitKindMoviesTask and ScanMoviesForServerTask), so a replacement cannot interleave with a
     * cancellation and leave a task and Future that don't belong together.
     */
    public final synchronized void scanMovies(VODKind vodKind, Context context, boolean isBackward, boolean isInServer, Handler handler, int filterMode, String filterValue) {
        cancelScanMovies();
        scanMoviesTask = new ScanMoviesTask(this, vodKind, context, isBackward, isInServer, handler, filterMode, filterValue);
        scanMoviesFuture = submitTask(scanMoviesTask);
    }

    /**
     * cancel(true) interrupts a running task. Its run body catches the resulting exception and
     * still calls release in finally.
     */
    public final void cancelKindMoviesInit() {
        if (initKindMoviesFuture != null) {
            initKindMoviesFuture.cancel(true);
            initKindMoviesFuture = null;
        }
        if (initKindMoviesTask != null) {
            initKindMoviesTask.release();
            initKindMoviesTask = null;
        }
    }

    /**
     * The Future is cancelled before the task is released, so a task still running is interrupted
     * while its fields are cleared.
     */
    public final synchronized void cancelScanMovies() {
        if (scanMoviesFuture != null) {
            scanMoviesFuture.cancel(true);
            scanMoviesFuture = null;
        }
        if (scanMoviesTask != null) {
            scanMoviesTask.release();
            scanMoviesTask = null;
        }
    }

    /**
     * Cancels and releases any download-and-retry pass; ScanMoviesTask calls this before starting
     * a new one.
     */
    public final void cancelScanMoviesForServer() {
        if (scanMoviesForServerFuture != null) {
            scanMoviesForServerFuture.cancel(true);
            scanMoviesForServerFuture = null;
        }
        if (scanMoviesForServerTask != null) {
            scanMoviesForServerTask.release();
            scanMoviesForServerTask = null;
        }
    }

    /**
     * Release first sets running false so the loop stops at its next check, then cancel(true)
     * interrupts the one-second sleep so the task ends without waiting it out.
     */
    public final void cancelSpeedTracking() {
        if (speedTask != null) {
            speedTask.release();
            speedTask = null;
        }
        if (speedFuture != null) {
            speedFuture.cancel(true);
            speedFuture = null;
        }
    }

    /**
     * Null listeners and ones already in the list are ignored, so registering the same listener
     * twice stores it once.
     */
    public void addVodKindListener(VodKindListener listener) {
        if (listener != null) {
            if (kindListeners != null && kindListeners.indexOf(listener) < 0) {
                this.kindListeners.add(listener);
            }
        }
    }

    /**
     * Ignores null and already registered movie listeners, keeping each one in the list at most
     * once.
     */
    public void addVodMovieListener(VodMovieListener listener) {
        if (listener != null && kindListeners != null && movieListeners.indexOf(listener) < 0) {
            movieListeners.add(listener);
        }
    }

    /**
     * Removes a registered kind listener; null or unknown listeners leave the list unchanged.
     */
    public void delVodKindListener(VodKindListener listener) {
        if (listener != null) {
            if (kindListeners != null && kindListeners.indexOf(listener) >= 0) {
                this.kindListeners.remove(listener);
            }
        }
    }

    /**
     * Removes a registered movie listener; null or unknown listeners leave the list unchanged.
     */
    public void delVodMovieListener(VodMovieListener listener) {
        if (listener != null && kindListeners != null && movieListeners.indexOf(listener) >= 0) {
            movieListeners.remove(listener);
        }
    }


    /**
     * Rebuilds the category list from the server. It wipes the local kind and movie tables and
     * caches, fetches the tag list, stores it, fetches again for filter data, and sends the stored
     * kinds to the handler with code 1.
     */
    public static final class ScanKindsTask implements Runnable {
        public VodDataManager owner;
        public Handler handler;
        public Context context;

        public ScanKindsTask(VodDataManager vodDataManager, Context context, MainFragment.MainHandler handler) {
            owner = vodDataManager;
            this.handler = handler;
            this.context = context;
        }

        public final void release() {
            handler = null;
            context = null;
            owner = null;
        }

        @Override
        public final void run() {
            // A task released before it starts, for example by a cancel, does nothing.
            if (owner == null) return;
            try {
                int n;
                DBMgr mgr = DBMgr.Ins();
                // The wipes happen before any download, so a failed fetch leaves the kind and
                // movie tables empty rather than holding old rows.
                mgr.clearVodKindDatas();
                mgr.clearVodKindCache();
                mgr.clearVodMovieDatas();
                mgr.clearVodMovieCache();
                REGCls cls = owner.buildRegCls();
                Params params = cls.getParams();
                // The request asks for "tags" ordered by "sort:asc".
                params.setGet("tags");
                params.setOrder("sort:asc");
                String rVal = "";
                // Up to four attempts (n from 0 to 3), and the first non-empty reply ends the
                // loop. If all four come back empty, rVal stays empty and is still handed to the
                // parser.
                for (n = 0; n <= 3; n++) {
                    rVal = owner.fetchData(cls);
                    if (!TextUtils.isEmpty(rVal)) {
                        break;
                    }
                }
                MLog.d("a", String.format("ScanMediaKindsForServerTask rVal=%s", new Object[]{rVal}));
                KindParser.saveKinds(context, rVal);
                DBMgr.Ins().queryVodKindsForPid(0);
                ArrayList<VODKind> kinds = DBMgr.Ins().queryVodKinds();
                // Builds a request with the same get and order values as the first one. Its reply
                // goes to FilterParser rather than KindParser.
                cls = owner.buildRegCls();
                params = cls.getParams();
                params.setGet("tags");
                params.setOrder("sort:asc");
                rVal = "";
                for (n = 0; n <= 3; n++) {
                    rVal = owner.fetchData(cls);
                    if (!TextUtils.isEmpty(rVal)) {
                        break;
                    }
                }
                MLog.d("a", "ScanMediaKindsForServerTask filter " + rVal);
                FilterParser.saveFilters(context, rVal);
                Bundle bundle = new Bundle();
                // The Bundle key is a string resource, so the receiving handler must read the list
                // with the same resource string.
                bundle.putParcelableArrayList(context.getString(R.string.load_datas), kinds);
                Utils.sendMsg(handler, bundle, 1);
                // The 1 ms sleep is an interruption point: if the Future was cancelled with
                // interrupt, it throws InterruptedException, which the catch below logs.
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Running release in finally clears the fields even after a failure, so the
                // finished task holds no Context or Handler.
                release();
            }
        }
    }

    /**
     * First load for a kind. It builds a list request from the kind's kid and pid, downloads page
     * 1 with 80 items, replaces the local movie tables with the result, and then hands off to
     * scanMovies to show a page.
     */
    public static final class InitKindMoviesTask implements Runnable {
        public VodDataManager owner;
        public VODKind kind;
        public Handler handler;
        public final int filterMode;
        public final String filterArg;
        public Context context;

        public InitKindMoviesTask(VodDataManager vodDataManager, VODKind vodKind, Context context, Handler handler, int filterMode, String filterArg) {
            owner = vodDataManager;
            kind = vodKind;
            this.handler = handler;
            this.filterMode = filterMode;
            this.filterArg = filterArg;
            this.context = context;
        }

        public final void release() {
            handler = null;
            kind = null;
            owner = null;
            context = null;
        }

        @Override
        public final void run() {
            if (owner == null) return;
            try {
                long startTime = System.currentTimeMillis();
                DBMgr mgr = DBMgr.Ins();
                int kid = kind.getKid();
                // The kind whose name equals the hot_search resource string is treated as hot
                // search and gets no title or letter filter.
                boolean searchIt = kind.getName().equals(context.getString(R.string.hot_search));
                ViewUtils.prepare();
                REGCls cls = owner.buildRegCls();
                Params params = cls.getParams();
                params.setGet("list");
                // kid -1 marks a search kind. Mode 0 or 1 adds the condition letter like
                // "<name>%", a prefix match where name AB gives AB%. Mode 2 sets the title
                // instead, and any other mode adds no filter.
                if (kid == -1) {
                    if (!searchIt) {
                        switch (filterMode) {
                            case 0:
                            case 1: {
                                ConditionsItem condition = new ConditionsItem();
                                condition.setField("letter");
                                condition.setOperator("like");
                                condition.setValue(kind.getName() + "%");
                                params.addCondition(condition);
                                break;
                            }
                            case 2: {
                                params.setTitle(kind.getName());
                                break;
                            }
                        }
                    }
                } else if (kind.getPid() == -4) {
                    // pid -4 marks a filter kind. filterArg must be a decimal integer, or
                    // Integer.valueOf throws and the catch ends the task without a message.
                    String all = context.getString(R.string.all);
                    params.setCategory(Integer.valueOf(filterArg));
                    // name holds "<x>|area|language|year"
                    String[] split = kind.getName().split("[|]");
                    // The name needs at least four parts or split[3] throws; part 0 is not read
                    // here. For example, x|Asia|A|2020, where A is the all resource string, gives
                    // area Asia, an empty language and year 2020.
                    String area = split[1];
                    String lang = split[2];
                    String year = split[3];
                    boolean isAllAreas = area.equals(all);
                    boolean isAllLanguages = lang.equals(all);
                    boolean isAllYears = year.equals(all);
                    // A part equal to the all string is sent as an empty value instead of the
                    // label.
                    params.setArea(isAllAreas ? "" : area);
                    params.setLanguage(isAllLanguages ? "" : lang);
                    params.setYear(isAllYears ? "" : year);
                } else {
                    // Any other kind is requested by a single tag id, which is the kind's pid.
                    ArrayList<Integer> tags = new ArrayList<Integer>();
                    tags.add(kind.getPid());
                    params.setTag_ids(tags);
                }
                // Requests start at page 1 and ask for 80 movies per page.
                params.setPage(1);
                params.setNumber(80);
                String rVal = "";
                for (int n = 0; n <= 3; n++) {
                    rVal = owner.fetchData(cls);
                    if (!TextUtils.isEmpty(rVal)) {
                        break;
                    }
                }
                MLog.d("a", String.format("InitCkindMoviesTask rVal=%s", new Object[]{rVal}));
                // Old movie rows are cleared only after the download, so the previous list stays
                // in the store while the request is in progress.
                mgr.clearVodMovieDatas();
                mgr.clearVodMovieCache();
                MLog.d("a", "rVal = " + rVal.toString());
                MovieListParser parser = new MovieListParser();
                // Passes true here, while ScanMoviesForServerTask passes false for the pages it
                // adds.
                parser.parseMovies(context, rVal, kind, true);
                // Pages forward without the server flag. The scan moves to the page after the
                // kind's current UI page index and falls back to a server fetch if that page isn't
                // stored.
                owner.scanMovies(kind, context, false, false, handler, filterMode, filterArg);
                MLog.d("a", String.format("InitCkindMoviesTask cost %d ms", Long.valueOf(System.currentTimeMillis() - startTime)));
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Shows one page of a kind from the local store, or hands off to ScanMoviesForServerTask when
     * the page isn't stored and isInServer is false.
     */
    public static final class ScanMoviesTask implements Runnable {
        public VodDataManager owner;
        public VODKind kind;
        public final boolean isBackward;
        public final boolean isInServer;
        public Handler handler;
        public final int filterMode;
        public final String filterArg;
        public Context context;

        public ScanMoviesTask(VodDataManager vodDataManager, VODKind vodKind, Context context, boolean isBackward, boolean isInServer, Handler handler, int filterMode, String filterArg) {
            owner = vodDataManager;
            kind = vodKind;
            this.isBackward = isBackward;
            this.isInServer = isInServer;
            this.handler = handler;
            this.filterMode = filterMode;
            this.filterArg = filterArg;
            this.context = context;
        }

        public final void release() {
            handler = null;
            kind = null;
            owner = null;
            context = null;
        }

        @Override
        public final void run() {
            if (owner == null) return;
            try {
                Resources resources = context.getResources();
                // Pending page tips (code 6) are removed first, so fast repeated paging leaves at
                // most the newest tip queued.
                Utils.removeMsg(handler, 6);
                DBMgr mgr = DBMgr.Ins();
                long startTime = System.currentTimeMillis();
                int kid = kind.getKid();
                int pid = kind.getPid();
                // The kind is written before being read back, so vodKind carries the stored row,
                // including its total and page counters.
                mgr.insertOrReplaceVodKind(kind);
                VODKind vodKind = mgr.queryVodKind(pid, kid);
                int totalNum = vodKind.getTotalMovieNum();
                int pageIndex = vodKind.getUiPageIndex();
                // Boundary checks apply only once the kind has movies. Backward on page 0 sends a
                // first-page tip, and forward on the last cached page sends a last-page tip, for
                // example index 4 when cachePageTotalNum is 5. Both return without changing the
                // page.
                if (totalNum > 0) {
                    if (pageIndex == 0) {
                        if (isBackward) {
                            MLog.e("a", "first page, needn't load data again");
                            Bundle bundle = new Bundle();
                            bundle.putString(context.getString(R.string.info_key), context.getString(R.string.first_page_tips));
                            // The int array holds gravity, x offset, y offset and text size, read
                            // from dimension resources in pixels. The tip is delivered after 200
                            // ms.
                            bundle.putIntArray(context.getString(R.string.toast_params_key), new int[]{Gravity.TOP | Gravity.RIGHT, (int) resources.getDimension(R.dimen.main_movie_first_page_tips_xoffset), (int) resources.getDimension(R.dimen.main_movie_first_page_tips_yoffset), (int) resources.getDimension(R.dimen.main_movie_page_tips_textsize)});
                            Utils.sendMsg(handler, bundle, 6, 200L);
                            return;
                        }
                    }
                    if (pageIndex + 1 == vodKind.getCachePageTotalNum()) {
                        if (!isBackward) {
                            MLog.e("a", "last page, needn't load data again");
                            Bundle bundle = new Bundle();
                            bundle.putString(context.getString(R.string.info_key), context.getString(R.string.last_page_tips));
                            bundle.putIntArray(context.getString(R.string.toast_params_key), new int[]{Gravity.BOTTOM | Gravity.RIGHT, (int) resources.getDimension(R.dimen.main_movie_last_page_tips_xoffset), (int) resources.getDimension(R.dimen.main_movie_last_page_tips_yoffset), (int) resources.getDimension(R.dimen.main_movie_page_tips_textsize)});
                            Utils.sendMsg(handler, bundle, 6, 200L);
                            return;
                        }
                    }
                }
                // The target page is one step in the paging direction: pageIndex 2 gives 1 going
                // backward and 3 going forward.
                int uiPageIndex = pageIndex + (isBackward ? -1 : 1);
                ArrayList<VODMovie> dbVodMovies = (ArrayList<VODMovie>) mgr.queryVodMoviesForKind(kid, uiPageIndex);
                MLog.d("a", String.format("dbVodMovies=%s,size=%d", dbVodMovies.toString(), dbVodMovies.size()));
                // A page is shown when the store has rows for it, or when the caller is the server
                // task. In the server case even an empty page is sent instead of fetching again,
                // which stops the local and server passes from handing off to each other without
                // end.
                if (dbVodMovies.size() != 0 || isInServer) {
                    // The caller's kind and the stored row both get the new index, and the stored
                    // row is written back before the message is built.
                    kind.setUiPageIndex(uiPageIndex);
                    vodKind.setUiPageIndex(uiPageIndex);
                    mgr.updateVodKind(vodKind);
                    totalNum = vodKind.getTotalMovieNum();
                    mgr.queryVodKind(vodKind.getPid(), vodKind.getKid());
                    String kindInfo;
                    String pageInfo;
                    if (kid == -1) {
                        if (kind.getName().equals(context.getString(R.string.hot_search))) {
                            kindInfo = context.getString(R.string.hot_search_fmt, Integer.valueOf(totalNum));
                        } else {
                            kindInfo = context.getString(R.string.search_kind_fmt, TextUtils.isEmpty(this.filterArg) ? kind.getName() : this.filterArg, Integer.valueOf(totalNum));
                        }
                        // When totalNum is 0 the index is replaced by -1, so the first number
                        // reads 0; otherwise UI page index 2 reads 3. The second number here is
                        // the total movie count.
                        pageInfo = context.getString(R.string.main_page_fmt_new, (Integer.valueOf(totalNum > 0 ? vodKind.getUiPageIndex() : -1) + 1), vodKind.getTotalMovieNum());
                    } else if (kid == -4) {
                        // Builds the label from the name parts that differ from the all string,
                        // joined with a bar. For example, Movies|Asia|A|A gives Movies|Asia| and
                        // the trailing bar is then removed. If every part equals the all string,
                        // the label is just that string.
                        String allPart = context.getString(R.string.all);
                        StringBuilder filterInfo = new StringBuilder();
                        for (String part : kind.getName().split("[|]")) {
                            if (!part.equals(allPart)) {
                                filterInfo.append(part).append("|");
                            }
                        }
                        if (filterInfo.length() == 0) {
                            filterInfo.append(context.getString(R.string.all));
                        } else {
                            int lastSeparatorIndex = filterInfo.lastIndexOf("|");
                            if (lastSeparatorIndex > 0) {
                                filterInfo.deleteCharAt(lastSeparatorIndex);
                            }
                        }
                        kindInfo = context.getString(R.string.filter_kind_fmt, filterInfo, Integer.valueOf(totalNum));
                        // This branch formats with main_page_fmt and the cached page total, where
                        // the other branches use main_page_fmt_new and the movie count.
                        pageInfo = context.getString(R.string.main_page_fmt, ((totalNum > 0 ? vodKind.getUiPageIndex() : -1) + 1), vodKind.getCachePageTotalNum());
                    } else {
                        if (vodKind.getPid() == 0) {
                            kindInfo = context.getString(R.string.main_kind_fmt, vodKind.getName());
                        } else {
                            kindInfo = context.getString(R.string.main_kind_fmt, vodKind.getName());
                        }
                        pageInfo = context.getString(R.string.main_page_fmt_new, ((totalNum > 0 ? vodKind.getUiPageIndex() : -1) + 1), vodKind.getTotalMovieNum());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList(context.getString(R.string.load_datas), dbVodMovies);
                    bundle.putString(context.getString(R.string.page_info_key), pageInfo);
                    bundle.putString(context.getString(R.string.kind_info_key), kindInfo);
                    // Code 3 carries the movie list, the page text and the kind text under
                    // resource-string keys.
                    Utils.sendMsg(handler, bundle, 3);
                } else if (!isInServer) {
                    // page not cached locally yet: fetch it from the server
                    owner.cancelScanMoviesForServer();
                    // Any previous server fetch is cancelled first so at most one runs. The new
                    // one gets this task's kind, direction, handler and filter.
                    owner.scanMoviesForServerTask = new ScanMoviesForServerTask(owner, kind, context, isBackward, handler, filterMode, filterArg);
                    owner.scanMoviesForServerFuture = owner.submitTask(owner.scanMoviesForServerTask);
                }
                MLog.d("a", String.format("ScanMoviesTask cost %d ms", new Object[]{(System.currentTimeMillis() - startTime)}));
                // Interruption point for cancel(true); the resulting exception is logged by the
                // catch.
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Downloads movie pages into the local store, repeating while the parser's reload flag stays
     * set. It then writes the kind row and, if the UI page is unchanged, re-runs scanMovies with
     * isInServer true.
     */
    public static final class ScanMoviesForServerTask implements Runnable {
        public VodDataManager owner;
        public VODKind kind;
        public final boolean isBackward;
        public final int filterMode;
        public Handler handler;
        public final String filterArg;
        public Context context;

        public ScanMoviesForServerTask(VodDataManager vodDataManager, VODKind vodKind, Context context, boolean isBackward, Handler handler, int filterMode, String filterArg) {
            owner = vodDataManager;
            kind = vodKind;
            this.isBackward = isBackward;
            this.filterMode = filterMode;
            this.handler = handler;
            this.filterArg = filterArg;
            this.context = context;
        }

        public final void release() {
            handler = null;
            kind = null;
            owner = null;
            context = null;
        }

        @Override
        public final void run() {
            try {
                long startTime = System.currentTimeMillis();
                DBMgr mgr = DBMgr.Ins();
                int pid = kind.getPid();
                ViewUtils.prepare();
                MovieListParser parser = new MovieListParser();
                // retry counter shared by all pages fetched in this task
                int retry = 0;
                VODKind storedKind;
                do {
                    // The kind row is re-read from the store on each pass, so counters changed in
                    // the store by the previous pass are picked up.
                    storedKind = mgr.queryVodKind(pid, kind.getKid());
                    int cachePageIndex = storedKind.getCachePageIndex();
                    // A negative cache index counts as 0. The next page is one step in the paging
                    // direction, so cache index 3 going forward requests page 4.
                    if (cachePageIndex <= 0) {
                        cachePageIndex = 0;
                    }
                    int nextCachePageIndex = cachePageIndex + (isBackward ? -1 : 1);
                    // No request is made for a page beyond cachePageTotalNum; the else below
                    // clears reload so the do-while stops.
                    if (nextCachePageIndex <= storedKind.getCachePageTotalNum()) {
                        REGCls cls = owner.buildRegCls();
                        Params params = cls.getParams();
                        params.setGet("list");
                        // Same filter construction as InitKindMoviesTask: letter prefix or title
                        // for search, area/language/year with a category for pid -4, and otherwise
                        // a single tag id.
                        if (pid == -1) {
                            if (!storedKind.getName().equals(context.getString(R.string.hot_search))) {
                                switch (filterMode) {
                                    case 0:
                                    case 1: {
                                        ConditionsItem condition = new ConditionsItem();
                                        condition.setField("letter");
                                        condition.setOperator("like");
                                        condition.setValue(kind.getName() + "%");
                                        params.addCondition(condition);
                                        break;
                                    }
                                    case 2: {
                                        params.setTitle(kind.getName());
                                        break;
                                    }
                                }
                            }
                        } else if (kind.getPid() == -4) {
                            String all = context.getString(R.string.all);
                            params.setCategory(Integer.valueOf(filterArg));
                            String[] split = kind.getName().split("[|]");
                            String area = split[1];
                            String lang = split[2];
                            String year = split[3];
                            boolean isAllAreas = area.equals(all);
                            boolean isAllLanguages = lang.equals(all);
                            boolean isAllYears = year.equals(all);
                            params.setArea(isAllAreas ? "" : area);
                            params.setLanguage(isAllLanguages ? "" : lang);
                            params.setYear(isAllYears ? "" : year);
                        } else {
                            ArrayList<Integer> tags = new ArrayList<Integer>();
                            tags.add(storedKind.getPid());
                            params.setTag_ids(tags);
                        }
                        // Requests the computed page with 80 movies per page.
                        params.setPage(nextCachePageIndex);
                        params.setNumber(80);
                        String rVal;
                        // Failures share the task-wide retry counter. The loop breaks on the
                        // fourth failed attempt, so once four failures have piled up, each later
                        // page gets a single attempt before its reply, possibly empty, is parsed.
                        while (true) {
                            rVal = owner.fetchData(cls);
                            if (!TextUtils.isEmpty(rVal)) {
                                break;
                            }
                            if (retry++ >= 3) {
                                break;
                            }
                        }
                        parser.parseMovies(context, rVal, storedKind, false);
                        // Records the fetched page on the row read during this pass; that row
                        // object is the one written by updateVodKind once the loop ends.
                        storedKind.setCachePageIndex(nextCachePageIndex);
                    }
                    else parser.reload = false; // no page past the last one: the loop ends
                } while (parser.reload);
                // latestKind is read before storedKind is written, so it reflects any UI page
                // index another scan stored since this pass read the row. The page is shown only
                // when both indices match.
                VODKind latestKind = mgr.queryVodKind(pid, kind.getKid());
                MLog.d("a", String.format("uiPageIndex=%d new uiPageIndex=%d", storedKind.getUiPageIndex(), latestKind.getUiPageIndex()));
                mgr.updateVodKind(storedKind);
                if (latestKind.getUiPageIndex() == storedKind.getUiPageIndex()) {
                    // isInServer true makes the local scan show whatever it finds, even an empty
                    // page, without starting another download.
                    owner.scanMovies(kind, context, isBackward, true, handler, filterMode, filterArg);
                }
                MLog.d("a", String.format("ScanMoviesForServerTask cost %d ms", (System.currentTimeMillis() - startTime)));
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Fetches one movie's details and play URLs from the server, stores them, copies saved
     * per-movie flags onto the given movie, and signals the detail handler with code 7.
     */
    public static final class ScanMovieDetailsTask implements Runnable {
        public VodDataManager owner;
        public VODMovie movie;
        public Handler handler;
        public Context context;

        public ScanMovieDetailsTask(VodDataManager vodDataManager, Context context, VODMovie vodMovie, VodDetailFragment.PlayHandler playHandler) {
            owner = vodDataManager;
            movie = vodMovie;
            handler = playHandler;
            this.context = context;
        }

        public final void release() {
            owner = null;
            movie = null;
            handler = null;
            context = null;
        }

        @Override
        public final void run() {
            try {
                long startTime = System.currentTimeMillis();
                DBMgr mgr = DBMgr.Ins();
                // Detail and URL tables are cleared before the request, so afterwards they hold
                // only the movie being loaded.
                mgr.clearVodMovieDetailDatas();
                mgr.clearVodMovieDetailCache();
                mgr.clearVodMovieUrlsDatas();
                mgr.clearVodMovieUrlsCache();
                REGCls cls = owner.buildRegCls();
                Params params = cls.getParams();
                params.setGet("videos");
                // Asks for "videos" by the movie's uuid, with up to four attempts as in the other
                // tasks.
                params.setItem_uuid(movie.getUuid());
                String rVal = "";
                for (int n = 0; n <= 3; n++) {
                    rVal = owner.fetchData(cls);
                    if (!TextUtils.isEmpty(rVal)) {
                        break;
                    }
                }
                MovieDetailParser parser = new MovieDetailParser();
                parser.saveMovieDetail(context, movie, rVal);
                // Copies favourite, history and play position from the stored copy onto the
                // caller's movie object, which the detail screen keeps. If no copy is stored, the
                // object is left unchanged.
                VODMovie dbMovie = mgr.queryVodMovieForOthDB(movie);
                if (dbMovie != null) {
                    movie.setIsFav(dbMovie.getIsFav());
                    movie.setIsHistory(dbMovie.getIsHistory());
                    movie.setPlayPos(dbMovie.getPlayPos());
                }
                // Code 7 carries no Bundle; the handler reads the saved details from the store
                // itself.
                Utils.sendMsg(handler, 7);
                MLog.d("a", String.format("ScanMovieDetailsTask cost %d ms", (System.currentTimeMillis() - startTime)));
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Resolves the play URL and resume point for a movie, sends it to the handler, and records the
     * movie in history and the URL as played.
     */
    public static final class LoadPlayUrlTask implements Runnable {
        public VODMovie movie;
        public Handler handler;
        public VODMovieDetail detail;
        public Context context;

        public LoadPlayUrlTask(FragmentActivity fragmentActivity, VODMovie vodMovie, VODMovieDetail vodMovieDetail, Handler handler) {
            movie = vodMovie;
            this.handler = handler;
            detail = vodMovieDetail;
            context = fragmentActivity;
        }

        public final void release() {
            detail = null;
            handler = null;
            movie = null;
            context = null;
        }

        @Override
        public final void run() {
            try {
                DBMgr mgr = DBMgr.Ins();
                if (movie != null && detail != null) {
                    // A movie with a negative play position starts at entry 0 when the detail
                    // lists at least one URL.
                    if (movie.getPlayPos() < 0 && detail.getPlayUrlNum() > 0) {
                        movie.setPlayPos(0);
                    }
                }
                VODMovieUrl movieUrl = mgr.queryVodMovieUrl(movie);
                VODMovieUrl playedMovieUrl = mgr.queryPlayedMovieUrl(movieUrl);
                // The resume point comes from the stored played record, or 0 when none exists.
                int curPlayPos = playedMovieUrl == null ? 0 : playedMovieUrl.getPlayProgress();
                // a finished or invalid progress restarts from the beginning
                if (curPlayPos <= 0 || curPlayPos >= playedMovieUrl.getPlayTotalProgress()) curPlayPos = 0;
                movieUrl.setPlayProgress(curPlayPos);
                // The played record is rewritten here only when the reset changed the stored
                // progress; it is written again after the message either way.
                if (curPlayPos != (playedMovieUrl == null ? 0 : playedMovieUrl.getPlayProgress())) {
                    DBMgr.Ins().insertPlayedMovieUrl(movieUrl);
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable(context.getString(R.string.load_datas), movieUrl);
                // The URL reaches the handler (code 8) before the history and played-URL writes,
                // so playback can start without waiting for them.
                Utils.sendMsg(handler, bundle, 8);
                mgr.insertHistoryMovie(movie);
                mgr.insertPlayedMovieUrl(movieUrl);
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }

        }
    }

    /**
     * Polls the device-wide received-byte counter once per second and sends the rate as text (code
     * 10) until released or cancelled.
     */
    public static final class SpeedTask implements Runnable {
        public boolean running;
        public Handler handler;

        public SpeedTask(Handler handler) {
            this.handler = handler;
        }

        public final void release() {
            running = false;
            handler = null;
        }

        // reports the download speed once per second
        @Override
        public final void run() {
            running = true;
            StringBuilder stringBuilder = new StringBuilder();
            // All previous values start at 0, so the first pass measures the current counter and
            // clock against zero.
            long prevTotalRxBytes = 0, currentTime, speed = 0, prevCurrentTime = 0;
            try {
                while (running) {
                    long currentTotalRxBytes = TrafficStats.getTotalRxBytes();
                    currentTime = System.currentTimeMillis();
                    long diffRx = currentTotalRxBytes - prevTotalRxBytes;
                    if (diffRx != 0) {
                        long diffTime = currentTime - prevCurrentTime;
                        // If no time passed between readings, the builder keeps the previous text,
                        // which is sent again.
                        if (diffTime != 0) {
                            stringBuilder.setLength(0);
                            // Bytes per millisecond, then multiplied by 1000/1024 to get KB per
                            // second, with integer truncation at each step. For example, 2,048,000
                            // bytes in 1000 ms gives 2048 and then 2000, shown as 2000/1024, or
                            // 1.95MB/S. 500 bytes in 1000 ms truncates to 0 and reads 0KB/S.
                            speed = diffRx / diffTime;
                            speed = speed * 1000 / 1024;
                            if (speed >= 1000) {
                                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                                stringBuilder.append(decimalFormat.format((double) speed / 1024));
                                stringBuilder.append("MB/S");
                            } else {
                                stringBuilder.append(speed);
                                stringBuilder.append("KB/S");
                            }
                        }
                    } else {
                        // No new bytes since the last reading shows 0KB/S.
                        stringBuilder.setLength(0);
                        stringBuilder.append("0KB/S");
                    }
                    prevTotalRxBytes = currentTotalRxBytes;
                    prevCurrentTime = currentTime;
                    MLog.d("a", "SpeedTask " + stringBuilder);
                    // After sending, the thread sleeps one second. release() clears running for
                    // the next loop check, and cancel(true) interrupts the sleep.
                    Utils.sendMsg(handler, stringBuilder.toString(), 10);
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Shows one page, 8 movies per page, of the favourite or history list from the local store, or
     * a first-page or last-page tip when paging past either end.
     */
    public static final class LoadDalreTixTask implements Runnable {
        public VodDataManager owner;
        public Handler handler;
        public VODKind kind;
        public final boolean isBackward;
        public final boolean isReload;
        public Context context;

        public LoadDalreTixTask(VodDataManager vodDataManager, Context context, VODKind vodKind, Handler handler, boolean isBackward, boolean isReload) {
            owner = vodDataManager;
            this.handler = handler;
            kind = vodKind;
            this.isBackward = isBackward;
            this.isReload = isReload;
            this.context = context;
        }

        public final void release() {
            kind = null;
            owner = null;
            handler = null;
            context = null;
        }

        @Override
        public final void run() {
            int uiPageTotalNum = 0;
            DBMgr mgr = null;
            if (owner == null) return;
            try {
                String kindInfo, pageInfo;
                Resources resources = context.getResources();
                mgr = DBMgr.Ins();
                ArrayList<VODMovie> datas = null;
                // The list is favourites when the kind's name equals the fav_jl resource string;
                // any other name reads history.
                final boolean isFav = kind.getName().equals(context.getString(R.string.fav_jl));
                int total = isFav ? mgr.queryFavMovieNum() : mgr.queryHistoryMovieNum();
                // 8 movies per page
                uiPageTotalNum = total / 8;
                // The page count rounds up: 17 movies give 2 full pages plus 1 for the remainder,
                // so 3 pages, while 0 movies give 0 pages.
                int remainder = total % 8;
                if (remainder != 0) uiPageTotalNum++;
                // The kind's counters are updated only when the movie count changed.
                if (kind.getTotalMovieNum() != total) {
                    kind.setTotalMovieNum(total);
                    kind.setUiPageTotalNum(uiPageTotalNum);
                }
                int pageIndex = kind.getUiPageIndex();
                int index = pageIndex;
                if (total > 0) {
                    // A reload keeps the current page; otherwise the index steps one page. Going
                    // backward from page 0 sends the first-page tip, and going forward past the
                    // last page sends the last-page tip (index 2 of 3 pages steps to 3). Both
                    // return without sending data.
                    if (!isReload) {
                        index = pageIndex + (isBackward ? -1 : 1);
                        if (index < 0 && isBackward) {
                            MLog.e("a", "first page, needn't load data again");
                            Bundle bundle = new Bundle();
                            bundle.putString(context.getString(R.string.info_key), context.getString(R.string.first_page_tips));
                            bundle.putIntArray(context.getString(R.string.toast_params_key), new int[]{Gravity.TOP | Gravity.RIGHT, (int) resources.getDimension(R.dimen.main_movie_first_page_tips_xoffset), (int) resources.getDimension(R.dimen.main_movie_first_page_tips_yoffset), (int) resources.getDimension(R.dimen.main_movie_page_tips_textsize)});
                            Utils.sendMsg(handler, bundle, 6, 200L);
                            return;
                        }
                        if (index >= uiPageTotalNum) {
                            if (!isBackward) {
                                MLog.e("a", "last page, needn't load data again");
                                Bundle bundle = new Bundle();
                                bundle.putString(context.getString(R.string.info_key), context.getString(R.string.last_page_tips));
                                bundle.putIntArray(context.getString(R.string.toast_params_key), new int[]{Gravity.BOTTOM | Gravity.RIGHT, (int) resources.getDimension(R.dimen.main_movie_last_page_tips_xoffset), (int) resources.getDimension(R.dimen.main_movie_last_page_tips_yoffset), (int) resources.getDimension(R.dimen.main_movie_page_tips_textsize)});
                                Utils.sendMsg(handler, bundle, 6, 200L);
                                return;
                            }
                        }
                    }
                    // Clamps the index into range, which matters after deletions on reload: index
                    // 2 with 16 movies (2 pages) becomes 1. An empty list always uses page 0.
                    if (index >= 0) {
                        if (index >= uiPageTotalNum) index = uiPageTotalNum - 1;
                    } else index = 0;
                } else index = 0;
                kind.setUiPageIndex(index);
                if (isFav) datas = (ArrayList<VODMovie>) DBMgr.Ins().queryFavVodMovies(index);
                else datas = (ArrayList<VODMovie>) mgr.queryHistoryVodMovies(index);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(context.getString(R.string.load_datas), (datas == null ? new ArrayList<VODMovie>() : datas));
                kindInfo = context.getString(R.string.fav_history_kind_fmt, kind.getName(), total);
                // The page text pairs index+1 with the movie count, not the page count. The
                // isFavList flag tells the handler which list the page belongs to.
                pageInfo = context.getString(R.string.main_page_fmt_new, index + 1, total);
                bundle.putString(context.getString(R.string.kind_info_key), kindInfo);
                bundle.putString(context.getString(R.string.page_info_key), pageInfo);
                bundle.putBoolean("isFavList", isFav);
                Utils.sendMsg(handler, bundle, 3);
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Adds or removes one movie in favourites or history, or empties the whole list, and then
     * reloads the visible page.
     */
    public static final class SaveDalreTixTask implements Runnable {
        public VodDataManager owner;
        public VODKind kind;
        public Handler handler;
        public final boolean isAdd;
        public VODMovie movie;
        public final boolean isFavList;
        public Context context;

        public SaveDalreTixTask(VodDataManager vodDataManager, Context context, VODKind vodKind, VODMovie vodMovie, boolean isAdd, boolean isFavList, DalreTixFragment.UiHandler uiHandler) {
            owner = vodDataManager;
            kind = vodKind;
            handler = uiHandler;
            this.isAdd = isAdd;
            movie = vodMovie;
            this.isFavList = isFavList;
            this.context = context;
        }

        public final void release() {
            handler = null;
            owner = null;
            kind = null;
            movie = null;
            context = null;
        }

        @Override
        public final void run() {
            try {
                boolean isFav = false;
                DBMgr mgr = DBMgr.Ins();
                // The kind's name decides the list when a kind is given; isFavList is used only
                // when kind is null.
                isFav = kind != null ? kind.getName().equals(context.getString(R.string.fav_jl)) : isFavList;
                // no movie given: clear the whole list
                if (movie == null) {
                    if (isFav) mgr.emptyFavMovies();
                    else mgr.emptyHistoryMovies();
                } else {
                    if (isFav) {
                        if (isAdd) mgr.insertFavMovie(movie);
                        else mgr.delFavMovie(movie);
                    } else if (isAdd) mgr.insertHistoryMovie(movie);
                    else mgr.delHistoryMovie(movie);
                }
                if (handler != null) {
                    // Reloads with isReload true, which keeps the current page, and loadDalreTix
                    // clamps it if the list shrank.
                    owner.loadDalreTix(context, handler, kind, false, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Reads the stored filter choices, puts an "all" entry first in each list, and sends all three
     * lists to the handler with code 23.
     */
    public static final class LoadFilterTask implements Runnable {
        public Handler handler;
        public Context context;

        public LoadFilterTask(Context context, Handler handler) {
            this.handler = handler;
            this.context = context;
        }

        public final void release() {
            handler = null;
            context = null;
        }

        @Override
        public final void run() {
            try {
                DBMgr mgr = DBMgr.Ins();
                // Rows with pid -4 and kid -3 are read as languages, and those with kid -2 as
                // areas; categories are the kinds with pid 0.
                final ArrayList<VODKind> languages = mgr.queryVodKindsForPidKid(-4, -3);
                final ArrayList<VODKind> areas = mgr.queryVodKindsForPidKid(-4, -2);
                final ArrayList<VODKind> categories = mgr.queryVodKindsForPid(0);
                ViewUtils.prepare();
                String all = context.getString(R.string.all);
                // Each non-null list gets an entry named with the all string at position 0,
                // carrying that list's pid and kid, so the first choice is all. A null list is put
                // into the Bundle as null.
                if (languages != null) {
                    VODKind kind = new VODKind();
                    kind.setName(all);
                    kind.setPid(-4);
                    kind.setKid(-3);
                    languages.add(0, kind);
                }
                if (areas != null) {
                    VODKind kind = new VODKind();
                    kind.setName(all);
                    kind.setPid(-4);
                    kind.setKid(-2);
                    areas.add(0, kind);
                }
                if (categories != null) {
                    VODKind kind = new VODKind();
                    kind.setName(all);
                    kind.setPid(0);
                    kind.setKid(0);
                    categories.add(0, kind);
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(context.getString(R.string.load_filter_area_datas), areas);
                bundle.putParcelableArrayList(context.getString(R.string.load_filter_language_datas), languages);
                bundle.putParcelableArrayList(context.getString(R.string.load_filter_category_datas), categories);
                Utils.sendMsg(handler, bundle, 23);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Downloads the update description from the current data host with up to four attempts, parses
     * it, and passes the URL and tips together with the app's package name to showUpdateDialog.
     */
    public static final class CheckUpdateTask implements Runnable {
        public VodDataManager owner;
        public Context context;

        public CheckUpdateTask(VodDataManager vodDataManager, MainActivity mainActivity) {
            owner = vodDataManager;
            context = mainActivity;
        }

        public final void release() {
            context = null;
            owner = null;
        }

        @Override
        public final void run() {
            try {
                String rVal = "";
                for (int n = 0; n <= 3; n++) {
                    rVal = OKHttpUtils.getIns().getUrlStr(String.format("%s/static/ug2ydw78/20229/update.json", HostUtil.Ins().getCurDataHost()));
                    if (!TextUtils.isEmpty(rVal)) {
                        break;
                    }
                }
                AppUpdateParser parser = new AppUpdateParser();
                parser.parseJson(rVal);
                UpdateApp updateApp = new UpdateApp();
                updateApp.setPackageName(AppMain.ctx().getPackageName());
                updateApp.setUrl(parser.updateUrl);
                updateApp.setTips(parser.updateTips);
                // Called on this background thread with the activity Context the task was built
                // with.
                owner.showUpdateDialog(context, updateApp);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }


    /**
     * Initializes the Ins() instance of GarnoNix with the given context and flags, and sends empty
     * message 26 when it reports itself initialized; otherwise no message is sent.
     */
    public static final class InitTranslatorTask implements Runnable {
        public Handler handler;
        public Context context;

        public InitTranslatorTask(Context context, MainActivity.MessageHandler handler) {
            this.handler = handler;
            this.context = context;
        }

        public final void release() {
            handler = null;
            context = null;
        }

        @Override
        public final void run() {
            try {
                GarnoNix.Ins().init(context, true, false);
                GarnoNix.Ins().isInited();
                if (GarnoNix.Ins().isInited()) {
                    if (handler != null) handler.sendEmptyMessage(26);
                }
                Thread.sleep(1L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

}
