package zentemex.ad.sdk.android;

import java.lang.ref.WeakReference;

class AdContainer$loading
    implements Runnable
{

    public AdContainer$loading(AdContainer adcontainer)
    {
        android.util.Log.d("AdContainer", "Loading Construct");
        containerRef = new WeakReference(adcontainer);
    }

    @Override
    public final void run()
    {
        android.util.Log.d("AdContainer", "Running Progress");
        try
        {
            AdContainer adcontainer = (AdContainer)containerRef.get();
            if(adcontainer != null)
                adcontainer.addView(adcontainer.indeterminateBar);
            return;
        }
        catch(Exception exception)
        {
            android.util.Log.e("AdContainer", (new StringBuilder("exception caught in AdContainer post run(), ")).append(exception.getMessage()).toString());
        }
    }

    private WeakReference containerRef;
}
