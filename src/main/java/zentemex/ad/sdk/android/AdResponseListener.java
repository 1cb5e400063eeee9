package zentemex.ad.sdk.android;

import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;

public class AdResponseListener
{

    public AdResponseListener(MasAdView masadview)
    {
        viewRef = new WeakReference(masadview);
    }

    public void refresh()
    {
        MasAdView masadview = (MasAdView)viewRef.get();
        if(masadview != null)
        {
            MasAdView.notifyRequestFailed(masadview);
        }
    }

    final void onAdResponse(AdProxy adproxy)
    {
        MasAdView masadview = (MasAdView)viewRef.get();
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
                        android.util.Log.i("AdProxy", (new StringBuilder("Ad Response (")).append(SystemClock.uptimeMillis() - MasAdView.getRequestStartTime(masadview)).append(" ms)").toString());
                        masadview.getContext();
                        masadview.showAd(adproxy, adproxy.getAdContainer());
                    }
                }
                catch(Exception exception)
                {
                    Log.e("AdProxy", (new StringBuilder("Handler Illeguler in AdProxy.a(AdProxy adproxy) ")).append(exception.getMessage()).toString());
                }
            }
    }

    private WeakReference viewRef;
}
