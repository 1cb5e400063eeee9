/*
 * Builds an ad from a JSON ad description and puts it into an AdContainer. create parses the JSON
 * and chooses an image or icon layout from the type field. createInnerView then fills the
 * container, and a posted Viewadd runnable refreshes the container's layout and passes the proxy
 * to its AdResponseListener. The parsed ad fields are static, so every instance sees the values
 * from the latest create call. Connector callbacks either rebuild the view from a loaded asset or
 * ask the listener to refresh.
 */
package zentemex.ad.sdk.android;

import android.content.Intent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdProxy
    implements android.view.View.OnClickListener, AdProxyConnectorListener
{

    /**
     * The -1 values for index, scale and density mean "unset"; toPixels skips scaling while
     * density is not positive.
     */
    protected AdProxy()
    {
        responseListener = null;
        index = -1;
        containerHeight = 48;
        assets = new Hashtable();
        scale = -1D;
        density = -1D;
    }

    /**
     * Returns null when the JSON has neither 3 nor 6 keys, or when type is not "1" to "4".
     * Malformed JSON or a missing key throws JSONException to the caller.
     */
    public static AdProxy create(AdResponseListener listener, String json, String tokens[], int primaryTextColor, int secondaryTextColor, int backgroundColor, AdContainer container)
        throws JSONException
    {
        boolean valid = false;
        AdProxy adproxy = new AdProxy();
        adproxy.responseListener = listener;
        adproxy.mAdcontainer = container;
        JSONObject jsonobject = new JSONObject(json);
        // Only the key count is checked here, so a type "2" object with 3 keys passes this test
        // and then throws JSONException at getString("icon1url").
        if(jsonobject.length() == 6 || jsonobject.length() == 3)
        {
            adType = jsonobject.getString("type");
            adproxy.density = AdContainer.getDensity();
            // Clearing the shared static fields stops an earlier ad of another type from leaving
            // stale values for this layout.
            clickUrl = null;
            title = null;
            subtitle = null;
            imageUrl = null;
            icon1Url = null;
            icon2Url = null;
            if(adType.equals("1") || adType.equals("3"))
            {
                imageUrl = jsonobject.getString("imageurl");
                clickUrl = jsonobject.getString("clickurl");
                // The container is filled before create returns; the listener is only called
                // later, when the handler runs the posted Viewadd.
                adproxy.constructView();
                valid = true;
            } else
            if(adType.equals("2") || adType.equals("4"))
            {
                icon1Url = jsonobject.getString("icon1url");
                icon2Url = jsonobject.getString("icon2url");
                title = jsonobject.getString("text1");
                subtitle = jsonobject.getString("text2");
                clickUrl = jsonobject.getString("clickurl");
                adproxy.constructView();
                valid = true;
            } else
            {
                android.util.Log.w("AdProxy", "\u4E0D\u6B63\u306AAD\u3092\u6240\u5F97\u3057\u307E\u3057\u305F\u3002");
                valid = false;
            }
        } else
        {
            android.util.Log.w("AdProxy", "\u4E0D\u6B63\u306AAD\u3092\u6240\u5F97\u3057\u307E\u3057\u305F\u3002");
            valid = false;
        }
        if(valid)
            return adproxy;
        else
            return null;
    }

    static void notifyListener(AdProxy adproxy)
    {
        if(adproxy.responseListener != null)
            adproxy.responseListener.onAdResponse(adproxy);
    }

    /**
     * Order matters: the Viewadd is built first, createInnerView fills the container on the
     * calling thread, and the post schedules the relayout and listener call on the handler's
     * thread. Any exception, such as from the post, is logged and the listener is never notified.
     * The assets table is set to null after each build.
     */
    private void constructView()
    {
        try
        {
            Viewadd viewadd = new Viewadd(mAdcontainer, this);
            createInnerView();
            MasAdView.handler.post(viewadd);
            if(assets != null)
            {
                assets.clear();
                assets = null;
            }
            return;
        }
        catch(Exception exception)
        {
            android.util.Log.e("AdProxy", "Handler Illeguler in AdProxy.constructView ");
        }
    }

    /**
     * Maps type "1" to an image with link mode "nomal", "2" to icons with "nomal", "3" to an image
     * with "overlay", and "4" to icons with "overlay". Returns true on every path, including after
     * an exception.
     */
    private boolean createInnerView()
    {
        try
        {
            if(adType.equals("1"))
            {
                mAdcontainer.setImageView(imageUrl);
                mAdcontainer.setImageLink(clickUrl, "nomal");
                return true;
            }
            if(adType.equals("2"))
            {
                mAdcontainer.setIconView(title, subtitle, icon1Url, icon2Url);
                mAdcontainer.setIconLink(clickUrl, "nomal");
                return true;
            }
            if(adType.equals("3"))
            {
                mAdcontainer.setImageView(imageUrl);
                mAdcontainer.setImageLink(clickUrl, "overlay");
                return true;
            }
            if(adType.equals("4"))
            {
                mAdcontainer.setIconView(title, subtitle, icon1Url, icon2Url);
                mAdcontainer.setIconLink(clickUrl, "overlay");
                return true;
            } else
            {
                return true;
            }
        }
        catch(Exception exception)
        {
            android.util.Log.e("AdProxy", "Handler Illeguler in AdProxy.createInnerView " + exception.getMessage());
        }
        return true;
    }

    /**
     * Drops any collected assets and calls the listener's refresh, which AdResponseListener turns
     * into a failed-request notice on the MasAdView.
     */
    private void onLoadFailed()
    {
        if(assets != null)
        {
            assets.clear();
            assets = null;
        }
        if(responseListener != null)
            responseListener.refresh();
    }

    final double getScale()
    {
        return scale;
    }

    /**
     * Multiplies by density and truncates toward zero; for example, 48 dp at density 1.5 gives 72.
     * A density of zero or less returns dp unchanged.
     */
    final int toPixels(int dp)
    {
        double d = dp;
        if(density > 0.0D)
            d *= density;
        return (int)d;
    }

    /**
     * A non-null body is stored under the connector's name and the view is rebuilt. A null body,
     * such as from a connector that did not read one, takes the failure path instead.
     */
    @Override
    public void onAssetLoaded(AdProxyConnector adproxyconnector)
    {
        String name = adproxyconnector.getName();
        byte buffer[] = adproxyconnector.getBuffer();
        if(buffer != null)
        {
            assets.put(name, buffer);
            constructView();
            return;
        } else
        {
            android.util.Log.d("AdProxy", "Failed reading asset(" + name + ") for ad");
            onLoadFailed();
            return;
        }
    }

    @Override
    public void onAssetFailed(AdProxyConnector adproxyconnector, Exception exception)
    {
        onLoadFailed();
    }

    final boolean isOverlay()
    {
        return false;
    }

    public final int getIndex()
    {
        return index;
    }

    public final AdContainer getAdContainer()
    {
        return mAdcontainer;
    }

    public final int getContainerHeight()
    {
        return containerHeight;
    }

    @Override
    public final void onClick(View view)
    {
        android.util.Log.d("AdProxy", "View Clicked");
    }

    public final void setAdContainer(AdContainer adcontainer)
    {
        mAdcontainer = adcontainer;
    }

    protected AdContainer mAdcontainer;
    /**
     * This and the other static ad fields are shared by all instances, and createInnerView reads
     * whatever the latest create call stored.
     */
    private static String adType;
    /**
     * Maps asset names to downloaded bytes; set to null by constructView and onLoadFailed.
     */
    private Hashtable assets;
    private double density;
    private int index;
    public static Intent intent;
    private static String clickUrl;
    private static String icon1Url;
    private static String icon2Url;
    private static String imageUrl;
    private static String title;
    private static String subtitle;
    private AdResponseListener responseListener;
    private double scale;
    private int containerHeight;
    protected View view;

    static class ViewContainer
    {

        public ViewContainer()
        {
        }
    }

    /**
     * Runs on the thread of MasAdView.handler. It holds the container strongly and the proxy
     * weakly, so a proxy that has been collected is simply not reported.
     */
    static class Viewadd
        implements Runnable
    {

        @Override
        public final void run()
        {
            try
            {
                if(container != null)
                {
                    // Resetting padding, then invalidating and requesting layout, redraws the
                    // container after createInnerView has changed its content.
                    container.setPadding(0, 0, 0, 0);
                    container.invalidate();
                    container.requestLayout();
                } else
                {
                    android.util.Log.e("AdProxy", "\u30B3\u30F3\u30C6\u30CA\u30C7\u30FC\u30BF\u304C\u3042\u308A\u307E\u305B\u3093");
                }
                // The listener is notified even when the container was null.
                AdProxy adproxy = proxyRef.get();
                if(adproxy != null)
                    AdProxy.notifyListener(adproxy);
                return;
            }
            catch(Exception exception)
            {
                android.util.Log.e("AdProxy", "exception caught in AdProxy Viewadd, " + exception.getMessage());
            }
        }

        private AdContainer container;
        private WeakReference<AdProxy> proxyRef;

        public Viewadd(AdContainer adcontainer, AdProxy adproxy)
        {
            container = adcontainer;
            proxyRef = new WeakReference<AdProxy>(adproxy);
        }
    }
}
