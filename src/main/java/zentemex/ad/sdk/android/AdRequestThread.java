/*
 * Background thread that makes one ad request for a MasAdView, which it holds weakly. It builds an
 * AdContainer and converts the view's measured width to dp. A view that is too narrow is skipped;
 * otherwise AdRequestor.requestAd is called with the view's colors and a new response listener.
 * Afterwards it ends the request and schedules the next refresh, and it reports failures through
 * notifyRequestFailed.
 */
package zentemex.ad.sdk.android;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class AdRequestThread extends Thread
{

    public AdRequestThread(MasAdView masadview)
    {
        viewRef = new WeakReference<MasAdView>(masadview);
    }

    @Override
    public void run()
    {
        Log.d("AdRequestThread", "Starting AdRequestThread");
        MasAdView masadview = viewRef.get();
        // If the view has already been collected, the thread exits without any callback.
        if(masadview == null)
            return;
        Context context = masadview.getContext();
        try
        {
            AdContainer adcontainer = new AdContainer(null, context, masadview);
            // For example, 480 px at density 1.5 gives 320 dp and is requested, while 465 px gives
            // 310 dp and is skipped. A measured width of 0 skips the check and requests with width
            // 0.
            int width = (int)(masadview.getMeasuredWidth() / AdContainer.getDensity());
            if(masadview.getMeasuredWidth() > 0 && width <= 310F)
            {
                android.util.Log.w("MasAdView", "\u8868\u793A\u9818\u57DF\u306E\u6A2A\u5E45\u304C\u72ED\u3059\u304E\u307E\u3059\u3002");
            } else
            {
                AdResponseListener listener = MasAdView.createResponseListener(masadview);
                int primaryTextColor = masadview.getPrimaryTextColor();
                int secondaryTextColor = masadview.getSecondaryTextColor();
                int backgroundColor = masadview.getBackgroundColor();
                // A null result is reported as a failure, but finishRequest and scheduleRefresh
                // below still run.
                if(AdRequestor.requestAd(listener, context, primaryTextColor, secondaryTextColor, backgroundColor, adcontainer, width) == null)
                {
                    MasAdView.notifyRequestFailed(masadview);
                }
            }
            // Reached for both the narrow case and the requested case, so refreshing continues
            // even when no request was sent.
            MasAdView.finishRequest(masadview);
            MasAdView.scheduleRefresh(masadview);
            return;
        }
        catch(OutOfMemoryError outofmemoryerror)
        {
            android.util.Log.e("AdRequestThread", "OutOfMemoryError caught in AdRequestThread.run " + outofmemoryerror.getMessage());
            MasAdView.notifyRequestFailed(masadview);
            return;
        }
        catch(JSONException jsonexception)
        {
            android.util.Log.e("AdRequestThread", "JSONException caught in AdRequestThread.run " + jsonexception.getMessage());
            MasAdView.notifyRequestFailed(masadview);
            return;
        }
        catch(Exception exception)
        {
            android.util.Log.e("AdRequestThread", "Unhandled exception caught in AdRequestThread.run " + exception.getMessage());
        }
        MasAdView.notifyRequestFailed(masadview);
    }

    private WeakReference<MasAdView> viewRef;
}
