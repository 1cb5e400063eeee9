package jp.co.welsaza.flight.livewallpaper.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.GLES10;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLContext;

import org.robolectric.Robolectric;

/**
 * Does the host's part for the wallpaper, as Android's wallpaper manager does: makes the service
 * and its engine, gives the engine a surface, shows and hides it. What the GL thread then draws
 * is read from the stand-in EGL's record (stubs/).
 */
public class WallpaperHost {
    public static final int WIDTH = 1080;
    public static final int HEIGHT = 1920;

    public final MainLWPService service = Robolectric.setupService(MainLWPService.class);
    public final WallpaperService.Engine engine = service.onCreateEngine();
    private final SurfaceHolder holder = engine.getSurfaceHolder();

    public WallpaperHost() {
        EGLContext.calls();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, WIDTH, HEIGHT);
    }

    public SharedPreferences prefs() {
        return service.getSharedPreferences("LiveWallpaperPrefs", Context.MODE_PRIVATE);
    }

    /** Stores the settings as the settings screen does: VEHICLE, n, SPEED, n, ... */
    public WallpaperHost set(Object... keysAndValues) {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] instanceof Boolean) {
                editor.putBoolean((String) keysAndValues[i], (Boolean) keysAndValues[i + 1]);
            } else {
                editor.putInt((String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
            }
        }
        editor.commit();
        return this;
    }

    public void show() {
        engine.onVisibilityChanged(true);
    }

    public void hide() {
        engine.onVisibilityChanged(false);
    }

    /** Takes the wallpaper away: hidden, without a surface, destroyed. */
    public void end() {
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
    }

    /**
     * Lets the GL thread draw count more whole frames and returns what it was asked to do since
     * the last call, which may begin in the middle of a frame.
     */
    public List<EGLContext.Call> frames(int count) throws InterruptedException {
        if (!EGLContext.awaitSwaps(EGLContext.swaps() + count, 30000)) {
            throw new AssertionError("the GL thread drew fewer than " + count + " frames");
        }
        return EGLContext.calls();
    }

    /** The texture name that onSurfaceCreated gave slot s of its texture table, 0 if none. */
    public static int textureOfSlot(int slot) throws ReflectiveOperationException {
        Field field = MainLWPService.class.getDeclaredField("sTextureId");
        field.setAccessible(true);
        return ((int[]) field.get(null))[slot];
    }

    /** Texture names given a bitmap (bound, then given filters), in the order they were loaded. */
    public static List<Integer> loaded(List<EGLContext.Call> calls) {
        List<Integer> names = new ArrayList<>();
        for (int i = 0; i + 1 < calls.size(); i++) {
            if (calls.get(i).name.equals("glBindTexture") && calls.get(i + 1).name.equals("glTexParameterf")) {
                names.add(calls.get(i).intArg(1));
            }
        }
        return names;
    }

    /** How often each texture name was bound when glDrawElements was called. */
    public static Map<Integer, Integer> drawn(List<EGLContext.Call> calls) {
        Map<Integer, Integer> draws = new LinkedHashMap<>();
        int bound = 0;
        for (EGLContext.Call call : calls) {
            if (call.name.equals("glBindTexture") && call.intArg(0) == GLES10.GL_TEXTURE_2D) {
                bound = call.intArg(1);
            } else if (call.name.equals("glDrawElements")) {
                draws.merge(bound, 1, Integer::sum);
            }
        }
        return draws;
    }
}
