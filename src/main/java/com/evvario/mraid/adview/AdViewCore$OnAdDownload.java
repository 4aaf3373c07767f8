/*
 * Callbacks an AdViewCore reports while fetching an ad: start, finish, failure with a message, and
 * no ad returned.
 */
package com.evvario.mraid.adview;

public interface AdViewCore$OnAdDownload {
    public abstract void begin(AdViewCore view);

    public abstract void end(AdViewCore view);

    public abstract void error(AdViewCore view, String message);

    public abstract void noad(AdViewCore view);
}
