/*
 * Passes AdProxy results back to a MasAdView that it holds weakly. A successful response shows the
 * ad unless it is the proxy already in the current container; refresh reports a failed request.
 */
package zentemex.ad.sdk.android;

import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;

public class AdResponseListener
{

    public AdResponseListener(MasAdView masadview)
    {
        viewRef = new WeakReference<MasAdView>(masadview);
    }

    /**
     * Despite its name, this only reports a failed request; AdProxy calls it when an asset fails
     * to load.
     */
    public void refresh()
    {
        MasAdView masadview = viewRef.get();
        if(masadview != null)
        {
            MasAdView.notifyRequestFailed(masadview);
        }
    }

    /**
     * Locking on the view means responses arriving together are handled one at a time. AdProxy
     * does not override equals, so the duplicate test compares identity.
     */
    final void onAdResponse(AdProxy adproxy)
    {
        MasAdView masadview = viewRef.get();
        if(masadview != null)
            synchronized(masadview)
            {
                try
                {
                    if(MasAdView.getCurrentAdContainer(masadview) != null && adproxy.equals(MasAdView.getCurrentAdContainer(masadview).getAdProxyInstance()))
                    {
                        android.util.Log.d("AdProxy", "Same AD SKIP");
                    } else
                    {
                        // Logs the time since the request started, measured with uptimeMillis.
                        android.util.Log.i("AdProxy", "Ad Response (" + (SystemClock.uptimeMillis() - MasAdView.getRequestStartTime(masadview)) + " ms)");
                        masadview.showAd(adproxy, adproxy.getAdContainer());
                    }
                }
                catch(Exception exception)
                {
                    Log.e("AdProxy", "Handler Illeguler in AdProxy.a(AdProxy adproxy) " + exception.getMessage());
                }
            }
    }

    private WeakReference<MasAdView> viewRef;
}
