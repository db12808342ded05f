package com.garnonix.db.parsers;

import android.content.Context;
import android.text.TextUtils;

import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import androidx.collection.ArrayMap;

/**
 * Reads the translation endpoint's answer [[["translated","source",...],...],...]: the translated
 * segments joined and split by the split key give one translation per line of the source text.
 * Each pair is kept in the map and stored in the translation database for the target language.
 */
public class GoogleTranTextParser {
    private final ArrayMap<String, String> tranTextMap = new ArrayMap<>();

    public void parse(Context context, String srcText, String srcLang, String respJson, String dstLang,
                      String splitKey) {
        tranTextMap.clear();
        if (TextUtils.isEmpty(srcText) || TextUtils.isEmpty(respJson)) {
            return;
        }
        StringBuilder translated = new StringBuilder();
        for (JsonElement segment : JsonParser.parseString(respJson).getAsJsonArray().get(0).getAsJsonArray()) {
            JsonArray parts = segment.getAsJsonArray();
            if (parts.size() > 0 && parts.get(0).isJsonPrimitive()) {
                translated.append(parts.get(0).getAsString());
            }
        }
        String[] srcLines = srcText.split(Pattern.quote(splitKey));
        String[] dstLines = translated.toString().split(Pattern.quote(splitKey));
        // Lines can only be paired when the answer kept them all.
        if (srcLines.length != dstLines.length) {
            return;
        }
        List<TranslationEntry> entries = new ArrayList<>();
        for (int i = 0; i < srcLines.length; i++) {
            String src = srcLines[i].trim();
            String dst = dstLines[i].trim();
            if (!src.isEmpty() && !dst.isEmpty()) {
                tranTextMap.put(src, dst);
                entries.add(new TranslationEntry(null, src, dstLang, dst));
            }
        }
        if (!entries.isEmpty()) {
            TranslationDBMgr.Ins().insertTranslationEntries(entries);
        }
    }

    public int getTranTextNum() {
        return tranTextMap.size();
    }

    /** An ArrayMap of source line to translation. */
    public Map<String, String> getTranTextMap() {
        return tranTextMap;
    }
}
