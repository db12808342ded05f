package com.rendara.listeners;

import java.io.File;
import java.util.List;

/**
 * Listener of the account and service events; each event does nothing unless overridden.
 */
public abstract class OnSimpleActListener {
    /** Login finished: ok, and the service's message. */
    public void onAct(boolean ok, String msg) {
    }

    /** An update APK was downloaded, with its description. */
    public void onUpdate(File file, String tips) {
    }

    /** A notice to show for delay ms. */
    public void onInfo(String tips, long delay) {
    }

    /** The start image urls. */
    public void onImg(List<String> urlList) {
    }

    /** A recharge card was accepted or refused. */
    public void onPay(boolean ok, String msg) {
    }

    /** A new request token arrived. */
    public void onToken() {
    }
}
