package app.dialog;

/**
 * Every override returns the superclass result cast to AppRequestOptions, so chained calls keep
 * this type. A result of any other type would throw ClassCastException.
 */
@SuppressWarnings("all")
public final class AppRequestOptions extends l1.f_2 {
    @Override
    public l1.a_2 b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public l1.a_2 c_5() {
        return (AppRequestOptions) super.c_5();
    }

    /**
     * clone goes through c_5, so both give the same result.
     */
    @Override
    public final Object clone() {
        return (AppRequestOptions) super.c_5();
    }

    @Override
    public l1.a_2 d(Class resourceClass) {
        return (AppRequestOptions) super.d(resourceClass);
    }

    @Override
    public l1.a_2 e(w0.l_2 strategy) {
        return (AppRequestOptions) super.e(strategy);
    }

    @Override
    public l1.a_2 f(d1.k_2 downsampleStrategy) {
        return (AppRequestOptions) super.f(downsampleStrategy);
    }

    @Override
    public l1.a_2 g(int i) {
        return (AppRequestOptions) super.g(i);
    }

    /**
     * Sets y directly and returns this without calling super.
     */
    @Override
    public l1.a_2 i() {
        y = true;
        return this;
    }

    @Override
    public l1.a_2 j() {
        return (AppRequestOptions) super.j();
    }

    @Override
    public l1.a_2 k() {
        return (AppRequestOptions) super.k();
    }

    @Override
    public l1.a_2 l() {
        return (AppRequestOptions) super.l();
    }

    @Override
    public l1.a_2 o(int width, int height) {
        return (AppRequestOptions) super.o(width, height);
    }

    @Override
    public l1.a_2 p() {
        return (AppRequestOptions) super.p();
    }

    @Override
    public l1.a_2 q() {
        return (AppRequestOptions) super.q();
    }

    @Override
    public AppRequestOptions a(l1.a_2<?> options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public l1.a_2 s(u0.f_2 option, Object value) {
        return (AppRequestOptions) super.s(option, value);
    }

    @Override
    public l1.a_2 t(o1.b_2 key) {
        return (AppRequestOptions) super.t(key);
    }

    @Override
    public l1.a_2 u() {
        return (AppRequestOptions) super.u();
    }

    @Override
    public l1.a_2 x() {
        return (AppRequestOptions) super.x();
    }
}
