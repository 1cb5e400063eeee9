/*
 * Tests of the live wallpaper engine, run through WallpaperHost, which records every EGL and GL
 * call with its thread. The int arrays name slots of the renderer's texture table, and
 * textureOfSlot maps each slot to the GL texture name that it received. loaded() and drawn() turn
 * recorded calls into the texture names generated and the draws made per name; the helpers below
 * reduce these to yes/no checks over slots. Several tests call private members by reflection, and
 * @After ends any host still running so that its GL thread does not carry over into the next test.
 */
package jp.co.welsaza.flight.livewallpaper.service;

import static jp.co.welsaza.flight.livewallpaper.service.WallpaperHost.drawn;
import static jp.co.welsaza.flight.livewallpaper.service.WallpaperHost.loaded;
import static jp.co.welsaza.flight.livewallpaper.service.WallpaperHost.textureOfSlot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLContext.Call;

import jp.co.welsaza.flight.livewallpaper.gl.GLLight;
import jp.co.welsaza.flight.livewallpaper.object.DriversSheat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainLWPServiceTest {
    /**
     * Slot indices match the texture table order: 5 to 11 are the stars, 12 to 13 thunder, 14 to
     * 16 rain, 17 to 18 the cockpit and meter, and 22 to 26 the drops.
     */
    private static final int[] STARS = { 5, 6, 7, 8, 9, 10, 11 };
    private static final int[] THUNDER = { 12, 13 };
    private static final int[] RAIN = { 14, 15, 16 };
    private static final int[] COCKPIT = { 17, 18 };
    private static final int[] DROPS = { 22, 23, 24, 25, 26 };

    private WallpaperHost host;

    @After
    public void end() {
        // A test that ends its host itself sets host to null, so it is not ended twice.
        if (host != null) {
            host.end();
        }
    }

    @Test
    public void drawsTheChosenSceneOnItsGLThreadAndRereadsTheSettingsWhenShownAgain() throws Exception {
        host = new WallpaperHost().set("VEHICLE", 1, "SPEED", 2, "WEATHER", 2, "TIME_ZONE", 2);
        host.show();
        // Rain waits for the clouds, so frames are taken until rain has been drawn rather than for
        // a fixed count.
        List<Call> calls = untilDrawn(host, RAIN);
        assertTrue(calls.stream().anyMatch(c -> c.name.equals("glClear") && c.thread.equals("GLThread")));
        assertTrue(drawsAll(calls, COCKPIT[0]));

        host.hide();
        List<Call> hidden = EGLContext.calls();
        // Hiding deletes all 37 textures of the table in one call, and the surface is released.
        assertTrue(hidden.stream().anyMatch(c -> c.name.equals("glDeleteTextures") && c.intArg(0) == 37));
        assertTrue(hidden.stream().anyMatch(c -> c.name.equals("eglDestroySurface")));

        // set() changes the stored settings while the wallpaper is hidden; new textures and no
        // rain or cockpit show that show() reads them again.
        host.set("VEHICLE", 0, "WEATHER", 0).show();
        calls = host.frames(400);
        assertTrue(calls.stream().anyMatch(c -> c.name.equals("glGenTextures")));
        assertFalse(drawsAny(calls, RAIN));
        assertFalse(drawsAny(calls, COCKPIT));
    }

    @Test
    public void loadsTheTexturesThatTheSettingsUse() throws Exception {
        // With vehicle 0, weather 0 and time 0, the first frame loads the stars and the listed
        // fixed slots but no thunder, rain, cockpit or drops.
        host = new WallpaperHost().set("VEHICLE", 0, "WEATHER", 0, "TIME_ZONE", 0);
        host.show();
        List<Integer> clear = loaded(host.frames(1));
        assertTrue(loadsAll(clear, STARS) && loadsAll(clear, 0, 1, 2, 3, 4, 19, 27, 31, 32, 36));
        assertFalse(loadsAny(clear, THUNDER) || loadsAny(clear, RAIN) || loadsAny(clear, COCKPIT)
                || loadsAny(clear, DROPS));

        host.hide();
        host.set("WEATHER", 1).show();
        List<Integer> cloudy = loaded(host.frames(1));
        assertTrue(loadsAll(cloudy, THUNDER));
        assertFalse(loadsAny(cloudy, STARS) || loadsAny(cloudy, RAIN));

        host.hide();
        // Weather 1 alone loads no stars, but with TIME_ZONE 3 the stars are loaded as well.
        host.set("WEATHER", 1, "TIME_ZONE", 3).show();
        assertTrue(loadsAll(loaded(host.frames(1)), STARS));

        host.hide();
        // Vehicle 5 with weather 3 loads every weather texture and the drops.
        host.set("VEHICLE", 5, "WEATHER", 3, "TIME_ZONE", 0).show();
        List<Integer> random = loaded(host.frames(1));
        assertTrue(loadsAll(random, STARS) && loadsAll(random, THUNDER) && loadsAll(random, RAIN)
                && loadsAll(random, COCKPIT) && loadsAll(random, DROPS));
    }

    @Test
    public void rainAtMachThreeLoadsAndDraws() throws Exception {
        // SPEED 6 is the last speed index, whose rain images are RAIN_RID[6].
        host = new WallpaperHost().set("VEHICLE", 0, "SPEED", 6, "WEATHER", 2);
        host.show();
        assertTrue(loadsAll(loaded(host.frames(1)), RAIN));
        untilDrawn(host, RAIN);
    }

    @Test
    public void theVehicleDecidesWhetherRainIsDrawnBeforeOrAfterTheCockpit() throws Exception {
        host = new WallpaperHost().set("VEHICLE", 1, "SPEED", 2, "WEATHER", 2);
        host.show();
        untilDrawn(host, RAIN);
        // Frame order is checked within one whole frame, comparing the first draw of each texture.
        List<Call> car = lastFrame(host.frames(1));
        assertTrue(firstDraw(car, RAIN) < firstDraw(car, COCKPIT[0]));

        host.hide();
        host.set("VEHICLE", 2).show();
        untilDrawn(host, RAIN);
        List<Call> bike = lastFrame(host.frames(1));
        assertTrue(firstDraw(bike, COCKPIT[0]) < firstDraw(bike, RAIN));
    }

    @Test
    public void starsShowOnClearNightsOnly() throws Exception {
        // settled() skips the fade, so the stars are judged at the chosen time and not during the
        // change of light.
        host = new WallpaperHost().set("WEATHER", 0, "TIME_ZONE", 2);
        host.show();
        assertTrue(drawsAny(settled(host), STARS));

        host.hide();
        host.set("TIME_ZONE", 0).show();
        assertFalse(drawsAny(settled(host), STARS));

        host.hide();
        host.set("WEATHER", 2, "TIME_ZONE", 2).show();
        assertFalse(drawsAny(settled(host), STARS));
    }

    @Test
    public void theCockpitFollowsTheHomeScreenScroll() throws Exception {
        // Vibration is off here, and the check below expects one exact x.
        host = new WallpaperHost().set("VEHICLE", 1, "VIBRATE", false);
        host.show();
        // Arguments are xOffset 0.75, yOffset 0, xOffsetStep 0.25, yOffsetStep 0, xPixels -810 and
        // yPixels 0.
        host.engine.onOffsetsChanged(0.75f, 0f, 0.25f, 0f, -810, 0);
        // Two frames let the offset reach the GL thread; the cockpit's x is then read from the
        // next frame, and the last matching translation wins.
        host.frames(2);
        float x = Float.NaN;
        for (Call call : host.frames(1)) {
            if (call.name.equals("glTranslatef") && (Float) call.args[2] == DriversSheat.sPosZ) {
                x = (Float) call.args[0];
            }
        }
        assertEquals(-50f, x, 0.001f);
    }

    @Test
    public void lightFollowsTheMinuteOfTheDay() throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.DECEMBER, 18, 14, 35);
        // getCurrentTime gives the minute of the day: 14 × 60 + 35 = 875.
        assertEquals(875, new MainLWPService().getCurrentTime(calendar.getTimeInMillis()));

        float[] light = lightAt(0);
        // At minute 0 the light's first component is 0.01, and GLLight reports time zone 2 with
        // the star and meter flags set.
        assertEquals(0.01f, light[0], 1e-6f);
        assertEquals(2, GLLight.sCurrentTimeZone);
        assertEquals(1, GLLight.sStarFlg);
        assertTrue(GLLight.sMeterFlg);

        light = lightAt(600);
        assertEquals(1f, light[1], 1e-6f);
        assertEquals(0, GLLight.sCurrentTimeZone);
        assertEquals(0, GLLight.sStarFlg);
        assertFalse(GLLight.sMeterFlg);

        // Half way from day to sunset: green 1.0 -> 0.2.
        light = lightAt(990);
        assertEquals(0.6f, light[1], 1e-6f);
        assertEquals(0.5f, GLLight.sPercentManage, 1e-6f);
    }

    @Test
    public void randomWeatherStepsFromStateToState() throws Exception {
        // {state before, ints drawn by nextInt(), state after}
        int[][] steps = { { 0, 3 }, { 0, 1 }, { 1, 1, 5 }, { 1, 1, 2 }, { 1, 5 }, { 2, 4 }, { 2, 1 } };
        int[] after = { 1, 0, 2, 0, 1, 1, 2 };
        host = new WallpaperHost();
        // GLFlightRenderer is an inner class, so its constructor takes the outer MainLWPService
        // first; the service also serves as the Context.
        Class<?> type = Class.forName(MainLWPService.class.getName() + "$GLFlightRenderer");
        Constructor<?> make = type.getDeclaredConstructor(MainLWPService.class, Context.class);
        make.setAccessible(true);
        Object renderer = make.newInstance(host.service, host.service);
        Method randomWeather = type.getMethod("randomWeather");
        for (int i = 0; i < steps.length; i++) {
            // sRand, sBeforeWeather and sWeatherState are static, so each step sets all three
            // before the call.
            setStatic("sRand", new Scripted(steps[i]));
            setStatic("sBeforeWeather", steps[i][0]);
            MainLWPService.sWeatherState = steps[i][0];
            // sPercent starts at 50, so 0 afterwards shows that a change restarted the fade, while
            // 50 shows that nothing changed.
            GLLight.sPercent = 50;
            randomWeather.invoke(renderer);
            assertEquals("step " + i, after[i], MainLWPService.sWeatherState);
            // GLLight hears of a change only: it starts its fade again.
            assertEquals("step " + i, after[i] != steps[i][0] ? 0 : 50, GLLight.sPercent);
        }
    }

    @Test
    public void theGLThreadDrawsOnlyWhileShownWithASurfaceAndEndsWithTheEngine() throws Exception {
        host = new WallpaperHost();
        // A host that has not been shown makes no EGL call, even after 200 ms.
        Thread.sleep(200);
        assertEquals(0, EGLContext.calls().size());

        host.show();
        host.frames(5);
        // Once the surface is destroyed no more swaps occur, which is checked by waiting 200 ms.
        host.engine.onSurfaceDestroyed(host.engine.getSurfaceHolder());
        assertTrue(EGLContext.calls().stream().anyMatch(c -> c.name.equals("eglDestroySurface")));
        int swaps = EGLContext.swaps();
        Thread.sleep(200);
        assertEquals(swaps, EGLContext.swaps());

        host.engine.onSurfaceCreated(host.engine.getSurfaceHolder());
        host.engine.onSurfaceChanged(host.engine.getSurfaceHolder(), 0, 720, 1280);
        // glViewport's fourth argument is the height, so 1280 shows that the new surface size was
        // applied.
        assertTrue(host.frames(1).stream().anyMatch(c -> c.name.equals("glViewport") && c.intArg(3) == 1280));
        host.end();
        host = null;
        // Ending the host ends the thread named GLThread.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("GLThread")));

        // A surface that cannot be made is tried again until the thread is interrupted.
        EGL10 gone = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class },
                (proxy, method, args) -> {
                    throw new IllegalArgumentException("the native window is gone");
                });
        // The EGL proxy throws on every call; the factory keeps retrying, so the thread is still
        // alive after 100 ms and stops only when interrupted. It is a daemon so that it cannot
        // keep the JVM alive.
        Thread creating = new Thread(() -> new DefaultWindowSurfaceFactory().createWindowSurface(gone, null, null, null));
        creating.setDaemon(true);
        creating.start();
        Thread.sleep(100);
        assertTrue(creating.isAlive());
        creating.interrupt();
        creating.join(2000);
        assertFalse(creating.isAlive());
    }

    @Test
    public void renderModeZeroDrawsOnlyWhenShownOrChanged() throws Exception {
        host = new WallpaperHost();
        ((LWPService.GLEngine) host.engine).setRenderMode(LWPService.RENDERMODE_WHEN_DIRTY);
        int swaps = EGLContext.swaps();
        host.show();
        assertTrue(EGLContext.awaitSwaps(swaps, 5000));
        Thread.sleep(200);
        assertEquals(swaps + 1, EGLContext.swaps());
        host.engine.onSurfaceChanged(host.engine.getSurfaceHolder(), 0, 720, 1280);
        assertTrue(EGLContext.awaitSwaps(swaps + 1, 5000));
        assertTrue(EGLContext.calls().stream().anyMatch(c -> c.name.equals("glViewport") && c.intArg(3) == 1280));
        Thread.sleep(200);
        assertEquals(swaps + 2, EGLContext.swaps());
    }

    private static float[] lightAt(int minute) {
        // Sets GLLight's colour for the given minute; setLight then issues the glLightfv call that
        // is read back.
        GLLight.setCurrentLightColor(0, minute);
        javax.microedition.khronos.opengles.GL10 gl = (javax.microedition.khronos.opengles.GL10)
                ((javax.microedition.khronos.egl.EGL10) EGLContext.getEGL()).eglCreateContext(null, null, null, null).getGL();
        // The calls read here come before setLight, so the glLightfv found below is the one
        // setLight made.
        EGLContext.calls();
        GLLight.setLight(gl);
        // The array is cloned so the returned values cannot be changed later through the recorded
        // argument.
        return ((float[]) EGLContext.calls().stream().filter(c -> c.name.equals("glLightfv")).findFirst().get().args[2]).clone();
    }

    /** Frames once the light has faded to the chosen time of day (70 frames). */
    private static List<Call> settled(WallpaperHost host) throws InterruptedException {
        // The first 100 frames are discarded, which is more than the 70 that the fade takes.
        host.frames(100);
        return host.frames(50);
    }

    /** Frames up to the first hundred in which the slots were drawn: rain waits for the clouds. */
    private static List<Call> untilDrawn(WallpaperHost host, int... slots) throws Exception {
        // At most 30 batches of 100 frames are tried; the batch in which every slot was drawn is
        // returned.
        for (int i = 0; i < 30; i++) {
            List<Call> calls = host.frames(100);
            if (drawsAll(calls, slots)) {
                return calls;
            }
        }
        throw new AssertionError("not drawn in 3000 frames");
    }

    private static void setStatic(String name, Object value) throws ReflectiveOperationException {
        Field field = MainLWPService.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A Random whose nextInt() gives the scripted values; nextInt(3) for the thunder gives 0. */
    private static final class Scripted extends Random {
        private final int[] values;
        /**
         * Starts at 1 so that values[0], the state before the step, is skipped; more nextInt()
         * calls than the script holds throw an ArrayIndexOutOfBoundsException.
         */
        private int next = 1;

        Scripted(int[] step) {
            values = step;
        }

        @Override
        public int nextInt() {
            return values[next++];
        }
    }

    private static boolean loadsAll(List<Integer> loaded, int... slots) throws Exception {
        for (int slot : slots) {
            // textureOfSlot reads the renderer's table by reflection, which is why these helpers
            // declare Exception.
            if (!loaded.contains(textureOfSlot(slot))) {
                return false;
            }
        }
        return true;
    }

    private static boolean loadsAny(List<Integer> loaded, int... slots) throws Exception {
        for (int slot : slots) {
            if (loaded.contains(textureOfSlot(slot))) {
                return true;
            }
        }
        return false;
    }

    private static boolean drawsAll(List<Call> calls, int... slots) throws Exception {
        // A slot counts as drawn when its texture is a key of drawn(), that is, when at least one
        // draw was made while it was bound.
        Map<Integer, Integer> drawn = drawn(calls);
        for (int slot : slots) {
            if (!drawn.containsKey(textureOfSlot(slot))) {
                return false;
            }
        }
        return true;
    }

    private static boolean drawsAny(List<Call> calls, int... slots) throws Exception {
        Map<Integer, Integer> drawn = drawn(calls);
        for (int slot : slots) {
            if (drawn.containsKey(textureOfSlot(slot))) {
                return true;
            }
        }
        return false;
    }

    /** The calls of the last whole frame: those between the last two buffer swaps. */
    private static List<Call> lastFrame(List<Call> calls) {
        int last = calls.size() - 1;
        // Needs at least two swaps in the list, or the index runs below 0; the sublist leaves out
        // both swaps.
        while (!calls.get(last).name.equals("eglSwapBuffers")) {
            last--;
        }
        int first = last - 1;
        while (!calls.get(first).name.equals("eglSwapBuffers")) {
            first--;
        }
        return calls.subList(first + 1, last);
    }

    private static int firstDraw(List<Call> calls, int... slots) throws Exception {
        int bound = 0;
        for (int i = 0; i < calls.size(); i++) {
            if (calls.get(i).name.equals("glBindTexture")) {
                // glBindTexture's second argument is the texture name, which stays bound until the
                // next bind.
                bound = calls.get(i).intArg(1);
            } else if (calls.get(i).name.equals("glDrawElements")) {
                for (int slot : slots) {
                    if (bound == textureOfSlot(slot)) {
                        return i;
                    }
                }
            }
        }
        // A slot that is never drawn sorts after any drawn one when positions are compared.
        return Integer.MAX_VALUE;
    }
}
