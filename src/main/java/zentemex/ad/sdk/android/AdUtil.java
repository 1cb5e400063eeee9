/*
 * Routes ad-load results from a MasAdView to its listener. The view's isRefreshed flag picks the
 * refreshed or the first-load callback, and a null view or null listener makes either method do
 * nothing.
 */
package zentemex.ad.sdk.android;

public class AdUtil {
    
    public static void onFailedToReceiveAd(MasAdView view) {
        if (view != null) {
            // The cast assumes the view's listener is a MasAdProxyListener; any other type throws
            // ClassCastException.
            MasAdProxyListener proxy = (MasAdProxyListener)view.getAdListener();
            if (proxy != null) {
                if (view.isRefreshed) {
                    proxy.onFailedToReceiveRefreshedAd(view);
                } else {
                    proxy.onFailedToReceiveAd(view);
                }
            }
        }
    }

    public static void onReceiveAd(MasAdView view) {
        if (view != null) {
            MasAdProxyListener proxy = (MasAdProxyListener)view.getAdListener();
            if (proxy != null) {
                if (view.isRefreshed) {
                    proxy.onReceiveRefreshedAd(view);
                } else {
                    proxy.onReceiveAd(view);
                }
            }
        }
    }
    
}
