/*
 * Narrows Glide's RequestBuilder so that a chain such as load, placeholder and override keeps the
 * AppRequestBuilder type from AppRequestManager to the end. No state is added. Each override
 * delegates to RequestBuilder unchanged and only casts what it returns. The casts rely on those
 * methods returning this builder or a clone of it, and Object.clone keeps the runtime class, so a
 * clone is still an AppRequestBuilder.
 */
package app.dialog;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Same pattern as AppRequestOptions for the builder: each override casts the superclass result to
 * AppRequestBuilder.
 */
@SuppressWarnings({"all",})
public final class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    // AppRequestManager.as creates one of these for every resource class.
    public AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> cls, Context context) {
        // The TranscodeType class fixes what the finished request produces, for example Drawable
        // when reached through asDrawable.
        super(glide, requestManager, cls, context);
    }

    // A copy lets a configured builder serve as a template without later changes leaking back into
    // it, and the copy is still of this subclass.
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    // A String model such as a URL or file path is only recorded here; nothing loads until the
    // request is started into a target.
    @Override
    public AppRequestBuilder<TranscodeType> load(String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }

    // Generic form for any model; the loader is chosen from the model's runtime class when the
    // request runs.
    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    // Merges the given options over the ones already set; for an option set in both, the given one
    // wins.
    @Override
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        // Raw-type cast, so the unchecked conversion compiles; the class-level annotation silences
        // the warning.
        return (AppRequestBuilder) super.decode(resourceClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> error(int resourceId) {
        // The resource is shown only when the load fails.
        return (AppRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> lock() {
        return (AppRequestBuilder<TranscodeType>) super.lock();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        // Optional transforms apply only to resource types that have a registered transformation
        // and are skipped for others instead of failing.
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        // Fixes the decoded size in pixels instead of measuring the target view.
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        // Y ties the value to the Option's declared type at compile time.
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> signature(Key key) {
        return (AppRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }

    @Override
    public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        // Replaces any listener set before rather than adding a second one.
        return (AppRequestBuilder<TranscodeType>) super.listener(listener);
    }
}
