package app.dialog;

import android.content.Context;

/**
 * Same pattern as AppRequestOptions for the builder: each override casts the superclass result to
 * AppRequestBuilder. Several map onto a differently named super method: E and F call G, a calls
 * z_3, and c_5 and clone call B_2.
 */
@SuppressWarnings({"all",})
public final class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> {
    // AppRequestManager.l creates one of these for every resource class.
    public AppRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager, Class<TranscodeType> cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    @Override
    public com.bumptech.glide.RequestBuilder B_2() {
        return (AppRequestBuilder<TranscodeType>) super.B_2();
    }

    @Override
    public com.bumptech.glide.RequestBuilder E(String string) {
        return (AppRequestBuilder<TranscodeType>) super.G(string);
    }

    @Override
    public com.bumptech.glide.RequestBuilder F(s0.a_2 model) {
        return (AppRequestBuilder<TranscodeType>) super.G(model);
    }

    @Override
    public l1.a_2 a(l1.a_2 options) {
        return (AppRequestBuilder<TranscodeType>) super.z_3(options);
    }

    @Override
    public l1.a_2 c_5() {
        return (AppRequestBuilder<TranscodeType>) super.B_2();
    }

    @Override
    public final Object clone() {
        return (AppRequestBuilder<TranscodeType>) super.B_2();
    }

    @Override
    public l1.a_2 d(Class resourceClass) {
        return (AppRequestBuilder) super.d(resourceClass);
    }

    @Override
    public l1.a_2 e(w0.l_2 strategy) {
        return (AppRequestBuilder<TranscodeType>) super.e(strategy);
    }

    @Override
    public l1.a_2 f(d1.k_2 downsampleStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.f(downsampleStrategy);
    }

    @Override
    public l1.a_2 g(int i) {
        return (AppRequestBuilder<TranscodeType>) super.g(i);
    }

    @Override
    public l1.a_2 i() {
        // Sets y directly and returns this without calling super.
        y = true;
        return this;
    }

    @Override
    public l1.a_2 j() {
        return (AppRequestBuilder<TranscodeType>) super.j();
    }

    @Override
    public l1.a_2 k() {
        return (AppRequestBuilder<TranscodeType>) super.k();
    }

    @Override
    public l1.a_2 l() {
        return (AppRequestBuilder<TranscodeType>) super.l();
    }

    @Override
    public l1.a_2 o(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.o(width, height);
    }

    @Override
    public l1.a_2 p() {
        return (AppRequestBuilder<TranscodeType>) super.p();
    }

    @Override
    public l1.a_2 q() {
        return (AppRequestBuilder<TranscodeType>) super.q();
    }

    @Override
    public l1.a_2 s(u0.f_2 option, Object value) {
        return (AppRequestBuilder<TranscodeType>) super.s(option, value);
    }

    @Override
    public l1.a_2 t(o1.b_2 key) {
        return (AppRequestBuilder<TranscodeType>) super.t(key);
    }

    @Override
    public l1.a_2 u() {
        return (AppRequestBuilder<TranscodeType>) super.u();
    }

    @Override
    public l1.a_2 x() {
        return (AppRequestBuilder<TranscodeType>) super.x();
    }

    @Override
    public com.bumptech.glide.RequestBuilder y(l1.e_2 listener) {
        return (AppRequestBuilder<TranscodeType>) super.y(listener);
    }

    @Override
    public com.bumptech.glide.RequestBuilder z_3(l1.a_2 options) {
        return (AppRequestBuilder<TranscodeType>) super.z_3(options);
    }
}
