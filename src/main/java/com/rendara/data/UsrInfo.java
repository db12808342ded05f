package com.rendara.data;

/**
 * The account of this device: its id and password and what the last login said of it.
 */
public class UsrInfo {
    private static final UsrInfo instance = new UsrInfo();

    private volatile String usrID = "";
    private volatile String usrPS = "";
    private volatile boolean infoOK;
    private volatile boolean needPS;
    private volatile boolean needPay;

    public static UsrInfo Ins() {
        return instance;
    }

    public String getUsrID() {
        return usrID;
    }

    public void setUsrID(String usrID) {
        this.usrID = usrID;
    }

    public String getUsrPS() {
        return usrPS;
    }

    public void setUsrPS(String usrPS) {
        this.usrPS = usrPS;
    }

    /** True after a login that the service accepted for playing. */
    public boolean isInfoOK() {
        return infoOK;
    }

    public void setInfoOK(boolean infoOK) {
        this.infoOK = infoOK;
    }

    /** The service refused the id or password. */
    public boolean isNeedPS() {
        return needPS;
    }

    public void setNeedPS(boolean needPS) {
        this.needPS = needPS;
    }

    /** The account must be recharged first. */
    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }
}
