package app.dialog;

import android.content.Context;

@SuppressWarnings({"all", })
public final class AppRequestManager extends com.bumptech.glide.RequestManager {
    public AppRequestManager(com.bumptech.glide.Glide glide, i1.h_2 lifecycle, i1.m_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Options that are not already AppRequestOptions are passed through a new AppRequestOptions
    // first, so super.s always receives that type.
    @Override
    public void s(l1.f_2 options) {
        if (options instanceof AppRequestOptions) {
            super.s(options);
        } else {
            super.s(new AppRequestOptions().a(options));
        }
    }

    // Every builder made here is an AppRequestBuilder. The casts below throw ClassCastException if
    // the superclass returns another type.
    @Override
    public com.bumptech.glide.RequestBuilder l(Class resourceClass) {
        return new AppRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public com.bumptech.glide.RequestBuilder m() {
        return (AppRequestBuilder) super.m();
    }

    @Override
    public com.bumptech.glide.RequestBuilder n() {
        return (AppRequestBuilder) super.n();
    }

    @Override
    public com.bumptech.glide.RequestBuilder p(String string) {
        return (AppRequestBuilder) super.p(string);
    }
}
