/*
 * Builds and stores a movie's detail and play URLs from a detail response. Every entry in
 * data.videos adds its url to the list. Title, area, language, director, actor, content and
 * item_uuid are overwritten on each pass, so only the last video's values remain. Area, language,
 * director, actor and content are then replaced by stored translations for the target language
 * where one exists. The stored movie row supplies the remaining fields. One page title is built
 * per 40 URLs, and the detail is written before the URL rows.
 */
package app.vod.parser;

import android.content.Context;
import android.text.TextUtils;

import com.data.db.cls.DBMgr;
import com.datas.VODMovie;
import com.datas.VODMovieDetail;
import com.datas.VODMovieUrl;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.MLog;

import java.util.ArrayList;
import java.util.List;

import helper.ViewUtils;
import app.query.TranslationQuery;

public final class MovieDetailParser {
    public JsonParser jsonParser;
    public MovieDetailParser()
    {
        jsonParser = new JsonParser();
    }
    public final void saveMovieDetail(Context context, VODMovie vodMovie, String json)
    {
        if (TextUtils.isEmpty(json))
        {
            return;
        }
        // Malformed JSON or a non-object top level throws and is not caught.
        JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
        if (jsonObject == null)
        {
            return;
        }
        VODMovieDetail vodMovieDetail = new VODMovieDetail();
        JsonObject dataObject = JsonHelper.getAsObject(jsonObject, "data");
        if (dataObject == null)
        {
            return;
        }
        JsonArray videosArray = JsonHelper.getAsArray(dataObject, "videos");
        // Without data.videos nothing is written, and any existing detail stays as it is.
        if (videosArray == null)
            return;
        DBMgr dbMgr = DBMgr.Ins();
        TranslationDBMgr translationDBMgr = TranslationDBMgr.Ins();
        String itemUuid ="";
        String movieTitle ="";
        String area ="";
        String language ="";
        String director ="";
        String actor ="";
        String content ="";
        String playUrl ="";
        TranslationQuery<TranslationEntry> translationQuery = translationDBMgr.getTranslationEntryQuery("", "");
        String dstLang = ViewUtils.getDstLang(context);
        List<String> playUrlStrs = new ArrayList<>();
        for (int a = 0; a < videosArray.size();a++)
        {
            // A non-object entry makes getAsJsonObject throw IllegalStateException, which ends the
            // whole call.
            JsonObject videoObject = videosArray.get(a).getAsJsonObject();
            movieTitle = JsonHelper.getAsString(videoObject, "title");
            language = JsonHelper.getAsString(videoObject, "language");
            area = JsonHelper.getAsString(videoObject, "area"); // 地区
            director = JsonHelper.getAsString(videoObject, "director"); // 导演
            content = JsonHelper.getAsString(videoObject, "content"); // 简介
            actor = JsonHelper.getAsString(videoObject, "actor"); // 演员
            playUrl = JsonHelper.getAsString(videoObject,"url");
            itemUuid = JsonHelper.getAsString(videoObject,"item_uuid");
            playUrlStrs.add(playUrl);
        }

        // The query object is reused for every lookup. Index 0 takes the source text and index 1
        // the target language, and both are rebound before each query.
        translationQuery.bind(0, movieTitle);
        translationQuery.bind(1, dstLang);
        TranslationEntry translationEntry = translationQuery.query();
        if (translationEntry != null)
        {
            translationEntry.getTranslationText();
        }
        translationQuery.bind(0, area);
        translationQuery.bind(1, dstLang);
        translationEntry = translationQuery.query();
        if (translationEntry != null)
        {
            // When no translation entry exists, the untranslated value from the response is kept.
            area = translationEntry.getTranslationText();
        }
        translationQuery.bind(0, language);
        translationQuery.bind(1, dstLang);
        translationEntry = translationQuery.query();
        if (translationEntry != null)
        {
            language = translationEntry.getTranslationText();
        }
        translationQuery.bind(0, director);
        translationQuery.bind(1, dstLang);
        translationEntry = translationQuery.query();
        if (translationEntry != null)
        {
            director = translationEntry.getTranslationText();
        }
        translationQuery.bind(0, actor);
        translationQuery.bind(1, dstLang);
        translationEntry = translationQuery.query();
        if (translationEntry != null)
        {
            actor = translationEntry.getTranslationText();
        }
        translationQuery.bind(0, content);
        translationQuery.bind(1, dstLang);
        translationEntry = translationQuery.query();
        if (translationEntry != null)
        {
            content = translationEntry.getTranslationText();
        }

        // itemUuid holds the last video's item_uuid. A movie opened from favourites or history may
        // no longer be stored; the movie passed in then gives the display fields.
        VODMovie storedMovie = DBMgr.Ins().queryVodMovieByUuid(itemUuid);
        if (storedMovie == null) storedMovie = vodMovie;

        // Area, language, director, actor and content come from the translated values; the other
        // display fields come from the stored movie row.
        vodMovieDetail.setTitle(storedMovie.getTitle());
        vodMovieDetail.setArea(area);
        vodMovieDetail.setLanguage(language);
        vodMovieDetail.setYear(storedMovie.getYear());
        vodMovieDetail.setDirector(director);
        vodMovieDetail.setActor(actor);
        vodMovieDetail.setContent(content);
        vodMovieDetail.setImgUrl(storedMovie.getImg());

        List<VODMovieUrl> vodMovieUrls = new ArrayList<>();
        // With no videos, one URL entry is still written, holding playUrl's initial empty string.
        if (!playUrlStrs.isEmpty())
        {
            vodMovieDetail.setPlayUrlNum(playUrlStrs.size());

            for (int a = 0; a < playUrlStrs.size(); a++)
            {
                VODMovieUrl vodMovieUrl = new VODMovieUrl();
                vodMovieUrl.setUrl(playUrlStrs.get(a));
                vodMovieUrl.setUrlIndex(a);
                // kid, pid and mid come from the movie passed in, not from the stored row found by
                // uuid.
                vodMovieUrl.setKid(vodMovie.getKid());
                vodMovieUrl.setPid(vodMovie.getPid());
                vodMovieUrl.setMid(vodMovie.getMid());
                vodMovieUrls.add(vodMovieUrl);
                MLog.d("b",vodMovieUrl.toString());
            }
        }
        else
        {
            vodMovieDetail.setPlayUrlNum(1);

            VODMovieUrl vodMovieUrl = new VODMovieUrl();
            vodMovieUrl.setUrl(playUrl);
            vodMovieUrl.setUrlIndex(0);
            vodMovieUrl.setKid(vodMovie.getKid());
            vodMovieUrl.setPid(vodMovie.getPid());
            vodMovieUrl.setMid(vodMovie.getMid());
            vodMovieUrls.add(vodMovieUrl);
            MLog.d("b",vodMovieUrl.toString());
        }

        // One page title per 40 play urls, e.g. "1-40"
        List<String> titles = new ArrayList<>();

        // n counts full pages of 40. One more page is added for a remainder. For example, 85 URLs
        // give n = 2 and totalPageNum = 3.
        int n = vodMovieDetail.getPlayUrlNum() / 40;
        int totalPageNum = n;
        if (vodMovieDetail.getPlayUrlNum() % 40 != 0)
            totalPageNum += 1;

        for (int a = 0; a < n; ++a)
        {
            int startIdx = a * 40;
            int endIdx = startIdx + 40;
            if (endIdx > vodMovieDetail.getPlayUrlNum())
                endIdx = vodMovieDetail.getPlayUrlNum();
            titles.add(String.format("%d-%d", startIdx + 1, endIdx));
        }
        // This loop runs at most once, for the partial last page. For 85 URLs it adds "81-85"
        // after "1-40" and "41-80". For 1 URL, n is 0 and the only title is "1-1".
        for (int a = 0; a < totalPageNum - n; ++a)
        {
            int startIdx = n * 40;
            int endIdx = startIdx + 40;
            if (endIdx > vodMovieDetail.getPlayUrlNum())
                endIdx = vodMovieDetail.getPlayUrlNum();
            titles.add(String.format("%d-%d", startIdx + 1, endIdx));
        }

        MLog.d("b",vodMovieDetail.toString());
        vodMovieDetail.setPageTitles(titles);
        // The detail row is inserted first, then all URL rows in index order.
        dbMgr.insertVodMovieDetail(vodMovieDetail);
        dbMgr.insertVodMovieUrls(vodMovieUrls);
    }
}
