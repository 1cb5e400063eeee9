/*
 * Runs the whole app once as a JUnit test under Robolectric and prints a report of what it shows.
 * start() prepares the process (an AdServer used as the network proxy, granted permissions,
 * preferences taken from system properties), then calls wallpaper(), settings() and shortcut() in
 * that order, and finally stops the ad server. wallpaper() drives the live wallpaper through
 * WallpaperHost and reads back the recorded EGL and GL calls, turning texture names into readable
 * labels through label() and the SLOTS table. settings() and shortcut() build the two activities
 * and print what their views and result intents hold, and settings() also saves a PNG of the
 * screen.
 */
package jp.co.welsaza.flight.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLContext;

import jp.co.welsaza.flight.livewallpaper.activity.LWPSetPActivity;
import jp.co.welsaza.flight.livewallpaper.activity.SettingActivity;
import jp.co.welsaza.flight.livewallpaper.object.Constants;
import jp.co.welsaza.flight.livewallpaper.object.DriversSheat;
import jp.co.welsaza.flight.livewallpaper.service.WallpaperHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.adserver.AdServer;
import zentemex.ad.sdk.android.MasAdView;

/**
 * The app's start on this machine (the README's start command). Android hosts the app; here
 * Robolectric does, and this launcher does the host's part and no more: it grants the manifest's
 * permissions as an install does, points the network at the ad stand-in (stubs/), stores any
 * settings given as -DVEHICLE=1 and the like as the settings screen would, runs the wallpaper on
 * the stand-in EGL, then opens the settings screens, printing what each shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    /**
     * Preference keys of the five list settings, in the same order as LISTS, so that KEYS[i] is
     * shown with an entry from LISTS[i].
     */
    private static final String[] KEYS = { "VEHICLE", "SPEED", "WEATHER", "TIME_ZONE", "QUANTITY_OF_CLOUD" };
    /**
     * String arrays holding the entries of each list setting; a stored value is used as an index
     * into its array, so it must lie within that array's range.
     */
    private static final int[] LISTS = { R.array.vehicle_list_entries, R.array.speed_list_entries,
            R.array.weather_list_entries, R.array.time_list_entries, R.array.cloud_list_entries };
    /** Texture slots of MainLWPService's table whose bitmap does not hang on the settings. */
    private static final String[] SLOTS = { "background", "cloud1", "cloud2", "cloud3", "cloud4", "star1",
            "star2", "star3", "star4", "star5", "star6", "star_twinkle", "thunder1", "thunder2", null, null,
            null, null, null, "skybackground1", "skybackground2", "skybackground3", "drop1", "drop2", "drop3",
            "drop4", "drop5", "continent", "continent2", "continent_night", "continent_night2", "flash",
            "back_moya", "continent3", "continent4", "continent_night3", "continent_night4" };

    /**
     * Robolectric creates a fresh application for the test, so these preferences and resources
     * start from the app's defaults.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Test
    public void start() throws Exception {
        // Both paths come from system properties; if either property is unset, new File(null)
        // throws a NullPointerException before anything starts.
        AdServer ads = new AdServer(new File(System.getProperty("adstub.inventory")),
                new File(System.getProperty("adstub.keystore")), "adstub");
        ads.start();
        // Routes the app's network traffic through the local ad server, so the banner in
        // settings() can get an ad without going outside the machine.
        ads.useAsProxy();
        // Robolectric grants no permissions on its own, so the two network permissions are granted
        // here before any view that needs them is created.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        // Mode 0 is Context.MODE_PRIVATE, and this is the same preferences file that the wallpaper
        // and the settings screen read.
        SharedPreferences.Editor editor = app.getSharedPreferences(Constants.PREFERENCE_NAME, 0).edit();
        for (String key : KEYS) {
            if (System.getProperty(key) != null) {
                // A property that is not an integer makes parseInt throw, which ends the run; for
                // example -DSPEED=6 stores SPEED as 6.
                editor.putInt(key, Integer.parseInt(System.getProperty(key)));
            }
        }
        if (System.getProperty("VIBRATE") != null) {
            // Boolean.parseBoolean gives true only for "true" in any case, so -DVIBRATE=yes is
            // stored as false.
            editor.putBoolean("VIBRATE", Boolean.parseBoolean(System.getProperty("VIBRATE")));
        }
        // commit() writes synchronously, so the values are in place before the wallpaper engine
        // first reads them.
        editor.commit();
        // The wallpaper runs first and ends its GL thread before any activity is built.
        wallpaper();
        settings();
        shortcut();
        ads.stop();
    }

    private void wallpaper() throws Exception {
        System.out.println("== Wallpaper: service.MainLWPService ==");
        // WallpaperHost builds the service and its engine; nothing is drawn until show().
        WallpaperHost host = new WallpaperHost();
        SharedPreferences prefs = host.prefs();
        StringBuilder line = new StringBuilder("settings:");
        for (int i = 0; i < KEYS.length; i++) {
            // A key that was never stored reads as 0, the first entry of its list; a stored value
            // outside the list makes the lookup below throw.
            int value = prefs.getInt(KEYS[i], 0);
            line.append(' ').append(KEYS[i]).append('=').append(value)
                    .append(" (").append(res.getStringArray(LISTS[i])[value]).append(')');
        }
        // VIBRATE defaults to true when it was never stored.
        System.out.println(line + " VIBRATE=" + prefs.getBoolean("VIBRATE", true));
        host.show();
        // Texture uploads happen when the surface first appears, so they are searched for in this
        // first batch of 300 frames.
        List<EGLContext.Call> first = host.frames(300);
        // Draw counts are taken from a later batch of 200 frames, after the first batch has let
        // the scene settle.
        List<EGLContext.Call> last = host.frames(200);
        // The thread name is taken from the last recorded call, and EGLContext.swaps() counts the
        // buffer swaps since the start, including the first batch.
        System.out.println("engine: surface " + WallpaperHost.WIDTH + "x" + WallpaperHost.HEIGHT
                + ", shown; thread \"" + last.get(last.size() - 1).thread + "\" drew " + EGLContext.swaps() + " frames");
        List<String> loaded = new ArrayList<>();
        // loaded() returns the texture names generated in the first batch; each is printed by its
        // slot name.
        for (int name : WallpaperHost.loaded(first)) {
            loaded.add(label(prefs, name));
        }
        System.out.println("textures loaded (" + loaded.size() + "): " + String.join(", ", loaded));
        int frames = 0;
        for (EGLContext.Call call : last) {
            // One eglSwapBuffers ends each frame, so counting them gives the number of frames in
            // this batch.
            frames += call.name.equals("eglSwapBuffers") ? 1 : 0;
        }
        System.out.println("drawn in the last " + frames + " frames (texture x draws):");
        StringBuilder drawn = new StringBuilder(" ");
        // Maps each texture name to the number of draws made while it was bound.
        for (Map.Entry<Integer, Integer> e : WallpaperHost.drawn(last).entrySet()) {
            drawn.append(' ').append(label(prefs, e.getKey())).append(" x").append(e.getValue());
        }
        System.out.println(drawn);
        // Arguments are xOffset 0.75, yOffset 0, xOffsetStep 0.25, yOffsetStep 0, xPixels -810 and
        // yPixels 0, which is a home screen scrolled three quarters of the way across.
        host.engine.onOffsetsChanged(0.75f, 0f, 0.25f, 0f, -810, 0);
        // Two frames pass so that the new offset has reached the GL thread before the frame that
        // is inspected.
        host.frames(2);
        for (EGLContext.Call call : host.frames(1)) {
            // The cockpit is found as the translation whose z equals DriversSheat.sPosZ; its x
            // argument shows where the scroll placed it (MainLWPServiceTest expects -50).
            if (call.name.equals("glTranslatef") && (Float) call.args[2] == DriversSheat.sPosZ) {
                System.out.println("home screen scrolled to 0.75: cockpit drawn at x=" + call.args[0]);
            }
        }
        host.hide();
        // Only the deletion of textures and the release of the surface are reported;
        // glDeleteTextures' first argument is the number of names it deletes.
        for (EGLContext.Call call : EGLContext.calls()) {
            if (call.name.equals("glDeleteTextures") || call.name.equals("eglDestroySurface")) {
                System.out.println("hidden: " + call.name + (call.name.equals("glDeleteTextures")
                        ? " of " + call.args[0] + " texture names" : " (EGL surface given back)"));
            }
        }
        // Ends the engine and its GL thread, so no drawing goes on while the activities run.
        host.end();
    }

    /**
     * Finds the slot whose texture has this GL name and returns a resource or slot name for it; a
     * name matching no slot is printed as "texture N".
     */
    private String label(SharedPreferences prefs, int name) throws ReflectiveOperationException {
        int vehicle = prefs.getInt("VEHICLE", 0);
        for (int slot = 0; slot < SLOTS.length; slot++) {
            if (WallpaperHost.textureOfSlot(slot) == name) {
                // Slots 14 to 16 hold the three rain images that SPEED selects, for example
                // RAIN_RID[6][0] for slot 14 at SPEED 6.
                if (slot >= 14 && slot <= 16) {
                    return res.getResourceEntryName(Constants.RAIN_RID[prefs.getInt("SPEED", 0)][slot - 14]);
                } else if (slot == 17) {
                    return res.getResourceEntryName(Constants.DRIVERSHEAT_RID[vehicle - 1]);
                } else if (slot == 18) {
                    return res.getResourceEntryName(Constants.METER_RID[vehicle - 1]);
                } else if (slot >= 22 && slot <= 26 && vehicle == 5) {
                    return SLOTS[slot] + "_glider";
                }
                return SLOTS[slot];
            }
        }
        return "texture " + name;
    }

    private void settings() throws Exception {
        System.out.println("== Settings screen: activity.LWPSetPActivity ==");
        // setup() takes the activity through create, start, resume and visible, so its views are
        // measured and laid out.
        LWPSetPActivity activity = Robolectric.buildActivity(LWPSetPActivity.class).setup().get();
        int[][] rows = { { R.id.vehicle_title, R.id.vehicle_desc }, { R.id.speed_title, R.id.speed_desc },
                { R.id.weather_title, R.id.weather_desc }, { R.id.time_title, R.id.time_desc },
                { R.id.clouds_title, R.id.clouds_desc } };
        for (int[] row : rows) {
            System.out.println(((TextView) activity.findViewById(row[0])).getText() + ": "
                    + ((TextView) activity.findViewById(row[1])).getText());
        }
        ToggleButton toggle = activity.findViewById(R.id.VibrateButton);
        System.out.println("toggle: " + toggle.getText() + (toggle.isEnabled() ? " (enabled)" : " (disabled: no vehicle)"));
        // The latest dialog may be one left over from an earlier screen, so it is reported only
        // while it is still showing.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("advice dialog open: " + shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        }
        MasAdView banner = activity.findViewById(R.id.adproxy);
        // The banner loads its ad asynchronously; this waits at most 100 × 50 ms = 5 s, and idling
        // the main looper runs the callbacks that add the ad view.
        for (int i = 0; i < 100 && banner.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("ad banner: " + (banner.getChildCount() > 0 ? "shows an ad" : "no ad"));
        View root = activity.getWindow().getDecorView();
        // The decor view must already have a size here, because createBitmap throws on a width or
        // height of 0.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target directory must exist, or FileOutputStream throws.
        File file = new File("target/settings-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }

    private void shortcut() {
        System.out.println("== activity.SettingActivity ==");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // SettingActivity starts another activity and finishes with a result, both of which are
        // read back here from the shadow.
        Intent started = shadowOf(activity).getNextStartedActivity();
        Intent result = shadowOf(activity).getResultIntent();
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // -1 is Activity.RESULT_OK, and the shortcut intent and icon extras must be present, or
        // the casts and dereferences throw a NullPointerException.
        System.out.println("opened " + started.getComponent().getShortClassName() + "; finished "
                + activity.isFinishing() + " with result " + (shadowOf(activity).getResultCode() == -1 ? "OK" : "?")
                + ": shortcut \"" + result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + "\" to "
                + ((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getShortClassName()
                + ", icon " + icon.resourceName);
    }
}
