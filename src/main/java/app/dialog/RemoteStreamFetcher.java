package app.dialog;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import connection.PendingCall;
import fetch.Checks;
import fetch.HttpStatusException;
import http.HttpBody;
import http.HttpCall;
import http.HttpCallback;
import http.HttpClient;
import http.HttpHeaders;
import http.HttpRequest;
import http.HttpResponse;
import load.DataOrigin;
import model.ImageUrl;
import stream.ContentLengthStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Glide fetcher that loads an ImageUrl as an InputStream through an asynchronous HTTP call. This
 * object also receives the call's result.
 */
public final class RemoteStreamFetcher implements DataFetcher<InputStream>, HttpCallback {
    public final HttpCall.Factory callFactory;
    public final ImageUrl glideUrl;
    public final Map<String, String> headers;
    public ContentLengthStream responseStream;
    public HttpBody responseBody;
    /**
     * volatile because Glide may call cancel() on a different thread from the one that set the
     * call in loadData.
     */
    public volatile PendingCall call;
    public DataFetcher.DataCallback<? super InputStream> callback;

    public RemoteStreamFetcher(HttpCall.Factory factory, ImageUrl url, Map<String, String> headers2) {
        super();
        this.callFactory = factory;
        this.glideUrl = url;
        this.headers = headers2;
    }

    @Override
    public final void onFailure(PendingCall call, IOException e) {
        this.callback.onLoadFailed(e);
    }

    @Override
    public final void cleanup() {
        try {
            // Either resource may be null if no successful response arrived. The stream is closed
            // before the body it reads from.
            if (this.responseStream != null) {
                this.responseStream.close();
            }
        } catch (IOException ignored) {
        }
        if (this.responseBody != null) {
            this.responseBody.close();
        }
        // The callback is released so the fetcher holds no reference to it after cleanup.
        this.callback = null;
    }

    @Override
    public final void cancel() {
        PendingCall current = this.call;
        // Calling cancel before loadData has created the call does nothing.
        if (current != null) {
            current.cancel();
        }
    }

    @Override
    public final Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public final DataOrigin getDataSource() {
        return DataOrigin.REMOTE;
    }

    @Override
    public final void onResponse(PendingCall call, HttpResponse response) {
        // The body is kept even for failed responses so that cleanup closes it.
        this.responseBody = response.body;
        if (response.isSuccessful()) {
            HttpBody body = this.responseBody;
            Checks.notNull(body);
            long contentLength = body.contentLength();
            InputStream RimStream = this.responseBody.source().inputStream();
            // The stream is wrapped together with the body's declared content length.
            this.responseStream = new ContentLengthStream(RimStream, contentLength);
            this.callback.onDataReady(this.responseStream);
            return;
        }

        HttpHeaders requestHeaders = response.request.headers;
        Iterator<String> iterator = requestHeaders.names().iterator();
        while (iterator.hasNext()) {
            String s = (String) requestHeaders.values(iterator.next()).get(0);
        }

        HttpHeaders responseHeaders = response.headers;
        Iterator<String> iterator1 = responseHeaders.names().iterator();
        while (iterator1.hasNext()) {
            String s1 = (String) responseHeaders.values(iterator1.next()).get(0);
        }

        // A non-successful status is reported as HttpStatusException carrying the response message
        // and code.
        this.callback.onLoadFailed(new HttpStatusException(response.message, response.code, null));
    }

    @Override
    public final void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        try {
            HttpRequest.Builder request = new HttpRequest.Builder();
            request.url(this.glideUrl.toUrlString());

            // Headers from the URL are added first, followed by the headers passed to the
            // constructor.
            Iterator<Map.Entry<String, String>> iter1 = this.glideUrl.headers.getHeaders().entrySet().iterator();
            while (iter1.hasNext()) {
                Map.Entry<String, String> urlHeader = iter1.next();
                request.addHeader(urlHeader.getKey(), urlHeader.getValue());
            }

            if (this.headers != null) {
                Iterator<Map.Entry<String, String>> iter = this.headers.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> extraHeader = iter.next();
                    request.addHeader(extraHeader.getKey(), extraHeader.getValue());
                }

            }
            HttpRequest Request = request.build();
            // The callback is stored before enqueue so a fast response never finds it unset.
            this.callback = callback;
            this.call = ((HttpClient) this.callFactory).newCall(Request);
            this.call.enqueue(this);
        } catch (Exception e) {

        }

    }
}
