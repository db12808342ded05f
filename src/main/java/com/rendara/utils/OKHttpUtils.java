/*
 * Wraps one shared OkHttp client behind a lazily created singleton and offers blocking GET and
 * POST helpers that return the body text, an HttpResult, or the raw Response. initNetTools must
 * run before any request: it builds the client with 30-second timeouts, the MHttpDns resolver, no
 * retry on connection failure, and an SSL socket factory from the platform's default X509 trust
 * manager when one is found. The client is static and shared by every caller, and release clears
 * it and the resolver, so requests fail until initNetTools runs again. Failures during a call are
 * caught and turned into null or an error message instead of being thrown.
 */
package com.rendara.utils;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.rendara.data.HttpResult;

import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OKHttpUtils {
    private final static String TAG = OKHttpUtils.class.getSimpleName();
    private static OKHttpUtils okHttpUtils;
    /**
     * Null until initNetTools builds it and again after release, and every request method reads it
     * without a null check, relying on the surrounding catch.
     */
    private static OkHttpClient okHttpClient;
    private MHttpDns mHttpDns;

    private OKHttpUtils() {
    }

    /**
     * Only creates the holder object; the HTTP client itself is built separately by initNetTools.
     */
    public static OKHttpUtils getIns() {
        if (okHttpUtils == null) {
            synchronized (OKHttpUtils.class) {
                if (okHttpUtils == null) {
                    okHttpUtils = new OKHttpUtils();
                }
            }
        }

        return okHttpUtils;
    }

    public String getJsonUrlStr(String url, String jsonStr) {

        // If parsing fails the type stays null, and OkHttp then sends the body without a
        // Content-Type header.
        MediaType mediaType = null;
        try {
            mediaType = MediaType.get("application/json; charset=utf-8");
        } catch (java.lang.IllegalArgumentException e) {
        }

        RequestBody requestBody = RequestBody.create(mediaType, jsonStr);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", requestBody);

        Request request = builder.build();
        ResponseBody body = null;
        try {
            // Blocks the calling thread until a response arrives or a 30-second timeout expires.
            Response response = okHttpClient.newCall(request).execute();
            printHeaders(response);

            MLog.d(TAG, String.format("url=%s code=%d", url, response.code()));

            body = response.body();
            // The body text is returned for any status, including 4xx and 5xx; the code is only
            // logged, so callers cannot tell an error page from a success.
            return body.string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != body) {
                try {
                    body.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public HttpResult getJsonUrlStrNew(String url, String jsonStr) {

        MediaType mediaType = null;
        try {
            mediaType = MediaType.get("application/json; charset=utf-8");
        } catch (java.lang.IllegalArgumentException e) {
        }

        RequestBody requestBody = RequestBody.create(mediaType, jsonStr);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", requestBody);

        Request request = builder.build();
        ResponseBody body = null;
        // Created before the call so that every outcome, success or exception, is reported through
        // the same object.
        HttpResult httpResult = new HttpResult();
        try {
            Response response = okHttpClient.newCall(request).execute();
            // The status is stored before the body is read, so if reading fails after a 200 the
            // result still holds code 200 along with the error message.
            httpResult.setCode(response.code());
            printHeaders(response);

            MLog.d(TAG, String.format("url=%s code=%d", url, httpResult.getCode()));
            body = response.body();
            httpResult.setResult(body.string());
        } catch (Exception e) {
            e.printStackTrace();
            httpResult.setErrMsg(e.getMessage());

            MLog.e(TAG, "getJsonUrlStrNew " + e.getMessage());
        } finally {
            if (null != body) {
                try {
                    body.close();
                } catch (Exception e) {
                }
            }
            // The result is returned on every path, even when an error escaped the request
            return httpResult;
        }
    }

    public OkHttpClient getOhc() {
        return okHttpClient;
    }

    /**
     * The returned body is left open; the caller owns it and must close it to free the connection.
     */
    public ResponseBody getUrlBoby(String url) {
        Response response = pUrl(url);
        printHeaders(response);
        // pUrl returns null when the call throws, which makes this method return null as well.
        if (response == null) {
            return null;
        }
        return response.body();
    }

    public String getUrlStr(String url) {
        MLog.d(TAG, "getUrlStr " + url);

        Response response = pUrl(url);

        ResponseBody body = null;
        try {
            // When pUrl returned null this throws a NullPointerException, which the catch turns
            // into a null result.
            body = response.body();
            return body.string();
        } catch (Exception e) {
            return null;
        } finally {
            if (null != body) {
                body.close();
            }
        }
    }

    public void initNetTools(Context context) {
        // Releasing the previous resolver first lets this method be called again to rebuild the
        // client.
        if (null != mHttpDns) {
            mHttpDns.release();
        }
        mHttpDns = new MHttpDns(context);

        X509TrustManager trustManager = null;
        // 安装这个证书信任管理器
        final SSLContext sslContext;
        SSLSocketFactory sslSocketFactory = null;
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificate
            // authorities.
            trustManagerFactory.init((KeyStore) null);
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            // If no X509 manager is found or setup throws, the socket factory stays null and the
            // client falls back to OkHttp's own TLS defaults.
            if (trustManager != null) {
                sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{trustManager}, new java.security.SecureRandom());
                // 通过SSLContext获取SSLSocketFactory对象
                sslSocketFactory = sslContext.getSocketFactory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(30l, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(30l, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(30l, TimeUnit.SECONDS);
        okHttpBuilder.dns(mHttpDns);
        // A failed connection is not retried, so one failure surfaces directly to the caller as an
        // exception.
        okHttpBuilder.retryOnConnectionFailure(false);

        if (sslSocketFactory != null && trustManager != null) {
            okHttpBuilder.sslSocketFactory(sslSocketFactory, trustManager);
        }

        // Replaces the static client for all callers; calls already running keep the client they
        // started with.
        okHttpClient = okHttpBuilder.build();
    }

    /**
     * No method is set, so the request is a GET; the caller owns the returned Response and must
     * close it.
     */
    public Response pUrl(String url) {
        Request request = null;
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        request = builder.build();
        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
        } catch (Exception e) {
            return null;
        }

        return response;
    }

    /**
     * Does nothing, so passing the null response that getUrlBoby may hand it is harmless.
     */
    public void printHeaders(Response response) {
    }

    public void release() {
        if (null != mHttpDns) {
            mHttpDns.release();
            mHttpDns = null;
        }
        // After this, any request fails inside its try block and yields null or an error message
        // until initNetTools is called again.
        okHttpClient = null;
    }

    /**
     * The map entries become request headers, not query parameters; for example {"Token":"abc"}
     * adds the header Token: abc to a plain GET.
     */
    public String getUrlStr(String url, Map<String, String> param) {
        Request.Builder builder = new Request.Builder();
        if (param != null && param.size() > 0) {
            // 添加http请求的header;
            Set<String> keys = param.keySet();
            for (String key : keys) {
                String value = param.get(key);
                builder.addHeader(key, value);
            }
        }

        builder.url(url);

        Request request = builder.build();
        ResponseBody body = null;
        try {
            Response response = okHttpClient.newCall(request).execute();
            printHeaders(response);

            body = response.body();
            return body.string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != body) {
                try {
                    body.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public String getJsonUrlStr(String url, ArrayMap<String, String> headMap, ArrayMap<String, String> bodyMap) {
        Request.Builder builder = new Request.Builder();
        int hSize = headMap == null ? 0 : headMap.size();
        if (hSize > 0) {
            // 添加http请求的header;
            for (String key : headMap.keySet()) {
                builder.addHeader(key, headMap.get(key));
            }
        }

        // When bodyMap is null or empty no method is set, so the request silently becomes a GET
        // instead of a POST.
        int bSize = bodyMap == null ? 0 : bodyMap.size();
        if (bSize > 0) {
            // 添加到builder中.
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            for (String key : bodyMap.keySet()) {
                String bv = bodyMap.get(key);
                // Entries are URL-encoded into an application/x-www-form-urlencoded body; for
                // example {a=1, b=2} becomes a=1&b=2 in the map's iteration order.
                formBodyBuilder.add(key, bv);
            }
            // 生成表单实体对象
            FormBody formBody = formBodyBuilder.build();
            builder.method("POST", formBody);
        }

        builder.url(url);

        Request request = builder.build();
        ResponseBody body = null;
        try {
            Response response = okHttpClient.newCall(request).execute();
            // Unlike the other helpers, printHeaders is not called here.
            MLog.d(TAG, String.format("url=%s code=%d", url, response.code()));
            body = response.body();
            return body.string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != body) {
                try {
                    body.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
