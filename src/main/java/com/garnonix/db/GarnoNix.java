package com.garnonix.db;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.R;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.interfaces.Translationer;
import com.garnonix.db.parsers.GoogleTranTextParser;

import j.b_2;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import s2.b0_2;
import s2.u_2;
import s2.w_2;

import t3.a1_2;
import t3.c1_2;
import t3.c_2;
import t3.d1_2;
import t3.d2_2;
import t3.e0_2;
import t3.e1_2;
import t3.f0_2;
import t3.f1_2;
import t3.f2_2;
import t3.h2_2;
import t3.i2_2;
import t3.l1_2;
import t3.l_2;
import t3.m1_2;
import t3.m_2;
import t3.o0_2;
import t3.o1_2;
import t3.p1_2;
import t3.q0_2;
import t3.q1_2;
import t3.q_2;
import t3.r1_2;
import t3.s2_2;
import t3.t0_2;
import t3.t1_2;
import t3.u0_2;
import t3.u2_2;
import t3.v0_2;
import t3.w0_2;
import t3.x0_2;
import t3.z0_2;
import t3.z_2;

/**
 * <p>google翻译</p>
 */
public class GarnoNix implements Translationer {

    private static final String TAG = "GarnoNix";

    private static GarnoNix instance = null;

    private static final String BASE_HOST = "https://translate.google.com";

    private static final String BASE_HOST_CN = "https://translate.google.cn";

    private static final String SINGLE_INTERFACE = "/translate_a/single?";

    private Context mContext;

    private AtomicInteger cookieCount = new AtomicInteger(0);

    private AtomicBoolean isCN = new AtomicBoolean(true);

    private AtomicBoolean specifyIsCN = new AtomicBoolean(false);

    private AtomicBoolean isCNChecked = new AtomicBoolean(false);

    private AtomicBoolean inited = new AtomicBoolean(false);

    private String defSrcLang;

    private String defDstLang;

    private u_2 okHttpClient;

    private GarnoNix() {
        u_2.a_2 builder = new u_2.a_2();
        builder.a(15L, TimeUnit.SECONDS);
        builder.d(15L, TimeUnit.SECONDS);
        builder.c(15L, TimeUnit.SECONDS);
        builder.f = false;
        okHttpClient = new u_2(builder);
    }

    /**
     * Lazily creates the single shared instance. After release() clears it, the next call builds a
     * fresh instance that needs init() again.
     */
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
     * Returns "" without a context, and the default target language for an empty or unknown code.
     * A code is known only if it equals some "code" entry in the asset country_code.json.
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
     * Headers are added in the map's key order. A null or empty map adds none.
     */
    private w_2 genCommonRequest(String url, b_2<String, String> header) {
        w_2.a_2 builder = new w_2.a_2();
        int size = header == null ? 0 : header.h;
        if (size > 0) {
            Iterator iterator = header.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                builder.a(key, header.getOrDefault(key, null));
            }
        }
        builder.f(url);
        return builder.b();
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
        result = TextUtils.isEmpty(result) ? "" : result;
        return result;
    }

    /**
     * Returns null for an empty file name or on any read error. A "\r\n" is appended after every
     * 1024-byte chunk read, not per line.
     */
    private String getFileContentForAssets(Context ctx, String fileName) {
        InputStream fis = null;
        String value = null;
        if (!TextUtils.isEmpty(fileName)) {
            try {
                fis = ctx.getAssets().open(fileName);
                byte[] bt = new byte[1024];
                StringBuilder sb = new StringBuilder();
                int length = 0;
                while ((length = fis.read(bt)) > 0) {
                    sb.append(new String(bt, 0, length));
                    sb.append("\r\n");
                }
                value = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                String.format("getFileContentForAssets %s err", fileName);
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
     * With isRedirect set, an empty body is retried. The first request plus three retries makes at
     * most four requests. Without it, there is exactly one attempt. Request errors are swallowed,
     * so failure shows up only as an empty string.
     */
    private String getStrFromSer(String reqUrl, b_2<String, String> reqProperties, boolean isRedirect) {
        try {
            String bodyStr = "";
            b0_2 body = null;
            int retry = 0;
            do {
                try {
                    w_2 request = genCommonRequest(reqUrl, reqProperties);
                    body = okHttpClient.a(request).e().l;
                    bodyStr = body.w();
                } catch (Exception e) {
                } finally {
                    if (body != null) {
                        body.close();
                    }
                }
                retry++;
                // retry counts finished attempts, so "retry > 3" stops after the fourth one.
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
     * Builds a Rhino scope by hand, runs "js/google_tran.js" in it, then calls the script's global
     * "token" with the query. The return value is cast to String, so a script returning anything
     * else throws here, and genTkk then treats it as a failed token.
     */
    private String getTkkForRhino(String query) {
        String tkk = "";
        l_2 context = l_2.d(m_2.a);
        context.k = -1;
        Class<?> loadedClass = f2_2.a;
        o1_2 scope = new o1_2();
        scope.H(f2_2.r, scope);
        t3.g_2 classCache = new t3.g_2();
        if (scope.g != null) {
            throw new IllegalArgumentException();
        }
        if (classCache == scope.H("ClassCache", classCache)) {
            classCache.i = scope;
        }
        c_2 functionObject = new c_2();
        functionObject.p = 7;
        functionObject.I0(6, scope, false);
        new o1_2().I0(12, scope, false);
        h2_2 objectPrototype = i2_2.i0(scope);
        i2_2.e0("Function", scope).u(objectPrototype);
        if (scope.f == null) {
            scope.f = objectPrototype;
        }
        f0_2 errorObject = new a1_2();
        i2_2.y0("name", errorObject, "Error");
        i2_2.y0("message", errorObject, "");
        i2_2.y0("fileName", errorObject, "");
        i2_2.y0("lineNumber", errorObject, 0);
        errorObject.B0(2, "name");
        errorObject.B0(2, "message");
        errorObject.I0(3, scope, false);
        new x0_2().I0(15, errorObject, false);
        d1_2 global = new d1_2();
        // Global functions of the script scope, by id
        for (int id = 1; id <= 13; id++) {
            String functionName;
            int arity;
            switch (id) {
                case 1:
                    functionName = "decodeURI";
                    arity = 1;
                    break;
                case 2:
                    functionName = "decodeURIComponent";
                    arity = 1;
                    break;
                case 3:
                    functionName = "encodeURI";
                    arity = 1;
                    break;
                case 4:
                    functionName = "encodeURIComponent";
                    arity = 1;
                    break;
                case 5:
                    functionName = "escape";
                    arity = 1;
                    break;
                case 6:
                    functionName = "eval";
                    arity = 1;
                    break;
                case 7:
                    functionName = "isFinite";
                    arity = 1;
                    break;
                case 8:
                    functionName = "isNaN";
                    arity = 1;
                    break;
                case 9:
                    functionName = "isXMLName";
                    arity = 1;
                    break;
                case 10:
                    functionName = "parseFloat";
                    arity = 1;
                    break;
                case 11:
                    functionName = "parseInt";
                    arity = 2;
                    break;
                case 12:
                    functionName = "unescape";
                    arity = 1;
                    break;
                case 13:
                    functionName = "uneval";
                    arity = 1;
                    break;
                default:
                    o0_2.b();
                    throw null;
            }
            e0_2 globalFunction = new e0_2(global, "Global", id, functionName, arity, scope);
            i2_2.T(globalFunction.g, globalFunction.x, globalFunction, 2);
        }
        i2_2.T(scope, "NaN", f2_2.t, 7);
        i2_2.T(scope, "Infinity", f2_2.h1(Double.POSITIVE_INFINITY), 7);
        i2_2.T(scope, "undefined", u2_2.f, 7);
        // Native error constructors other than Error itself
        for (s2_2.b_2 errorType : s2_2.b_2.values()) {
            if (errorType != s2_2.b_2.Error) {
                String errorName = errorType.name();
                s2_2.a_2 builtinType = s2_2.a_2.Error;
                h2_2 topScope = i2_2.o0(scope);
                int ignoredFlags = s2_2.p;
                z_2 errorConstructor;
                if (topScope instanceof s2_2) {
                    EnumMap<s2_2.a_2, c_2> constructors = ((s2_2) topScope).n;
                    if (constructors != null) {
                        errorConstructor = constructors.get(builtinType);
                    } else {
                        errorConstructor = null;
                    }
                    if (errorConstructor == null) {
                        errorConstructor = f2_2.F("Error", topScope);
                    }
                } else {
                    errorConstructor = f2_2.F("Error", topScope);
                }
                i2_2 errorPrototype = (i2_2) errorConstructor.v(context, topScope, f2_2.v);
                errorPrototype.i("name", errorPrototype, errorName);
                errorPrototype.i("message", errorPrototype, "");
                e0_2 errorFunction = new e0_2(global, "Global", 14, errorName, 1, scope);
                errorFunction.w = true;
                if ((errorFunction.p & 1) != 0) {
                    throw new IllegalStateException();
                }
                errorFunction.n = errorPrototype;
                errorFunction.p = 7;
                errorPrototype.i("constructor", errorPrototype, errorFunction);
                errorPrototype.B0(2, "constructor");
                i2_2.T(errorFunction.g, errorFunction.x, errorFunction, 2);
            }
        }
        new t0_2(0L).I0(32, scope, false);
        if (context.k > 0) {
            t0_2.u = 200000;
        }
        new q1_2("").I0(48, scope, false);
        new v0_2(false).I0(4, scope, false);
        new m1_2(0.0).I0(8, scope, false);
        z0_2 nanValueObject = new z0_2();
        nanValueObject.n = Double.NaN;
        nanValueObject.I0(47, scope, false);
        l1_2 mathObject = new l1_2();
        mathObject.D0(44);
        mathObject.f = i2_2.i0(scope);
        mathObject.g = scope;
        i2_2.T(scope, "Math", mathObject, 2);
        f1_2 jsonObject = new f1_2();
        jsonObject.D0(3);
        jsonObject.f = i2_2.i0(scope);
        jsonObject.g = scope;
        i2_2.T(scope, "JSON", jsonObject, 2);
        t1_2 withObject = new t1_2();
        withObject.g = scope;
        withObject.f = i2_2.i0(scope);
        e0_2 withFunction = new e0_2(withObject, "With", 1, "With", 0, scope);
        withFunction.w = true;
        if ((withFunction.p & 1) != 0) {
            throw new IllegalStateException();
        }
        withFunction.n = withObject;
        withFunction.p = 7;
        i2_2.T(withFunction.g, withFunction.x, withFunction, 2);
        new w0_2().I0(1, scope, false);
        new p1_2(null).I0(4, scope, false);
        new e1_2().I0(3, scope, false);
        c1_2 generatorObject = new c1_2();
        generatorObject.g = scope;
        generatorObject.f = i2_2.i0(scope);
        generatorObject.D0(5);
        scope.H("Generator", generatorObject);
        i2_2 stopIteration = new e1_2.a_2();
        stopIteration.f = i2_2.i0(scope);
        stopIteration.g = scope;
        i2_2.T(scope, "StopIteration", stopIteration, 2);
        scope.H("Iterator", stopIteration);
        q_2.a1(scope, new u0_2(), "ArrayIterator");
        q_2.a1(scope, new r1_2(), "StringIterator");
        boolean hasXml = context.l(6) && context.h() != null;
        new q0_2(scope, "RegExp", "org.mozilla.javascript.regexp.NativeRegExp");
        new q0_2(scope, "Continuation", "org.mozilla.javascript.NativeContinuation");
        if (hasXml) {
            String xmlImplClass = context.h().a;
            new q0_2(scope, "XML", xmlImplClass);
            new q0_2(scope, "XMLList", xmlImplClass);
            new q0_2(scope, "Namespace", xmlImplClass);
            new q0_2(scope, "QName", xmlImplClass);
        }
        if ((Object) scope instanceof s2_2) {
            s2_2 topLevel = (s2_2) (Object) scope;
            topLevel.n = new EnumMap<>(s2_2.a_2.class);
            for (s2_2.a_2 builtin : s2_2.a_2.values()) {
                Object value = i2_2.l0(builtin.name(), topLevel);
                if (value instanceof c_2) {
                    topLevel.n.put(builtin, (c_2) value);
                }
            }
            topLevel.o = new EnumMap<>(s2_2.b_2.class);
            for (s2_2.b_2 nativeError : s2_2.b_2.values()) {
                Object value = i2_2.l0(nativeError.name(), topLevel);
                if (value instanceof c_2) {
                    topLevel.o.put(nativeError, (c_2) value);
                }
            }
        }
        new q0_2(scope, "Packages", "org.mozilla.javascript.NativeJavaTopPackage");
        new q0_2(scope, "getClass", "org.mozilla.javascript.NativeJavaTopPackage");
        new q0_2(scope, "JavaAdapter", "org.mozilla.javascript.JavaAdapter");
        new q0_2(scope, "JavaImporter", "org.mozilla.javascript.ImporterTopLevel");
        String[] topPackages;
        // The extra "android" top-level package is exposed only when running on the Dalvik VM
        // name.
        if ("Dalvik".equals(System.getProperty("java.vm.name"))) {
            topPackages = new String[]{"java", "javax", "org", "com", "edu", "net", "android"};
        } else {
            topPackages = new String[]{"java", "javax", "org", "com", "edu", "net"};
        }
        for (String packageName : topPackages) {
            new q0_2(scope, packageName, "org.mozilla.javascript.NativeJavaTopPackage");
        }
        String GOOGLE_TRANSLATION_TOKEN_JS = "js/google_tran.js";
        String jsTkkCode = getFileContentForAssets(mContext, GOOGLE_TRANSLATION_TOKEN_JS);
        if (!TextUtils.isEmpty(jsTkkCode)) {
            // If the script does not compile, nothing is run, and the lookup of "token" below
            // finds no function, so the token stays "".
            d2_2 compileScript = context.b(jsTkkCode, null, null, null, 1);
            if (compileScript != null) {
                compileScript.C(context, scope);
            }
            Object funcRet = scope.e("token", scope);
            if (funcRet instanceof z_2) {
                z_2 fun = (z_2) funcRet;
                Object func_args[] = new Object[1];
                func_args[0] = query;
                Object results = fun.a(context, scope, scope, func_args);
                tkk = (String) results;
            }
        }
        l_2.e();
        return tkk;
    }

    private String getTkkForV8(String query) {
        String tkk = "";
        String GOOGLE_TRANSLATION_TOKEN_JS = "js/google_tran.js";
        String jsTkkCode = getFileContentForAssets(mContext, GOOGLE_TRANSLATION_TOKEN_JS);
        if (!TextUtils.isEmpty(jsTkkCode)) {
            // The runtime is created per call and closed afterwards. The parameter array is closed
            // only when it is still unreleased.
            V8 v8 = V8.createV8Runtime();
            v8.executeScript(jsTkkCode);
            V8Array parameters = new V8Array(v8).push(query);
            if (!parameters.isReleased()) {
                tkk = v8.executeStringFunction("token", parameters);
                parameters.close();
            }
            v8.close();
        }
        return tkk;
    }

    /**
     * Ignored before init has set a context.
     */
    public synchronized void changeIsCN(boolean isCN, boolean isSpecifyIsCN) {
        if (mContext == null) {
            return;
        }
        this.isCN.set(isCN);
        this.specifyIsCN.set(isSpecifyIsCN);
    }

    public b_2<String, String> genReqHeader() {
        b_2<String, String> header = new b_2<>();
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
     * Without a context, the CN host is returned. Detection runs at most once, and not at all when
     * the caller fixed the region through changeIsCN.
     */
    public String getBaseHost() {
        String host = BASE_HOST;
        if (mContext == null) {
            host = BASE_HOST_CN;
            return host;
        }
        if (!isCNChecked.get() && !specifyIsCN.get()) {
            try {
                b_2<String, String> header = new b_2<>();
                header.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
                header.put("Pragma", "no-cache");
                header.put("Cache-Control", "no-cache");
                header.put("Accept-Encoding", "gzip, deflate");
                header.put("Accept-Language", "zh-CN,zh;q=0.9");
                header.put("Host", "myip.ipip.net");
                header.put("Cookie", "_ga=GA1.2.296277931.1581162259; __jsluid_h=128ec373581af27d38e4a14eee33d463; Hm_lvt_123ba42b8d6d2f680c91cb43c1e2be64=1584150878,1584150971,1584153769,1585842586; __cfduid=" + UUID.randomUUID().toString());
                header.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.138 Safari/537.36");
                String ipResult = getStrFromSer("http://myip.ipip.net/", header, false);
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
                isCN.set(true);
            }
            isCN.set(true);
            isCNChecked.set(true);
        }
        host = isCN.get() ? BASE_HOST_CN : BASE_HOST;
        return host;
    }

    /**
     * Runs only once; later calls are ignored until release(). changeIsCN must come after mContext
     * is set, because it returns early without a context. It must also come before getBaseHost, so
     * that a caller-specified region skips detection.
     */
    public synchronized void init(Context appCtx, boolean isCN, boolean isSpecifyIsCN) {
        if (inited.get()) return;
        Context ctx = appCtx.getApplicationContext();
        mContext = ctx;
        Resources resources = appCtx.getResources();
        defSrcLang = resources.getString(R.string.google_translation_def_src_lang);
        defDstLang = resources.getString(R.string.google_translation_def_dst_lang);

        changeIsCN(isCN, isSpecifyIsCN);
        TranslationDBMgr.Ins().init(appCtx);
        getBaseHost();

        inited.set(true);
    }

    public boolean isInited() {
        AtomicBoolean sAtomicBoolean = inited;
        return sAtomicBoolean == null ? false : sAtomicBoolean.get();
    }

    /**
     * After release, translation() returns null until a new instance is initialised through Ins()
     * and init().
     */
    @Override
    public void release() {
        if (mContext == null) return;

        mContext = null;
        okHttpClient = null;

        TranslationDBMgr.Ins().release();

        instance = null;
    }

    @Override
    public Map<String, String> translation(String srcText, String srcLang, String dstTextlang,
                                           String tran_key) {
        // Returns null for empty text or when not initialised.
        if (TextUtils.isEmpty(srcText) || mContext == null) return null;
        // "amp;" is stripped first, so double-escaped text decodes in one pass. For example,
        // "&amp;lt;" becomes "&lt;" and then "<". The token below must be computed on this decoded
        // text, because the same text is what gets sent as q.
        srcText = srcText.replaceAll("amp;", "").trim();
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
        b_2<String, String> header = genReqHeader();
        GoogleTranTextParser text_translation_parser = new GoogleTranTextParser();
        dstTextlang = checkCountryCode(dstTextlang);
        String baseLang = "auto";
        // With no source language, sl is "auto" and hl is the default source language from
        // resources. Otherwise both sl and hl are srcLang; for example, "ja" gives sl=ja&hl=ja.
        if (TextUtils.isEmpty(srcLang)) {
            srcLang = baseLang;
            baseLang = defSrcLang;
        } else baseLang = srcLang;

        String baseHost = getBaseHost();
        String.format("srcText=%s\nsl=%s\ntl=%s\nhl=%s", srcText, srcLang, dstTextlang, baseLang);
        String params = "";
        try {
            // The arguments must follow the placeholder order of AUTO2EN_PARAMS_FMT: sl, tl, hl,
            // tk, q. UTF-8 is always supported by Java, so the empty catch leaves params set in
            // practice.
            params = String.format(AUTO2EN_PARAMS_FMT, srcLang, dstTextlang, baseLang, tkk, URLEncoder.encode(srcText, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        try {
            String req_url = String.format("%s%s%s", baseHost, SINGLE_INTERFACE, params);
            result = getStrFromSer(req_url, header, true);
            text_translation_parser.parse(mContext, srcText, baseLang, result, dstTextlang, tran_key);
            // Returns null unless the parser produced at least one translated text. Parse and
            // network errors also end in null.
            if (text_translation_parser.getTranTextNum() > 0) {
                return text_translation_parser.getTranTextMap();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Placeholders, in order: sl, tl, hl, tk, q. The q value must already be URL-encoded.
     */
    public static final String AUTO2EN_PARAMS_FMT = "client=webapp&sl=%s&tl=%s&hl=%s&dt=at&dt=bd&dt=ex&dt=ld&dt=md&dt=qca&dt=rw&dt=rm&dt=sos&dt=ss&dt=t&source=bh&ssel=0&tsel=0&kc=1&tk=%s&q=%s";
}
