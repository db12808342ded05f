/*
 * Routes Glide's network image loads through the app's OkHttp client. registerComponents puts
 * RemoteLoaderFactory in place of Glide's own loader for GlideUrl, and every load then builds a
 * RemoteStreamFetcher from the shared static client and the headers exActer gives. The public
 * static fields are state that other code sets. client is made lazily by resume, which
 * buildLoadData calls under the class lock, and GlideActListener preloads announced image urls
 * once appContext is set.
 */
package com.views;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.OKHttpUtils;

import java.io.InputStream;
import java.util.List;

import app.dialog.RemoteStreamFetcher;
import app.vod.loader.VodDataManager;
import okhttp3.OkHttpClient;

/**
 * The app's Glide module (named in the manifest): images are fetched with the app's OkHttp client
 * and the service's request headers (RemoteStreamFetcher).
 */
public final class MGlideModule implements GlideModule {
    /**
     * May be null; loads then carry no extra headers.
     */
    public static VodDataManager exActer;
    public static Context appContext;
    public static OkHttpClient.Builder builder;
    public static OkHttpClient client;
    public static boolean stopped;

    /** Makes the client again after onDestroyed dropped it. */
    public static void resume() {
        if (client == null) {
            OkHttpClient base = OKHttpUtils.getIns().getOhc();
            // newBuilder keeps the base client's settings and shares its connection pool; without
            // a base client, the defaults are used.
            builder = base != null ? base.newBuilder() : new OkHttpClient.Builder();
            client = builder.build();
        }
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder glideBuilder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // replace removes Glide's default GlideUrl-to-InputStream loaders, so every such url goes
        // through RemoteLoader.
        registry.replace(GlideUrl.class, InputStream.class, new RemoteLoaderFactory());
    }

    public static final class RemoteLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new RemoteLoader();
        }

        @Override
        public void teardown() {
        }
    }

    public static final class RemoteLoader implements ModelLoader<GlideUrl, InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height, @NonNull Options options) {
            // The class lock makes resume's null check and assignment happen once, even when Glide
            // builds loads on several threads.
            synchronized (MGlideModule.class) {
                resume();
                VodDataManager manager = exActer;
                // Headers are asked for on each load, so a change in the manager shows in the next
                // image request.
                return new LoadData<>(url, new RemoteStreamFetcher(client, url,
                        manager != null ? manager.getHeaders(appContext, false) : null));
            }
        }

        @Override
        public boolean handles(@NonNull GlideUrl url) {
            return true;
        }
    }

    /** Puts the start and background images into Glide's cache as soon as the service names them. */
    public static class GlideActListener extends OnSimpleActListener {
        public final int type;

        public GlideActListener(int type) {
            this.type = type;
        }

        @Override
        public void onImg(List<String> urlList) {
            // Nothing is preloaded before appContext is set.
            if (appContext == null || urlList == null) return;
            for (String url : urlList) {
                Glide.with(appContext).load(url).preload();
            }
        }
    }
}
