/*
 * Runnable that calls swapProgressBar on an AdContainer held weakly. It does nothing if the
 * container has been collected, and it discards any exception.
 */
package zentemex.ad.sdk.android;

import java.lang.ref.WeakReference;

class ProgressSwapper
    implements Runnable
{

    public ProgressSwapper(AdContainer adcontainer)
    {
        containerRef = new WeakReference<AdContainer>(adcontainer);
    }

    @Override
    public final void run()
    {
        android.util.Log.d("AdContainer", "Adcontainer.c");
        try
        {
            AdContainer adcontainer = containerRef.get();
            if(adcontainer != null)
                adcontainer.swapProgressBar();
            return;
        }
        catch(Exception exception) { }
    }

    private WeakReference<AdContainer> containerRef;
}
