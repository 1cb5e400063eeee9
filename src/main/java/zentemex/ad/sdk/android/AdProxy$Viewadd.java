package zentemex.ad.sdk.android;

import java.lang.ref.WeakReference;

class AdProxy$Viewadd
    implements Runnable
{

    @Override
    public final void run()
    {
        try
        {
            if(container != null)
            {
                container.setPadding(0, 0, 0, 0);
                container.invalidate();
                container.requestLayout();
            } else
            {
                android.util.Log.e("AdProxy", "\u30B3\u30F3\u30C6\u30CA\u30C7\u30FC\u30BF\u304C\u3042\u308A\u307E\u305B\u3093");
            }
            AdProxy adproxy = (AdProxy)proxyRef.get();
            if(adproxy != null)
                AdProxy.notifyListener(adproxy);
            return;
        }
        catch(Exception exception)
        {
            android.util.Log.e("AdProxy", (new StringBuilder("exception caught in AdProxy Viewadd, ")).append(exception.getMessage()).toString());
        }
    }

    private AdContainer container;
    private WeakReference proxyRef;

    public AdProxy$Viewadd(AdContainer adcontainer, AdProxy adproxy)
    {
        container = adcontainer;
        proxyRef = new WeakReference(adproxy);
    }
}
