/*
 * Makes a RequestManager whose builders and default options are the app's own subclasses, so
 * chained Glide calls stay typed as AppRequestBuilder and AppRequestOptions. as() builds every
 * builder, and asBitmap, asDrawable and load reach it through the superclass, which is why their
 * casts hold.
 */
package app.dialog;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

@SuppressWarnings({"all", })
public final class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Options that are not already AppRequestOptions are passed through a new AppRequestOptions
    // first, so setRequestOptions always receives that type.
    @Override
    protected void setRequestOptions(RequestOptions options) {
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // Example: a plain RequestOptions with only a placeholder set becomes a fresh
            // AppRequestOptions holding that same placeholder, copied in by apply.
            super.setRequestOptions(new AppRequestOptions().apply(options));
        }
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Central factory: the superclass's typed shortcuts route through this method, so the
        // builders they hand back are AppRequestBuilder instances.
        return new AppRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public AppRequestBuilder<android.graphics.Bitmap> asBitmap() {
        return (AppRequestBuilder) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<android.graphics.drawable.Drawable> asDrawable() {
        return (AppRequestBuilder) super.asDrawable();
    }

    @Override
    public AppRequestBuilder<android.graphics.drawable.Drawable> load(String string) {
        return (AppRequestBuilder) super.load(string);
    }
}
