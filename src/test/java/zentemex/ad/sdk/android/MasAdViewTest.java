/*
 * Runs the settings screen's ad banner against an AdServer that serves ads from an inventory
 * folder and acts as the proxy, then checks what the banner shows, opens and requests. open builds
 * the server and the screen and attaches a listener that records each callback in heard. until
 * polls a condition while running the main looper, where the banner posts its results. Request
 * threads run on real time while refreshes wait on the looper's clock, so tests sleep briefly
 * before moving that clock.
 */
package zentemex.ad.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.co.welsaza.flight.livewallpaper.R;
import jp.co.welsaza.flight.livewallpaper.activity.LWPSetPActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.adserver.AdServer;

/**
 * Native graphics mode gives decoded bitmaps real pixels, so getPixel can check which image an ad
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MasAdViewTest {
    /**
     * Holds the inventories written by inventory, and gives open an empty root when there is no
     * inventory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback names in arrival order: received, refreshed, failed or refresh failed.
     */
    private final List<String> heard = new ArrayList<>();
    private AdServer server;
    private ActivityController<LWPSetPActivity> screen;
    private MasAdView banner;

    @Before
    public void install() {
        // The banner's requests need network permissions.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        // Stores ADVICE_DIALOG as false in the preferences file the wallpaper reads, before any
        // screen is built.
        app.getSharedPreferences("LiveWallpaperPrefs", 0).edit().putBoolean("ADVICE_DIALOG", false).commit();
    }

    @After
    public void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theSettingsScreensBannerShowsAnAdOpensItsLinkAndShowsTheNextAdLater() throws Exception {
        // The first ad in the default inventory is an image ad; once it is shown the banner has
        // one child and the listener has heard one first-ad callback.
        open(new File(System.getProperty("adstub.inventory")));
        until(() -> banner.getChildCount() == 1);
        assertEquals("[received]", heard.toString());
        AdContainer image = MasAdView.getCurrentAdContainer(banner);
        Bitmap shown = ((BitmapDrawable) image.mainImage.getDrawable()).getBitmap();
        assertEquals(0xffff7043, shown.getPixel(10, 10));

        // With no proxy intent set, clicking the image starts an ACTION_VIEW intent for the ad's
        // click URL.
        image.mainImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.com/image-ad", view.getDataString());

        // One draw, then two seconds on the looper's clock, must give an elapsed time of at least
        // 2000 ms.
        image.draw(new Canvas(Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(image.getElapsedTime() >= 2000);

        // A tap, press and release, while a proxy intent is set opens it once.
        AdProxy.intent = new Intent("proxy");
        long now = SystemClock.uptimeMillis();
        image.mainImage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.mainImage.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The intent is cleared before the looper runs, so only intents made during the touch
        // carry the proxy action; the loop drains every started intent and counts only those.
        AdProxy.intent = null;
        shadowOf(Looper.getMainLooper()).idle();
        int proxies = 0;
        for (Intent started; (started = shadowOf(screen.get()).getNextStartedActivity()) != null;) {
            proxies += "proxy".equals(started.getAction()) ? 1 : 0;
        }
        assertEquals(1, proxies);

        // The sleep lets the request thread finish and post its refresh; 60 seconds on the
        // looper's clock then reaches a refresh at the default requestInterval.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        until(() -> MasAdView.getCurrentAdContainer(banner) != image);
        AdContainer icon = MasAdView.getCurrentAdContainer(banner);
        // The icon ad's views have ids 10 for the icon, 11 and 12 for its two texts.
        assertEquals("Fly further", ((TextView) icon.findViewById(11)).getText().toString());
        assertEquals("An example icon ad", ((TextView) icon.findViewById(12)).getText().toString());
        assertEquals(0xff26a69a, ((BitmapDrawable) ((ImageView) icon.findViewById(10)).getDrawable())
                .getBitmap().getPixel(5, 5));
        assertEquals("[received, refreshed]", heard.toString());
        // The old container is removed 700 ms after the swap, so one second later only the new one
        // is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, banner.getChildCount());

        // Once the screen is destroyed the window is hidden and the pending refresh is dropped, so
        // two minutes of looper time must bring no new request.
        screen.pause().stop().destroy();
        int asked = server.requests().size();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        Thread.sleep(300);
        assertEquals(asked, server.requests().size());

        // A request whose banner is gone before it runs ends quietly.
        WeakReference<MasAdView> gone = new WeakReference<>(new MasAdView(app));
        AdRequestThread orphan = new AdRequestThread(gone.get());
        // Up to 20 collections are tried until the weak reference clears; run must then return
        // without throwing.
        for (int i = 0; i < 20 && gone.get() != null; i++) {
            System.gc();
        }
        assertNull(gone.get());
        orphan.run();
    }

    @Test
    public void overlayAdsOpenTheirLinkInAnAdOverlay() throws Exception {
        // Type 3 is an image ad and type 4 an icon ad whose clicks open an AdOverlay; the server
        // gives them in this order.
        File inventory = inventory("{\"type\":\"3\",\"imageurl\":\"http://api.ad.example/images/banner.png\","
                + "\"clickurl\":\"http://www.example.com/overlay\"}",
                "{\"type\":\"4\",\"icon1url\":\"http://api.ad.example/images/icon1.png\",\"icon2url\":"
                + "\"http://api.ad.example/images/icon2.png\",\"text1\":\"a\",\"text2\":\"b\","
                + "\"clickurl\":\"http://www.example.com/icon-overlay\"}");
        open(inventory);
        until(() -> banner.getChildCount() == 1);
        MasAdView.getCurrentAdContainer(banner).mainImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://www.example.com/overlay", overlayUrl());
        // An overlay ad opens its link only in the dialog, never as a started activity.
        assertTrue(shadowOf(screen.get()).getNextStartedActivity() == null);

        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Two callbacks mean the refreshed icon ad has arrived.
        until(() -> heard.size() == 2);
        MasAdView.getCurrentAdContainer(banner).iconContainer.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("http://www.example.com/icon-overlay", overlayUrl());
    }

    @Test
    public void anEmptyOrMisshapenReplyOrNoServerLeavesTheBannerEmpty() throws Exception {
        // Empty text, an unknown type, an image ad without imageurl and an HTML page must each
        // fail; null means no server answers at all.
        String[] replies = { "", "{\"type\":\"5\",\"imageurl\":\"x\",\"clickurl\":\"y\"}",
                "{\"type\":\"1\",\"clickurl\":\"y\"}", "<html>busy</html>", null };
        for (String reply : replies) {
            heard.clear();
            // Each round starts a new screen and server and ends both, so each reply is the first
            // ad of a new banner and reports failed, not refresh failed.
            open(reply == null ? null : inventory(reply));
            until(() -> heard.size() == 1);
            assertEquals("reply " + reply, "[failed]", heard.toString());
            assertEquals(0, banner.getChildCount());
            screen.pause().stop().destroy();
            server.stop();
        }
    }

    @Test
    public void theRequestCarriesTheAppsAdIdSignedWithItsKeyAndTheDevicesFields() throws Exception {
        open(new File(System.getProperty("adstub.inventory")));
        until(() -> heard.size() == 1);
        URI request = new URI(server.requests().get(0));
        // The first 29 characters are the scheme, host and endpoint path.
        assertEquals("https://api.ad.example/webapi", request.toString().substring(0, 29));
        Map<String, String> fields = new HashMap<>();
        for (String pair : request.getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("YOUR_AD_ID", fields.get("aid"));
        // The key is the MD5 hex of the API key followed by the request's time field, so it
        // changes with each request.
        assertEquals(md5("YOUR_API_KEY" + fields.get("time")), fields.get("key"));
        assertEquals(MasAdView.getUserAgent(), fields.get("ua"));
        assertTrue(fields.get("type").startsWith("android_"));
        assertTrue(fields.get("uid").length() > 0 && fields.get("ip").length() > 0);
        assertTrue(fields.get("param").startsWith("&nv01="));
        // time is in Unix seconds and must lie within a minute of the test's clock.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(fields.get("time"))) < 60);
    }

    @Test
    public void aFailureAfterTheFirstAdIsAFailedRefresh() throws Exception {
        open(new File(System.getProperty("adstub.inventory")));
        until(() -> heard.size() == 1);
        // With the server gone the refresh fails; because an ad was already shown it counts as a
        // failed refresh and the old ad stays.
        server.stop();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        until(() -> heard.size() == 2);
        assertEquals("[received, refresh failed]", heard.toString());
        assertEquals(1, banner.getChildCount());
    }

    /** Opens the settings screen with the stand-in serving the inventory; none: it has stopped. */
    private void open(File inventory) throws Exception {
        // With no inventory the empty root is served and the server is stopped straight away, so
        // requests fail to connect.
        server = new AdServer(inventory == null ? folder.getRoot() : inventory,
                new File(System.getProperty("adstub.keystore")), "adstub");
        server.start();
        server.useAsProxy();
        if (inventory == null) {
            server.stop();
        }
        // The banner asks for an ad only once its window becomes visible, so the listener is
        // attached after create but before the screen is made visible.
        screen = Robolectric.buildActivity(LWPSetPActivity.class).create();
        banner = screen.get().findViewById(R.id.adproxy);
        banner.setAdListener(new MasAdProxyListener("test") {
            public void onFailedToReceiveAd(MasAdView view) {
                heard.add("failed");
            }

            public void onFailedToReceiveRefreshedAd(MasAdView view) {
                heard.add("refresh failed");
            }

            public void onReceiveAd(MasAdView view) {
                heard.add("received");
            }

            public void onReceiveRefreshedAd(MasAdView view) {
                heard.add("refreshed");
            }
        });
        // Attaching the screen to a visible window triggers the first request.
        screen.start().postCreate(null).resume().visible();
    }

    /** An inventory whose banner ads for the app's ad id are the given replies, in turn. */
    private File inventory(String... replies) throws Exception {
        File root = folder.newFolder();
        // Replies are written as 0.json, 1.json and so on, under the app's ad id.
        File ads = new File(root, "banner/YOUR_AD_ID");
        ads.mkdirs();
        for (int i = 0; i < replies.length; i++) {
            Files.write(new File(ads, i + ".json").toPath(), replies[i].getBytes("UTF-8"));
        }
        // The default inventory's images are copied so the image URLs in the replies resolve.
        File images = new File(System.getProperty("adstub.inventory"), "images");
        new File(root, "images").mkdirs();
        for (File image : images.listFiles()) {
            Files.copy(image.toPath(), new File(root, "images/" + image.getName()).toPath());
        }
        return root;
    }

    private static String overlayUrl() {
        AdOverlay overlay = (AdOverlay) ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        // AdOverlay sets its WebView as the content view, so the page is the content frame's first
        // child.
        WebView page = (WebView) ((ViewGroup) overlay.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(page).getLastLoadedUrl();
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 tries of 25 ms, about ten seconds; the looper runs on each try because results
        // are posted to the main thread.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
            // Masking with 0xff keeps negative bytes to two lowercase hex digits, so the result
            // matches the key's format.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
