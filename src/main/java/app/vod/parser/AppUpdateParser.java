/*
 * Decides whether an update is offered for the running app. The constructor reads the installed
 * package name and version code. parseJson walks a JSON array and hands each object to parseItem.
 * parseItem sets updateUrl and updateTips when an item names this package and has a numeric
 * version above the installed one. Each item is compared only with the installed code, not with
 * earlier items, so the last qualifying item wins. For example, with installed 11, items "13" then
 * "12" leave the URL of "12".
 */
package app.vod.parser;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.utils.MLog;

import java.io.StringReader;

import utils.AppMain;

public final class AppUpdateParser {
    public final String packageName;
    public final int versionCode;
    public String updateUrl;
    public String updateTips;

    public AppUpdateParser() {
        this.packageName = AppMain.ctx().getPackageName();
        int code = 0;
        try {
            // If the package lookup fails, the code stays 0, so any item with a positive version
            // qualifies.
            code = AppMain.ctx().getPackageManager().getPackageInfo(this.packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        this.versionCode = code;
    }

    public final void parseItem(JsonReader reader) {
        String url = null, version = null, pkgName = null;
        String tips = null;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken next = reader.peek();
                MLog.d("a", "parseItem " + next);
                // Each recognised key overwrites the local variable, so a key repeated within one
                // object keeps its last value.
                if (JsonToken.NAME.equals(next)) {
                    String nextName = reader.nextName();
                    if (nextName.equals("url")) {
                        url = reader.nextString();
                    } else if (nextName.equals("version")) {
                        version = reader.nextString();
                    } else if (nextName.equals("package_name")) {
                        pkgName = reader.nextString();
                    } else if (nextName.equals("tips")) {
                        tips = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed item is dropped without changing updateUrl. The finally block skips
            // the rest of the object and closes it.
            return;
        } finally {
            try {
                while (reader.hasNext()) reader.skipValue();
                reader.endObject();
            } catch (Exception ex) {
            }
        }
        // url, version and package_name must all be non-empty. tips may be missing, and then
        // updateTips becomes null.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(pkgName)) {
            if (!pkgName.equals(this.packageName)) {
                return;
            }
            try {
                // A non-numeric version throws NumberFormatException, which is swallowed, and the
                // item is ignored. "12" against installed 11 passes.
                final int version_code = Integer.valueOf(version).intValue();
                if (version_code > versionCode) {
                    updateUrl = url;
                    updateTips = tips;
                }
            } catch (Exception e) {
            }
        }
    }

    public final void parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        StringReader stringReader = new StringReader(json);
        JsonReader jsonReader = new JsonReader(stringReader);
        try {
            // The top level must be an array. An object or other value throws here, the error is
            // printed, and no fields are set.
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                JsonToken token = jsonReader.peek();
                MLog.d("a", "parse " + token);
                if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    this.parseItem(jsonReader);
                } else {
                    // Array elements that are not objects are skipped without being parsed.
                    jsonReader.skipValue();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                jsonReader.endArray();
            } catch (Exception ex) {
            }
            try {
                jsonReader.close();
            } catch (Exception ex) {
            }
            try {
                stringReader.close();
            } catch (Exception ex) {
            }
        }
    }

}
