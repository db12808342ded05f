package com.rendara.data;

/**
 * A data request: the parameters the service reads.
 */
public class REGCls {
    private final Params params = new Params();

    public Params getParams() {
        return params;
    }
}
