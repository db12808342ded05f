/*
 * Turns a kinds response into VODKind rows and stores them. Each element of data.tags becomes a
 * kind. A tag with have_hot above zero is followed by an extra "hot" kind whose pid is that tag's
 * kid. All names are joined with "\n" and sent to the translator, and each kind whose name has a
 * non-empty translation is renamed. The list is then inserted through DBMgr and the kind cache is
 * cleared.
 */
package app.vod.parser;

import android.content.Context;
import android.text.TextUtils;

import com.android.vod.hd.R;
import com.data.db.cls.DBMgr;
import com.datas.VODKind;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.db.GarnoNix;
import com.garnonix.db.cls.TranslationDBMgr;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.MLog;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import helper.ViewUtils;

public final class KindParser {
    public KindParser()
    {
        new JsonParser();

    }

    public static void saveKinds(final Context context, String json)
    {
        if (TextUtils.isEmpty(json))
        {
            return;
        }
        // Malformed JSON or a non-object top level throws from Gson. The exception is not caught
        // here and reaches the caller.
        JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
        if (jsonObject == null)
        {
            return;
        }

        StringBuilder titles = new StringBuilder();
        StringBuilder namesBuilder = new StringBuilder();

        String hotStr = context.getResources().getString(R.string.kind_hot);

        TranslationDBMgr translationDBMgr = TranslationDBMgr.Ins();
        translationDBMgr.getTranslationEntryQuery("", "");
        String dstLang = ViewUtils.getDstLang(context);
        MLog.d("c","dstLang="+dstLang);
        JsonObject dataObject = JsonHelper.getAsObject(jsonObject, "data");
        // If data or data.tags is missing, kindNum is 0, no kinds are built, and nothing is
        // stored.
        JsonArray tagsArray = dataObject == null ? null : JsonHelper.getAsArray(dataObject, "tags"); //获取tags数组

        List<VODKind> tempKinds = new ArrayList<>();
        int kindNum = tagsArray == null ? 0 : tagsArray.size();
        ViewUtils.init();
        for (int a = 0; a < kindNum; ++a)
        {
            try {
                // A non-object element throws ClassCastException, and the catch below drops that
                // tag. A kind is added only after all its setters have run.
                JsonObject kindObject = (JsonObject) tagsArray.get(a);
                VODKind vodKind = new VODKind();
                final String name = JsonHelper.getAsString(kindObject, "name", "");
                String[] nameTerms = name.split("/");
                int numTerms = nameTerms.length;
                // The translator splits this text on "\n". Its result is keyed by the original
                // name, which is how the lookup further down finds each kind.
                namesBuilder.append(name).append("\n");

                boolean hasHot = false;
                int have = JsonHelper.getAsInt(kindObject, "have_hot", 0);
                if (have > 0)
                    hasHot = true;
                final int kid = JsonHelper.getAsInt(kindObject, "kind", 0);
                final int pid = JsonHelper.getAsInt(kindObject, "id", 0);
                final int sort = JsonHelper.getAsInt(kindObject, "sort", 0);
                final int home = JsonHelper.getAsInt(kindObject, "home", 0);
                vodKind.setPid(pid);
                vodKind.setKid(kid);
                vodKind.setSort(sort);
                // Every new kind starts with page indexes of -1 and zero page and movie counts.
                vodKind.setUiPageIndex(-1);
                vodKind.setCachePageMod(0);
                vodKind.setCachePageIndex(-1);
                vodKind.setCachePageTotalNum(0);
                vodKind.setUiPageTotalNum(0);
                vodKind.setTotalMovieNum(0);
                vodKind.setHome(home);
                vodKind.setName(name);
                tempKinds.add(vodKind);

                if (hasHot)
                {
                    VODKind hotKind = new VODKind();
                    // Linking pid to the parent's kid makes the hot kind a child of that tag. kid
                    // and sort both use the same constant.
                    hotKind.setPid(vodKind.getKid());
                    hotKind.setKid(0x7FFFFFFB);
                    hotKind.setSort(0x7FFFFFFB);
                    hotKind.setName(hotStr);
                    hotKind.setUiPageIndex(-1);
                    hotKind.setCachePageMod(0);
                    hotKind.setCachePageIndex(-1);
                    hotKind.setCachePageTotalNum(0);
                    hotKind.setUiPageTotalNum(0);
                    hotKind.setTotalMovieNum(0);
                    tempKinds.add(hotKind);
                }
                else
                {
                    MLog.d("c", vodKind.toString());
                }
            }catch (Exception ex){}
        }

        // The count includes the added hot kinds. For example, two tags, one with have_hot 1, give
        // 3.
        final int formalKindNum = tempKinds.size();
        // With no kinds built, the stored kinds and the kind cache are left untouched.
        if (formalKindNum > 0)
        {
            int titlesCount = titles.length();
            int namesCount = namesBuilder.length();

            String srcLang = context.getString(R.string.google_translation_def_src_lang);
            SimpleArrayMap translationMap = new ArrayMap<>();
            GarnoNix instance = GarnoNix.Ins();

            if (titlesCount > 0)
            {
                Map<String, String> titlesTranslationResult = instance.translation(titles.toString(), srcLang, dstLang, "\n");
                if (titlesTranslationResult != null)
                {
                    // The cast assumes the translator returns a SimpleArrayMap; any other Map
                    // type throws ClassCastException.
                    translationMap.putAll((SimpleArrayMap) titlesTranslationResult);
                }
            }
            if (namesCount > 0)
            {
                Map<String, String> namesTranslationResult = instance.translation(namesBuilder.toString(), "", dstLang, "\n");
                if (namesTranslationResult != null)
                {
                    translationMap.putAll((SimpleArrayMap) namesTranslationResult);
                }
            }

            if (!translationMap.isEmpty())
            {
                for (int a = 0; a < formalKindNum; ++a)
                {
                    VODKind kind = tempKinds.get(a);
                    // The lookup uses the kind's current name. Hot kinds use the localized hotStr,
                    // which is not part of the translated text. A missing or empty translation
                    // keeps the original name.
                    String translateResult = (String) translationMap.getOrDefault(kind.getName(), null);
                    if (!TextUtils.isEmpty(translateResult))
                        kind.setName(translateResult);
                }
            }

            /* 缓存记录 */
            DBMgr.Ins().insertVodKinds(tempKinds);
            // The cache is cleared only after the new rows are inserted.
            DBMgr.Ins().clearVodKindCache();
        }
    }
}
