/*
 * Ad banner view. It takes its settings from the layout's attributes, or the defaults when it is
 * made in code. Whenever its window is shown it asks for an ad on an AdRequestThread, one request
 * at a time, and after each request it asks again requestInterval seconds later until the window
 * is hidden or the view is detached. Each ad's AdContainer takes the place of the one shown
 * before, animated as refreshAnimation says. AdUtil tells the listener of each ad received or
 * failed, on the main thread.
 */
package zentemex.ad.sdk.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import jp.co.welsaza.flight.livewallpaper.R;

public class MasAdView extends RelativeLayout {
    /** backgroundColor values: light text on black, or dark text on white. */
    public static final int BACKGROUND_BLACK = 1;
    public static final int BACKGROUND_WHITE = 2;
    /** refreshAnimation values. */
    public static final int ANIMATION_NONE = 0;
    public static final int ANIMATION_FADE = 1;
    public static final int ANIMATION_SLIDE_UP = 2;
    public static final int ANIMATION_SLIDE_DOWN = 3;
    private static final int ANIMATION_DURATION = 700;

    /** Main-thread handler: AdProxy posts each built ad through it. */
    static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean testMode;

    /** False until the first ad has been shown; picks the first or the refreshed callbacks. */
    boolean isRefreshed;

    private int backgroundColor = BACKGROUND_BLACK;
    /** Seconds from one request to the next; 0 asks once. */
    private int requestInterval = 60;
    private int refreshAnimation = ANIMATION_FADE;
    private AdProxyListener adListener;
    private AdContainer currentAdContainer;
    private AdRequestThread requestThread;
    private long requestStartTime;
    private boolean shown;
    private final Runnable refreshTask = new Runnable() {
        public void run() {
            requestFreshAd();
        }
    };

    public MasAdView(Context context) {
        this(context, null);
    }

    public MasAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.zentemex_ad_sdk_android_MasAdView);
            backgroundColor = a.getInt(
                    R.styleable.zentemex_ad_sdk_android_MasAdView_backgroundColor, backgroundColor);
            requestInterval = a.getInt(
                    R.styleable.zentemex_ad_sdk_android_MasAdView_requestInterval, requestInterval);
            refreshAnimation = a.getInt(
                    R.styleable.zentemex_ad_sdk_android_MasAdView_refreshAnimation, refreshAnimation);
            setVisibility(a.getInt(R.styleable.zentemex_ad_sdk_android_MasAdView_visibility, VISIBLE));
            testMode = a.getBoolean(R.styleable.zentemex_ad_sdk_android_MasAdView_testMode, testMode);
            a.recycle();
        }
        setBackgroundColor(backgroundColor == BACKGROUND_WHITE ? Color.WHITE : Color.BLACK);
    }

    public static boolean getTestMode() {
        return testMode;
    }

    public static String getUserAgent() {
        return AdProxyConnector.user_agent();
    }

    public void setAdListener(MasAdProxyListener listener) {
        adListener = listener;
    }

    public AdProxyListener getAdListener() {
        return adListener;
    }

    /** The mode from the backgroundColor attribute, BACKGROUND_BLACK or BACKGROUND_WHITE. */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getPrimaryTextColor() {
        return backgroundColor == BACKGROUND_WHITE ? Color.BLACK : Color.WHITE;
    }

    public int getSecondaryTextColor() {
        return backgroundColor == BACKGROUND_WHITE ? Color.DKGRAY : Color.LTGRAY;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // A detached view's window counts as gone.
        shown = visibility == VISIBLE;
        if (shown) {
            requestFreshAd();
        } else {
            handler.removeCallbacks(refreshTask);
        }
    }

    private synchronized void requestFreshAd() {
        if (!shown || (requestThread != null && requestThread.isAlive())) {
            return;
        }
        requestStartTime = SystemClock.uptimeMillis();
        requestThread = new AdRequestThread(this);
        requestThread.start();
    }

    /** The listener that AdProxy hands this view's next ad to. */
    static AdResponseListener createResponseListener(MasAdView view) {
        return new AdResponseListener(view);
    }

    static long getRequestStartTime(MasAdView view) {
        return view.requestStartTime;
    }

    static AdContainer getCurrentAdContainer(MasAdView view) {
        return view.currentAdContainer;
    }

    static void finishRequest(MasAdView view) {
        synchronized (view) {
            view.requestThread = null;
        }
    }

    static void scheduleRefresh(MasAdView view) {
        handler.removeCallbacks(view.refreshTask);
        if (view.requestInterval > 0) {
            handler.postDelayed(view.refreshTask, view.requestInterval * 1000L);
        }
    }

    static void notifyRequestFailed(final MasAdView view) {
        handler.post(new Runnable() {
            public void run() {
                AdUtil.onFailedToReceiveAd(view);
            }
        });
    }

    /** Puts the container of a received ad in place of the one shown; called on the main thread. */
    void showAd(AdProxy adproxy, AdContainer container) {
        container.setEventStatus(adproxy);
        final AdContainer old = currentAdContainer;
        currentAdContainer = container;
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (old != null) {
            switch (refreshAnimation) {
            case ANIMATION_FADE:
                old.fadeOut(ANIMATION_DURATION);
                container.fadeIn(ANIMATION_DURATION);
                break;
            case ANIMATION_SLIDE_UP:
                old.slideUpOut(ANIMATION_DURATION);
                container.slideUpIn(ANIMATION_DURATION);
                break;
            case ANIMATION_SLIDE_DOWN:
                old.slideDownOut(ANIMATION_DURATION);
                container.slideDownIn(ANIMATION_DURATION);
                break;
            }
            handler.postDelayed(new Runnable() {
                public void run() {
                    removeView(old);
                }
            }, ANIMATION_DURATION);
        }
        AdUtil.onReceiveAd(this);
        isRefreshed = true;
    }
}
