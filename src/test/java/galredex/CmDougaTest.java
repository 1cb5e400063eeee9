/*
 * Robolectric tests that drive cmDougaActivity and cmDougaBanner against a stub AdServer that
 * serves an inventory folder and acts as the network proxy. setUp blocks network use on the test's
 * main thread, starts the server, records every MediaPlayer Robolectric creates and registers each
 * expected movie as 3000 ms long with a 100 ms preparation. The tests start activities from the
 * Caller activity, build them from the intents it records, then advance the main looper or poll
 * with until() while ad and image fetches run on other threads. serve() replaces the shared server
 * field, so tearDown stops whichever server a test started last.
 */
package galredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.welsaza.flight.livewallpaper.activity.cmDougaActivity;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.adserver.AdServer;
import stubs.device.DeviceSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CmDougaTest {
    private static final String MOVIE = "http://ad.adserver.example/movies/flight.mp4";
    /**
     * The result codes that the thumbnail and movie activities are expected to set when closed or
     * when a tap asks for playback.
     */
    private static final int RESULT_CLOSE = Activity.RESULT_FIRST_USER;
    private static final int RESULT_PLAY = Activity.RESULT_FIRST_USER + 1;
    /**
     * Id given both to the banner view in bannerOf and to load(), which must find the banner by
     * it.
     */
    private static final int BANNER_ID = 0x100;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<MediaPlayer> players = new ArrayList<>();
    private final ProxySelector network = ProxySelector.getDefault();
    private AdServer server;
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        // The original selector is kept in network so tearDown can put it back.
        ProxySelector.setDefault(refusingTheMainThread(network));
        serve(new File(System.getProperty("adstub.inventory")));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Each data source needs media info, or the shadow player cannot play it; the three
        // strings are the exact sources the activity is expected to pass, with its suffix already
        // added.
        for (String movie : new String[] { MOVIE + "?ua=robolectric", MOVIE + "?id=popup&ua=robolectric",
                "http://promo-server.example/movies/flight.mp4?ua=robolectric" }) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie), new ShadowMediaPlayer.MediaInfo(3000, 100));
        }
        caller = Robolectric.setupActivity(Caller.class);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        ProxySelector.setDefault(network);
    }

    @Test
    public void aMovieAdPlaysLandscapeFullScreenAndEndsWithTheMovie() throws Exception {
        // start() launches the activity for a result, using the ad type as the request code.
        cmDougaActivity.start(caller, "MOVIE_AD", cmDouga.TYPE_MOVIE);
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(cmDouga.TYPE_MOVIE, asked.requestCode);
        ActivityController<cmDougaActivity> shown = Robolectric.buildActivity(cmDougaActivity.class, asked.intent).setup();
        cmDougaActivity movie = shown.get();
        // The ad lookup is the first request the server sees.
        assertEquals("http://ad.adserver.example/ad.php?ad_f=MOVIE_AD&f=1&pv=0", server.requests().get(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, movie.getRequestedOrientation());
        assertTrue((movie.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("Example movie ad", movie.getTitle().toString());

        // The most recent player belongs to this activity, since creation is recorded in order.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(MOVIE + "?ua=robolectric"), shadowOf(player).getDataSource());
        // One second of looper time covers the 100 ms preparation, so playback has begun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(player.isPlaying());
        assertFalse(movie.isFinishing());

        // The app goes to the background and back: the surface is destroyed and made again.
        SurfaceView view = (SurfaceView) ((ViewGroup) ((ViewGroup) movie.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        SurfaceHolder holder = view.getHolder();
        // The callbacks are copied so the loop is not disturbed if a callback adds or removes one;
        // destroying then creating each one mimics leaving the app and returning.
        for (SurfaceHolder.Callback callback : new ArrayList<>(((DeviceSurfaceView.Holder) holder).getCallbacks())) {
            callback.surfaceDestroyed(holder);
            callback.surfaceCreated(holder);
        }
        // Losing the surface pauses the player at once, and it resumes only after the looper runs
        // again.
        assertFalse(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(player.isPlaying());
        // The 3500 ms idled since the surface came back exceed the 3000 ms movie, so completion
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(movie.isFinishing());

        shown.destroy();
        // Destroying the activity releases its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNotRedrawn(view);
    }

    @Test
    public void startOnceStartsOnlyOncePerTask() {
        // The second startOnce in the same task (Caller reports task 1) starts nothing, while a
        // plain start always starts again.
        cmDougaActivity.startOnce(caller, "MOVIE_AD", cmDouga.TYPE_MOVIE);
        cmDougaActivity.startOnce(caller, "MOVIE_AD", cmDouga.TYPE_MOVIE);
        assertEquals(cmDouga.TYPE_MOVIE, shadowOf(caller).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(caller).getNextStartedActivityForResult());
        cmDougaActivity.start(caller, "MOVIE_AD", cmDouga.TYPE_MOVIE);
        assertEquals(cmDouga.TYPE_MOVIE, shadowOf(caller).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aPopupShowsTheThumbnailForTheScreenAndATapPlaysTheMovie() throws Exception {
        cmDougaActivity.start(caller, "POPUP_AD", cmDouga.TYPE_POPUP);
        cmDougaActivity popup = Robolectric.buildActivity(cmDougaActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        // The popup activity does not show the ad itself; it starts a second activity for a
        // result.
        ShadowActivity.IntentForResult asked = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(4, asked.requestCode);
        ActivityController<cmDougaActivity> thumbnailShown = Robolectric.buildActivity(cmDougaActivity.class, asked.intent)
                .setup();
        cmDougaActivity thumbnail = thumbnailShown.get();
        // Images load off the main thread, so the test polls instead of idling the looper once.
        until(() -> server.requests().contains("http://ad.adserver.example/images/thumb_port.png"));
        assertTrue(server.requests().contains("http://ad.adserver.example/ad.php?ad_f=POPUP_AD&f=1&pv=1"));
        View shown = ((ViewGroup) thumbnail.findViewById(android.R.id.content)).getChildAt(0);
        until(() -> pixel(shown) == 0xff5c6bc0);

        shown.performClick();
        assertTrue(thumbnail.isFinishing());
        assertEquals(RESULT_PLAY, shadowOf(thumbnail).getResultCode());
        thumbnailShown.destroy();
        assertNotRedrawn(shown);
        // Delivering RESULT_PLAY back to the popup makes it start the movie and finish.
        shadowOf(popup).receiveResult(asked.intent, RESULT_PLAY, null);
        assertEquals(cmDouga.TYPE_MOVIE, shadowOf(popup).getNextStartedActivityForResult().requestCode);
        assertTrue(popup.isFinishing());

        // In landscape the same thumbnail intent fetches the landscape image instead of the
        // portrait one.
        RuntimeEnvironment.setQualifiers("+land");
        Robolectric.buildActivity(cmDougaActivity.class, asked.intent).setup();
        until(() -> server.requests().contains("http://ad.adserver.example/images/thumb_land.png"));
    }

    @Test
    public void aLinkPopupOpensItsLinkAndCloses() throws Exception {
        cmDougaActivity.start(caller, "LINK_AD", cmDouga.TYPE_POPUP);
        cmDougaActivity popup = Robolectric.buildActivity(cmDougaActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        cmDougaActivity thumbnail = Robolectric.buildActivity(cmDougaActivity.class,
                shadowOf(popup).getNextStartedActivityForResult().intent).setup().get();
        View shown = ((ViewGroup) thumbnail.findViewById(android.R.id.content)).getChildAt(0);
        until(() -> pixel(shown) == 0xff5c6bc0);
        shown.performClick();
        // A link ad opens its link with ACTION_VIEW and closes with RESULT_CLOSE rather than
        // RESULT_PLAY.
        Intent link = shadowOf(thumbnail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.example.com/link-ad", link.getDataString());
        assertEquals(RESULT_CLOSE, shadowOf(thumbnail).getResultCode());
        assertTrue(thumbnail.isFinishing());
    }

    @Test
    public void aBannerShowsItsImageAndATapPlaysItsMovie() throws Exception {
        cmDougaBanner banner = bannerOf(caller);
        cmDougaActivity.load(caller, "BANNER_AD", BANNER_ID);
        // load() finds the banner in the caller's layout by BANNER_ID and draws the fetched image
        // into it.
        until(() -> pixel(banner) == 0xffffca28);
        assertTrue(server.requests().contains("http://promo-server.example/ad.php?ad_f=BANNER_AD&f=1&pv=1"));

        banner.performClick();
        Intent play = shadowOf(caller).getNextStartedActivity();
        assertEquals(cmDougaActivity.class.getName(), play.getComponent().getClassName());
        // The banner starts the movie activity directly, not for a result, passing the movie
        // address in the src extra.
        assertEquals(8, play.getIntExtra("type", 0));
        assertEquals("http://promo-server.example/movies/flight.mp4", play.getStringExtra("src"));
        cmDougaActivity movie = Robolectric.buildActivity(cmDougaActivity.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(players.get(players.size() - 1).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(movie.isFinishing());

        // Replacing the content detaches the banner, after which it must not keep redrawing.
        caller.setContentView(new View(caller));
        assertNotRedrawn(banner);
    }

    @Test
    public void aLinkBannerOpensItsLinkAndAFailedBannerTriesAgainOnATap() throws Exception {
        File inventory = folder.newFolder();
        new File(inventory, "douga").mkdirs();
        Files.write(new File(inventory, "douga/LINK.txt").toPath(),
                "type=AS01\nimage_url=http://promo-server.example/images/douga_banner.png\nlink_url=http://www.example.com/b\n"
                        .getBytes("UTF-8"));
        // Files.copy on a directory makes only an empty directory, so the image it needs is copied
        // on its own next.
        Files.copy(new File(System.getProperty("adstub.inventory"), "images").toPath(),
                new File(inventory, "images").toPath());
        Files.copy(new File(System.getProperty("adstub.inventory"), "images/douga_banner.png").toPath(),
                new File(inventory, "images/douga_banner.png").toPath());
        // With the server stopped the load below fails; the one-second sleep gives the background
        // attempt real time to fail and idle delivers the result on the main thread.
        server.stop();
        cmDougaBanner banner = bannerOf(caller);
        cmDougaActivity.load(caller, "LINK", BANNER_ID);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        serve(inventory);
        // A tap on a banner whose load failed loads it again, now from the new server, and the
        // second tap opens the link.
        banner.performClick();
        until(() -> pixel(banner) == 0xffffca28);
        banner.performClick();
        Intent link = shadowOf(caller).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.example.com/b", link.getDataString());
    }

    @Test
    public void anAdOfAnotherTypeOrNoServerFinishesAtOnce() throws Exception {
        // {ad id, type asked}; an activity that finishes in onCreate is not started or shown.
        String[][] calls = { { "LINK_AD", "1" }, { "MOVIE_AD", "4" }, { "UNKNOWN", "1" } };
        // Each pair names an ad whose kind does not match the type asked, or an id the inventory
        // lacks, so create() alone must leave the activity finishing.
        for (String[] call : calls) {
            Intent intent = new Intent(caller, cmDougaActivity.class).putExtra("id", call[0])
                    .putExtra("type", Integer.parseInt(call[1]));
            assertTrue(call[0], Robolectric.buildActivity(cmDougaActivity.class, intent).create().get().isFinishing());
        }
        // Without a server the lookup fails, which finishes the activity as well.
        server.stop();
        cmDougaActivity.start(caller, "MOVIE_AD", cmDouga.TYPE_MOVIE);
        assertTrue(Robolectric.buildActivity(cmDougaActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).create().get().isFinishing());
    }

    @Test
    public void theCloseFlagDecidesWhetherBackAndTheCloseItemFinish() throws Exception {
        cmDougaActivity.start(caller, "MOVIE_AD", cmDouga.TYPE_MOVIE);
        cmDougaActivity closable = Robolectric.buildActivity(cmDougaActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        Menu menu = new RoboMenu(closable);
        closable.onPrepareOptionsMenu(menu);
        // The first menu item is Close, shown because this ad lets the viewer close it.
        assertEquals("Close", menu.getItem(0).getTitle());
        assertTrue(menu.getItem(0).isVisible());
        closable.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(closable.isFinishing());
        assertEquals(RESULT_CLOSE, shadowOf(closable).getResultCode());

        File inventory = folder.newFolder();
        new File(inventory, "douga").mkdirs();
        // close=false in the descriptor hides the Close item and makes back do nothing.
        Files.write(new File(inventory, "douga/STAY.txt").toPath(),
                ("type=AM02\nmovie_url=" + MOVIE + "\nclose=false\n").getBytes("UTF-8"));
        server.stop();
        serve(inventory);
        cmDougaActivity.start(caller, "STAY", cmDouga.TYPE_MOVIE);
        cmDougaActivity held = Robolectric.buildActivity(cmDougaActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        menu = new RoboMenu(held);
        held.onPrepareOptionsMenu(menu);
        assertFalse(menu.getItem(0).isVisible());
        held.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(held.isFinishing());
        // Selecting the Close item directly still finishes the activity.
        held.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        assertTrue(held.isFinishing());
    }

    @Test
    public void theDeviceModelJoinsTheMoviesQueryOrStartsOne() {
        cmDougaActivity.start(caller, "POPUP_AD", cmDouga.TYPE_MOVIE);
        Robolectric.buildActivity(cmDougaActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent)
                .setup();
        // The suffix joins an existing query with an ampersand; for MOVIE at 623 it starts the
        // query instead.
        assertEquals(DataSource.toDataSource(MOVIE + "?id=popup&ua=robolectric"),
                shadowOf(players.get(players.size() - 1)).getDataSource());
    }

    /** The app's activity that calls the library; its task is task 1, as on a device. */
    public static class Caller extends Activity {
        @Override
        public int getTaskId() {
            return 1;
        }
    }

    /** As the platform does, network access from the main thread is refused. */
    private static ProxySelector refusingTheMainThread(ProxySelector network) {
        // The captured thread is the one that runs setUp, which the tests also use as the main
        // thread.
        Thread main = Thread.currentThread();
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // A lookup from the main thread fails at once, so any main-thread fetch makes its
                // test fail.
                if (Thread.currentThread() == main) {
                    throw new IllegalStateException("network access on the main thread: " + uri);
                }
                return network.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                network.connectFailed(uri, address, e);
            }
        };
    }

    /** Once off the screen, a view is no longer redrawn. */
    private static void assertNotRedrawn(View view) throws InterruptedException {
        // Pending work is run first, so a redraw caused by the detach or finish itself is not
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(view).clearWasInvalidated();
        // Real time lets background threads post any late updates, which the second idle then
        // runs.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(view).wasInvalidated());
    }

    private void serve(File inventory) throws Exception {
        server = new AdServer(inventory, new File(System.getProperty("adstub.keystore")), "adstub");
        server.start();
        server.useAsProxy();
    }

    /** The caller's layout: a cmDougaBanner with the id that load() is given. */
    private static cmDougaBanner bannerOf(Activity activity) {
        cmDougaBanner banner = new cmDougaBanner(activity);
        banner.setId(BANNER_ID);
        activity.setContentView(banner, new ViewGroup.LayoutParams(300, 225));
        shadowOf(Looper.getMainLooper()).idle();
        return banner;
    }

    private static int pixel(View view) {
        // The view must already have a nonzero size; bannerOf gives 300 by 225, so the sample is
        // at (150, 112) after integer division.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms, about ten seconds, pass before the final assertion reports
        // the failure.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Each round runs main-thread work posted by the background threads, such as showing a
            // loaded image.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
