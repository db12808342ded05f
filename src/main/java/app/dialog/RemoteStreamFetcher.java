/*
 * Loads an image URL for Glide over OkHttp. loadData builds the request with the URL's own headers
 * followed by the extra ones, stores Glide's callback, and enqueues the call with this object as
 * its callback. OkHttp then calls onFailure or onResponse on its own thread. A successful body is
 * wrapped as a length-checked stream and handed to Glide, while any other status fails the load.
 * cancel stops the in-flight call, and cleanup closes the stream and body and drops the callback,
 * so it belongs after the data has been consumed.
 */
package app.dialog;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Glide fetcher that loads a GlideUrl as an InputStream through an asynchronous HTTP call. This
 * object also receives the call's result.
 */
public final class RemoteStreamFetcher implements DataFetcher<InputStream>, Callback {
    /**
     * Must be an OkHttpClient: loadData casts it, and a different factory makes the load fail
     * through the catch block.
     */
    public final Call.Factory callFactory;
    public final GlideUrl glideUrl;
    public final Map<String, String> headers;
    /**
     * Both are set in onResponse and released in cleanup.
     */
    public InputStream responseStream;
    public ResponseBody responseBody;
    /**
     * Volatile because cancel can run on a thread other than the one that set it in loadData.
     */
    public volatile Call call;
    public DataFetcher.DataCallback<? super InputStream> callback;

    public RemoteStreamFetcher(Call.Factory factory, GlideUrl url, Map<String, String> headers) {
        super();
        this.callFactory = factory;
        this.glideUrl = url;
        this.headers = headers;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // Network errors, including a cancelled call, go straight to Glide's callback.
        this.callback.onLoadFailed(e);
    }

    @Override
    public final void cleanup() {
        try {
            if (this.responseStream != null) {
                this.responseStream.close();
            }
        } catch (IOException ignored) {
        }
        if (this.responseBody != null) {
            // The body is closed even when the stream was never created, as on a failed status.
            this.responseBody.close();
        }
        this.callback = null;
    }

    @Override
    public final void cancel() {
        Call current = this.call;
        if (current != null) {
            current.cancel();
        }
    }

    @Override
    public final Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public final DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // Stored before checking the status so cleanup also closes the body of an error response.
        this.responseBody = response.body();
        if (response.isSuccessful()) {
            ResponseBody body = this.responseBody;
            Preconditions.checkNotNull(body);
            long contentLength = body.contentLength();
            InputStream bodyStream = this.responseBody.source().inputStream();
            // The declared length lets the wrapper check how many bytes were actually read.
            this.responseStream = ContentLengthInputStream.obtain(bodyStream, contentLength);
            this.callback.onDataReady(this.responseStream);
            return;
        }

        Headers requestHeaders = response.request().headers();
        Iterator<String> iterator = requestHeaders.names().iterator();
        while (iterator.hasNext()) {
            String s = requestHeaders.values(iterator.next()).get(0);
        }

        Headers responseHeaders = response.headers();
        Iterator<String> iterator1 = responseHeaders.names().iterator();
        while (iterator1.hasNext()) {
            String s1 = responseHeaders.values(iterator1.next()).get(0);
        }

        // A non-successful status is reported as HttpException carrying the response message
        // and code.
        this.callback.onLoadFailed(new HttpException(response.message(), response.code(), null));
    }

    @Override
    public final void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        try {
            Request.Builder request = new Request.Builder();
            request.url(this.glideUrl.toStringUrl());

            Iterator<Map.Entry<String, String>> iter1 = this.glideUrl.getHeaders().entrySet().iterator();
            while (iter1.hasNext()) {
                Map.Entry<String, String> urlHeader = iter1.next();
                request.addHeader(urlHeader.getKey(), urlHeader.getValue());
            }

            // Extra headers are added after the URL's; addHeader does not replace, so a repeated
            // name is sent twice.
            if (this.headers != null) {
                Iterator<Map.Entry<String, String>> iter = this.headers.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> extraHeader = iter.next();
                    request.addHeader(extraHeader.getKey(), extraHeader.getValue());
                }

            }
            Request httpRequest = request.build();
            // Set before enqueuing so the response callbacks never see it null.
            this.callback = callback;
            this.call = ((OkHttpClient) this.callFactory).newCall(httpRequest);
            this.call.enqueue(this);
        } catch (Exception e) {
            // A request that cannot be built or started (a bad URL, say) fails the load.
            callback.onLoadFailed(e);
        }

    }
}
