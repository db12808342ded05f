/*
 * Translates text through the public translate web endpoint, with one shared instance per process.
 * The init method must run first: it stores the application context, reads the default languages
 * from resources, starts the database manager and picks the host. The translation method then
 * decodes HTML entities and gets a token from a bundled script. It checks the target language
 * against an asset list, builds the query URL, fetches it over OkHttp and passes the body to a
 * parser, returning the parser's map or null. A null mContext marks the client as not initialised
 * or released, and most methods return early on it.
 */
package com.garnonix.db;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.R;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.interfaces.Translationer;
import com.garnonix.db.parsers.GoogleTranTextParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptableObject;

/**
 * <p>google翻译</p>
 */
public class GarnoNix implements Translationer {

    private static final String TAG = "GarnoNix";

    /**
     * Volatile so the double-checked locking in Ins() never hands out a partly built instance.
     */
    private static volatile GarnoNix instance = null;

    private static final String BASE_HOST = "https://translate.google.com";

    private static final String BASE_HOST_CN = "https://translate.google.cn";

    private static final String SINGLE_INTERFACE = "/translate_a/single?";

    private Context mContext;

    private AtomicInteger cookieCount = new AtomicInteger(0);

    /**
     * True selects the .cn host; it stays true until getBaseHost's lookup or changeIsCN says
     * otherwise.
     */
    private AtomicBoolean isCN = new AtomicBoolean(true);

    /**
     * When true, getBaseHost skips the IP lookup and uses isCN exactly as given.
     */
    private AtomicBoolean specifyIsCN = new AtomicBoolean(false);

    /**
     * Set after the first IP lookup so later getBaseHost calls reuse the stored answer.
     */
    private AtomicBoolean isCNChecked = new AtomicBoolean(false);

    private AtomicBoolean inited = new AtomicBoolean(false);

    private String defSrcLang;

    private String defDstLang;

    private OkHttpClient okHttpClient;

    /**
     * Connection-level retry is off; getStrFromSer runs its own retry loop for translation
     * requests.
     */
    private GarnoNix() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(15L, TimeUnit.SECONDS);
        builder.writeTimeout(15L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(false);
        okHttpClient = builder.build();
    }

    public static GarnoNix Ins() {
        if (instance == null) {
            synchronized (GarnoNix.class) {
                if (instance == null) {
                    instance = new GarnoNix();
                }
            }
        }
        return instance;
    }

    /**
     * Returns "" without a context and defDstLang for empty input. Otherwise the code is kept only
     * if it equals some "code" entry in the asset array, so a listed "fr" stays "fr" and an
     * unlisted one becomes defDstLang. The asset is read and parsed again on every call.
     */
    private String checkCountryCode(String dstTextlang) {
        if (mContext == null) return "";
        if (TextUtils.isEmpty(dstTextlang)) return defDstLang;
        String content = getFileContentForAssets(mContext, "translation/" + "country_code.json");
        JsonArray jsonArray = JsonParser.parseString(content.trim()).getAsJsonArray();
        boolean exist = false;
        for (int i = 0, j = jsonArray.size(); i < j; i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            if (dstTextlang.equals(jsonObject.get("code").getAsString())) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            dstTextlang = defDstLang;
        }
        return dstTextlang;
    }

    /**
     * Each map entry becomes one header; a null or empty map yields a request with only the URL.
     */
    private Request genCommonRequest(String url, ArrayMap<String, String> header) {
        Request.Builder builder = new Request.Builder();
        int size = header == null ? 0 : header.size();
        if (size > 0) {
            Iterator<String> iterator = header.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                builder.addHeader(key, header.getOrDefault(key, null));
            }
        }
        builder.url(url);
        return builder.build();
    }

    // The token is computed by a bundled script, first with V8 and then with the embedded Rhino engine.
    private String genTkk(String queryInfo) {
        String result = null;
        try {
            result = getTkkForV8(queryInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(result)) {
            try {
                result = getTkkForRhino(queryInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return TextUtils.isEmpty(result) ? "" : result;
    }

    /**
     * Returns null for an empty file name or on any read error. The file is read in 1024-byte
     * chunks and decoded as a whole.
     */
    private String getFileContentForAssets(Context ctx, String fileName) {
        InputStream fis = null;
        String value = null;
        if (!TextUtils.isEmpty(fileName)) {
            try {
                fis = ctx.getAssets().open(fileName);
                byte[] bt = new byte[1024];
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int length = 0;
                while ((length = fis.read(bt)) > 0) {
                    out.write(bt, 0, length);
                }
                // ByteArrayOutputStream.toString() decodes with the platform default charset.
                value = out.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) fis.close();
                } catch (Exception ignore) {
                }
            }
        }
        return value;
    }

    /**
     * Returns "" when every attempt fails, because exceptions from each attempt are swallowed. The
     * body of any response is returned whatever its status code.
     */
    private String getStrFromSer(String reqUrl, ArrayMap<String, String> reqProperties, boolean isRedirect) {
        try {
            String bodyStr = "";
            ResponseBody body = null;
            int retry = 0;
            do {
                try {
                    Request request = genCommonRequest(reqUrl, reqProperties);
                    body = okHttpClient.newCall(request).execute().body();
                    bodyStr = body.string();
                } catch (Exception e) {
                } finally {
                    if (body != null) {
                        body.close();
                    }
                }
                retry++;
                // With isRedirect false there is exactly one attempt. With it true, retry goes 1,
                // 2, 3, 4 and the loop stops once the body is non-empty or after the fourth
                // attempt.
                if (!TextUtils.isEmpty(bodyStr) || !isRedirect || retry > 3) {
                    break;
                }
            } while (true);
            return bodyStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds Rhino's standard scope, runs "js/google_tran.js" in it, then calls the script's global
     * "token" with the query. The return value is cast to String, so a script returning anything
     * else throws here, and genTkk then treats it as a failed token.
     */
    private String getTkkForRhino(String query) {
        String tkk = "";
        org.mozilla.javascript.Context context = org.mozilla.javascript.Context.enter();
        try {
            // Level -1 puts Rhino in interpreted mode, since Android cannot load the JVM bytecode
            // Rhino would otherwise generate.
            context.setOptimizationLevel(-1);
            ScriptableObject scope = context.initStandardObjects();
            String GOOGLE_TRANSLATION_TOKEN_JS = "js/google_tran.js";
            String jsTkkCode = getFileContentForAssets(mContext, GOOGLE_TRANSLATION_TOKEN_JS);
            if (!TextUtils.isEmpty(jsTkkCode)) {
                Script compileScript = context.compileString(jsTkkCode, GOOGLE_TRANSLATION_TOKEN_JS, 1, null);
                if (compileScript != null) {
                    compileScript.exec(context, scope);
                }
                // If the script defines no global "token" function, tkk stays "" and genTkk gets
                // an empty result.
                Object funcRet = scope.get("token", scope);
                if (funcRet instanceof Function) {
                    Function fun = (Function) funcRet;
                    Object func_args[] = new Object[1];
                    func_args[0] = query;
                    tkk = (String) fun.call(context, scope, scope, func_args);
                }
            }
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        return tkk;
    }

    /**
     * A fresh V8 runtime is created for each call and closed in finally. An unreadable script
     * asset returns "" before any runtime is created.
     */
    private String getTkkForV8(String query) {
        String tkk = "";
        String GOOGLE_TRANSLATION_TOKEN_JS = "js/google_tran.js";
        String jsTkkCode = getFileContentForAssets(mContext, GOOGLE_TRANSLATION_TOKEN_JS);
        if (!TextUtils.isEmpty(jsTkkCode)) {
            V8 v8 = V8.createV8Runtime();
            try {
                v8.executeScript(jsTkkCode);
                V8Array parameters = new V8Array(v8).push(query);
                // The token function runs only while the argument array is still live, and the
                // array is closed right after.
                if (!parameters.isReleased()) {
                    tkk = v8.executeStringFunction("token", parameters);
                    parameters.close();
                }
            } finally {
                v8.close();
            }
        }
        return tkk;
    }

    /**
     * Has no effect before init, because mContext is still null then.
     */
    public synchronized void changeIsCN(boolean isCN, boolean isSpecifyIsCN) {
        if (mContext == null) {
            return;
        }
        this.isCN.set(isCN);
        this.specifyIsCN.set(isSpecifyIsCN);
    }

    /**
     * Browser-style headers for the translate request. The authority value always comes from the
     * global host, so it reads "translate.google.com" even when the .cn host is used.
     */
    public ArrayMap<String, String> genReqHeader() {
        ArrayMap<String, String> header = new ArrayMap<>();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        header.put("authority", BASE_HOST.substring("https://".length()));
        header.put("pragma", "no-cache");
        header.put("cache-control", "no-cache");
        header.put("dnt", "1");
        header.put("upgrade-insecure-requests", "1");
        header.put("user-agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.138 Safari/537.36");
        header.put("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
        header.put("x-client-data", "CIy2yQEIpbbJAQjBtskBCKmdygEI0K/KAQi8sMoBCO21ygEIjrrKAQ==");
        header.put("sec-fetch-site", "none");
        header.put("sec-fetch-mode", "navigate");
        header.put("sec-fetch-user", "?1");
        header.put("sec-fetch-dest", "document");
        header.put("accept-language", "zh-CN,zh;q=0.9");
        return header;
    }

    /**
     * Without a context this always answers the .cn host. Otherwise, unless the region was set by
     * the caller or already checked, it fetches an IP information page once and stores the outcome
     * in isCN.
     */
    public String getBaseHost() {
        if (mContext == null) {
            return BASE_HOST_CN;
        }
        if (!isCNChecked.get() && !specifyIsCN.get()) {
            try {
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
                header.put("Pragma", "no-cache");
                header.put("Cache-Control", "no-cache");
                header.put("Accept-Encoding", "gzip, deflate");
                header.put("Accept-Language", "zh-CN,zh;q=0.9");
                header.put("Host", "myip.ipip.net");
                header.put("Cookie", "_ga=GA1.2.296277931.1581162259; __jsluid_h=128ec373581af27d38e4a14eee33d463; Hm_lvt_123ba42b8d6d2f680c91cb43c1e2be64=1584150878,1584150971,1584153769,1585842586; __cfduid=" + UUID.randomUUID().toString());
                header.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.138 Safari/537.36");
                // Passing false makes getStrFromSer try only once, so a failed lookup costs a
                // single request.
                String ipResult = getStrFromSer("http://myip.ipip.net/", header, false);
                // An empty response counts as China, so a network failure keeps the .cn host. A
                // page containing "中国" also keeps it; any other text switches to the global host.
                isCN.set(TextUtils.isEmpty(ipResult) || ipResult.contains("中国"));
            } catch (Exception e) {
                e.printStackTrace();
                isCN.set(true);
            }
            isCNChecked.set(true);
        }
        return isCN.get() ? BASE_HOST_CN : BASE_HOST;
    }

    /**
     * Repeat calls are ignored once inited is set. Only the application context is kept, so no
     * Activity is held by the singleton.
     */
    public synchronized void init(Context appCtx, boolean isCN, boolean isSpecifyIsCN) {
        if (inited.get()) return;
        mContext = appCtx.getApplicationContext();
        Resources resources = appCtx.getResources();
        defSrcLang = resources.getString(R.string.google_translation_def_src_lang);
        defDstLang = resources.getString(R.string.google_translation_def_dst_lang);

        // Runs after mContext is assigned, so changeIsCN actually stores the flags instead of
        // returning early.
        changeIsCN(isCN, isSpecifyIsCN);
        TranslationDBMgr.Ins().init(appCtx);
        // Resolves the host now, so the IP lookup blocks the calling thread once during init
        // instead of during the first translation.
        getBaseHost();

        inited.set(true);
    }

    public boolean isInited() {
        return inited == null ? false : inited.get();
    }

    /**
     * Does nothing if never initialised. Clearing instance makes the next Ins() build a new
     * client, which must be initialised again, since inited stays set only on the old object.
     */
    @Override
    public void release() {
        if (mContext == null) return;

        mContext = null;
        okHttpClient = null;

        TranslationDBMgr.Ins().release();

        instance = null;
    }

    /**
     * Returns null for empty text, a missing context, an empty token, a parser failure or a result
     * with no entries. Otherwise it returns the parser's map.
     */
    @Override
    public Map<String, String> translation(String srcText, String srcLang, String dstTextlang,
                                           String splitKey) {
        if (TextUtils.isEmpty(srcText) || mContext == null) return null;
        // "&amp;" is decoded first, so double-escaped text decodes in one pass. For example,
        // "&amp;lt;" becomes "&lt;" and then "<". The token below must be computed on this decoded
        // text, because the same text is what gets sent as q.
        srcText = srcText.replaceAll("&amp;", "&").trim();
        srcText = srcText.replaceAll("&quot;", "\"").trim();
        srcText = srcText.replaceAll("&lt;", "<").trim();
        srcText = srcText.replaceAll("&gt;", ">").trim();
        srcText = srcText.replaceAll("&nbsp;", " ").trim();
        srcText = srcText.replaceAll("&iexcl;", "?").trim();
        String tkk = genTkk(srcText);

        String result = null;
        if (TextUtils.isEmpty(tkk)) {
            return null;
        }
        ArrayMap<String, String> header = genReqHeader();
        GoogleTranTextParser text_translation_parser = new GoogleTranTextParser();
        dstTextlang = checkCountryCode(dstTextlang);
        // With no source language, sl becomes "auto" and hl becomes defSrcLang. With srcLang "ja",
        // both sl and hl are "ja".
        String baseLang = "auto";
        if (TextUtils.isEmpty(srcLang)) {
            srcLang = baseLang;
            baseLang = defSrcLang;
        } else baseLang = srcLang;

        String baseHost = getBaseHost();
        String params = "";
        try {
            // Fills AUTO2EN_PARAMS_FMT in order: sl, tl, hl, tk and the URL-encoded text. If
            // encoding threw, params would stay "" and the URL would end at the bare endpoint.
            params = String.format(AUTO2EN_PARAMS_FMT, srcLang, dstTextlang, baseLang, tkk, URLEncoder.encode(srcText, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        try {
            String req_url = String.format("%s%s%s", baseHost, SINGLE_INTERFACE, params);
            // True allows up to four attempts until a non-empty body arrives.
            result = getStrFromSer(req_url, header, true);
            // The parser receives the decoded source text, the hl language, the raw response, the
            // checked target language and splitKey; any exception from it falls through to null.
            text_translation_parser.parse(mContext, srcText, baseLang, result, dstTextlang, splitKey);
            if (text_translation_parser.getTranTextNum() > 0) {
                return text_translation_parser.getTranTextMap();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The five %s slots are source language, target language, interface language, token and query
     * text, in that order.
     */
    public static final String AUTO2EN_PARAMS_FMT = "client=webapp&sl=%s&tl=%s&hl=%s&dt=at&dt=bd&dt=ex&dt=ld&dt=md&dt=qca&dt=rw&dt=rm&dt=sos&dt=ss&dt=t&source=bh&ssel=0&tsel=0&kc=1&tk=%s&q=%s";
}
