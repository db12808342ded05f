/*
 * Parses one page of a kind's movie list. Before parsing, it clears the movies and reload outputs
 * so the caller can read fresh values. When data.totalCount differs from the kind's stored total,
 * or a reset is requested, the kind's paging values are recomputed and saved. The kind cache is
 * cleared after that save. Each element of data.list becomes a VODMovie carrying the kind's kid
 * and pid. The movies are then stored and the movie cache is cleared.
 */
package app.vod.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.data.db.cls.DBMgr;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.db.cls.TranslationDBMgr;
import com.rendara.utils.HostUtil;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import helper.ViewUtils;

public final class MovieListParser {

    public JsonParser jsonParser;

    /**
     * Holds the movies parsed by the last call. It is null when the JSON was empty or not an
     * object.
     */
    public ArrayList<VODMovie> movies;

    /**
     * Set only when a shrinking total moves the kind back to its new last cache page.
     */
    public boolean reload;

    public MovieListParser() {
        this.jsonParser = new JsonParser();
    }

    public final void parseMovies(final Context context,String json,VODKind kind,boolean resetUIPageNum)
    {
        this.movies = null;
        this.reload = false;
        if (TextUtils.isEmpty(json))
            return;

        // Malformed JSON throws here and is not caught.
        JsonObject jsonObject = this.jsonParser.parse(json).getAsJsonObject();
        if (jsonObject == null)
            return;

        DBMgr dbMgr = DBMgr.Ins();

        JsonObject dataObject = JsonHelper.getAsObject(jsonObject, "data");
        JsonArray moviesArray = dataObject == null ? null : JsonHelper.getAsArray(dataObject, "list");
        int movieNum = moviesArray == null ? 0 : moviesArray.size();

        MLog.d("d",String.format("VODMovieParser parse %d movies", movieNum));

        int totalCount = JsonHelper.getAsInt(dataObject, "totalCount", 0);

        int totalMovieNum = kind.getTotalMovieNum();

        int kid = kind.getKid();
        int pid = kind.getPid();
        List<StringBuilder> namesBuilders = new ArrayList(0);
        StringBuilder namesBuilder = new StringBuilder();
        List<StringBuilder> descBuilders = new ArrayList(0);
        StringBuilder descBuilder = new StringBuilder();
        SparseIntArray sparseIntArray = new SparseIntArray();
        TranslationDBMgr.Ins().getTranslationEntryQuery("", "");
        // The paging values are left unchanged when the stored total matches and no reset is asked
        // for.
        if (totalMovieNum != totalCount || resetUIPageNum)
        {
            /* 构造缓存页数量: 80 movies per cache page, 8 per UI page */
            final int newCachePageIndex = 1;
            // 80 movies per cache page and 8 per UI page, each rounded up. For example, totalCount
            // 170 gives mod 10, 3 cache pages and 22 UI pages.
            final int newCachePageMod = totalCount % 80;
            int newCachePageTotalNum = totalCount / 80;
            if (newCachePageMod != 0)
                newCachePageTotalNum += 1;
            int UIPageTotalNum = totalCount / 8;
            if (totalCount % 8 != 0)
                UIPageTotalNum += 1;

            if (totalCount == 0 || resetUIPageNum)
            {
                kind.setUiPageIndex(-1);
                kind.setCachePageIndex(newCachePageIndex);
            }
            else
            {
                // Indexes are only adjusted when the total shrinks. For example, a previous total
                // of 250 with cache index 4 and a new total of 170 gives 3 cache pages. Since 4 ≥
                // 3, the cache index becomes 3, the UI index becomes 21, and reload is set.
                if (totalCount < totalMovieNum)
                {
                    /* 总电影数量在减少 */
                    final int cur_last_cached_page_index = kind.getCachePageIndex();
                    if (cur_last_cached_page_index >= newCachePageTotalNum)
                    {
                        /* 总电影数量在减少, 并且上一次的缓存页 等于或超过 新的缓存页总数 */
                        kind.setUiPageIndex(UIPageTotalNum > 1 ? UIPageTotalNum - 1 : -1);
                        kind.setCachePageIndex(newCachePageTotalNum);
                        this.reload = true;
                    }
                }
            }
            kind.setCachePageMod(newCachePageMod);
            kind.setCachePageTotalNum(newCachePageTotalNum);
            kind.setUiPageTotalNum(UIPageTotalNum);
            kind.setTotalMovieNum(totalCount);

            // The kind is saved before its cache is cleared.
            dbMgr.updateVodKind(kind);

            dbMgr.clearVodKindCache();
        }

        HostUtil hostUtil = HostUtil.Ins();
        this.movies = new ArrayList(movieNum);
        MLog.d("d","dstLang=" + ViewUtils.getDstLang(context));
        for (int a = 0; a < movieNum; ++a)
        {
            try {
                if (namesBuilder.length() >= 4500)
                {
                    namesBuilders.add(namesBuilder);
                    namesBuilder = new StringBuilder();
                }
                if (descBuilder.length() >= 4500)
                {
                    descBuilders.add(descBuilder);
                    descBuilder = new StringBuilder();
                }
                // A non-object element or any other error is caught below, and that movie is left
                // out. movies can therefore be shorter than movieNum.
                JsonObject movie_info = (JsonObject) moviesArray.get(a);
                VODMovie vodMovie = new VODMovie();
                String title = JsonHelper.getAsString(movie_info, "name", "");
                int mid = JsonHelper.getAsInt(movie_info, "id", 0);
                String url = JsonHelper.getAsString(movie_info, "img", "");
                if (!TextUtils.isEmpty(url)) {
                    // Relative image paths are prefixed with the current data host. Paths
                    // beginning with "http", including "https", are kept as they are.
                    if (!url.startsWith("http")) {
                        url = String.format("%s%s", hostUtil.getCurDataHost(), url);
                    }
                }
                String uuid = JsonHelper.getAsString(movie_info, "uuid", "");
                vodMovie.setTitle(title);
                vodMovie.setMid(mid);
                vodMovie.setUuid(uuid);
                vodMovie.setImg(url);
                vodMovie.setKid(kid);
                vodMovie.setPid(pid);

                // Absent fields get fixed placeholder strings instead of null.
                vodMovie.setDirector(JsonHelper.getAsString(movie_info,"director","未知"));
                vodMovie.setActor(JsonHelper.getAsString(movie_info,"actor","未知"));
                vodMovie.setContent(JsonHelper.getAsString(movie_info,"content","无"));
                vodMovie.setYear(JsonHelper.getAsString(movie_info,"year","未知"));
                vodMovie.setPlayPos(-1);
                this.movies.add(vodMovie);
                MLog.d("d",vodMovie.toString());
            }
            catch (Exception ex)
            {

            }
            finally
            {
                // The finally block runs after every element, including skipped ones. For kid -1
                // the list is re-sorted each time and ends ordered by title length, shortest
                // first.
                if (kid == -1)
                    Collections.sort(this.movies, new TitleLengthComparator());
            }
        }
        // Storage depends on the array size, not on how many movies parsed. If every element
        // failed, an empty list is passed.
        if (movieNum > 0) {
            dbMgr.insertOrReplaceVodMovies(this.movies);
            dbMgr.clearVodMovieCache();
        }
    }
}
