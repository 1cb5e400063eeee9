package zentemex.ad.sdk.android;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class AdRequestThread extends Thread
{

    public AdRequestThread(MasAdView masadview)
    {
        viewRef = new WeakReference(masadview);
    }

    @Override
    public void run()
    {
        Log.d("AdRequestThread", "Starting AdRequestThread");
        MasAdView masadview = (MasAdView)viewRef.get();
        if(masadview == null)
            return;
        Context context = masadview.getContext();
        try
        {
            AdContainer adcontainer = new AdContainer(null, context, masadview);
            int i = (int)((float)masadview.getMeasuredWidth() / AdContainer.getDensity());
            if(masadview.getMeasuredWidth() > 0 && (float)i <= 310F)
            {
                android.util.Log.w("MasAdView", "\u8868\u793A\u9818\u57DF\u306E\u6A2A\u5E45\u304C\u72ED\u3059\u304E\u307E\u3059\u3002");
            } else
            {
                AdResponseListener s = MasAdView.getRequestKey(masadview);
                int j = masadview.getPrimaryTextColor();
                int k = masadview.getSecondaryTextColor();
                int l = masadview.getBackgroundColor();
                if(AdRequestor.requestAd(s, context, j, k, l, adcontainer, i) == null)
                {
                    MasAdView.notifyRequestFailed(masadview);
                }
            }
            MasAdView.finishRequest(masadview);
            MasAdView.scheduleRefresh(masadview);
            return;
        }
        catch(OutOfMemoryError outofmemoryerror)
        {
            android.util.Log.e("AdRequestThread", (new StringBuilder("OutOfMemoryError caught in AdRequestThread.run ")).append(outofmemoryerror.getMessage()).toString());
            MasAdView.notifyRequestFailed(masadview);
            return;
        }
        catch(JSONException jsonexception)
        {
            android.util.Log.e("AdRequestThread", (new StringBuilder("JSONException caught in AdRequestThread.run ")).append(jsonexception.getMessage()).toString());
            MasAdView.notifyRequestFailed(masadview);
            return;
        }
        catch(Exception exception)
        {
            android.util.Log.e("AdRequestThread", (new StringBuilder("Unhandled exception caught in AdRequestThread.run ")).append(exception.getMessage()).toString());
        }
        MasAdView.notifyRequestFailed(masadview);
    }

    private WeakReference viewRef;
}
