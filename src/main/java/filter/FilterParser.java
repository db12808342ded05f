package filter;

import android.content.Context;
import android.text.TextUtils;

import com.data.db.cls.DBMgr;
import com.datas.VODKind;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the filter options of the kinds response, in server order, as the kinds LoadFilterTask
 * reads: data.categories as pid 0 with kid = the category "id" (sent back as the request's
 * category), data.areas as pid -4 kid -2, data.languages as pid -4 kid -3. Each element is
 * {"id":int,"name":str}; elements without a name are skipped.
 */
public final class FilterParser {

    public static void saveFilters(Context context, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Malformed JSON or a non-object root throws to the caller.
        JsonObject data = JsonHelper.getAsObject(JsonParser.parseString(json).getAsJsonObject(), "data");
        List<VODKind> kinds = new ArrayList<>();
        addKinds(kinds, JsonHelper.getAsArray(data, "categories"), 0, null);
        addKinds(kinds, JsonHelper.getAsArray(data, "areas"), -4, -2);
        addKinds(kinds, JsonHelper.getAsArray(data, "languages"), -4, -3);
        if (!kinds.isEmpty()) {
            DBMgr.Ins().insertVodKinds(kinds);
            DBMgr.Ins().clearVodKindCache();
        }
    }

    private static void addKinds(List<VODKind> kinds, JsonArray options, int pid, Integer kid) {
        for (int i = 0; options != null && i < options.size(); i++) {
            JsonObject option = options.get(i).isJsonObject() ? options.get(i).getAsJsonObject() : null;
            String name = JsonHelper.getAsString(option, "name", "");
            if (name.isEmpty()) {
                continue;
            }
            VODKind kind = new VODKind();
            kind.setPid(pid);
            kind.setKid(kid != null ? kid : JsonHelper.getAsInt(option, "id", 0));
            kind.setSort(i);
            kind.setName(name);
            kinds.add(kind);
        }
    }
}
