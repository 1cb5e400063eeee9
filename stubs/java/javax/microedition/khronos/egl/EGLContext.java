/*
 * Stand-in for the device's EGL driver, for runs without a device (Robolectric): on the test class
 * path it takes the place of the platform's EGLContext, whose getEGL() needs a native library.
 * getEGL() hands out an EGL10 with one display and one config; each context it makes has a GL
 * that takes every GL10/GL11 call, gives out texture names and buffer names from 1 up, answers 0,
 * false or null otherwise, and draws nothing. Every EGL and GL call is recorded, with its
 * arguments and the calling thread, so that a run can show what was drawn: calls() drains the
 * record.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class EGLContext {

    /** One recorded EGL or GL call. */
    public static final class Call {
        public final String name;
        public final Object[] args;
        public final String thread;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args == null ? new Object[0] : args;
            this.thread = Thread.currentThread().getName();
        }

        public int intArg(int i) {
            return ((Number) args[i]).intValue();
        }
    }

    private static final List<Call> RECORD = new ArrayList<>();
    private static int swaps;

    private static final EGLDisplay DISPLAY = new EGLDisplay() { };
    private static final EGLConfig CONFIG = new EGLConfig() { };

    private static final EGL10 EGL = (EGL10) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] { EGL10.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    synchronized (RECORD) {
                        // A swap is recorded and counted at once, so a counted frame is all on record.
                        record(method.getName(), args);
                        if (method.getName().equals("eglSwapBuffers")) {
                            swaps++;
                            RECORD.notifyAll();
                        }
                    }
                    switch (method.getName()) {
                    case "eglGetDisplay":
                        return DISPLAY;
                    case "eglInitialize":
                        if (args[1] != null) {
                            ((int[]) args[1])[0] = 1;
                            ((int[]) args[1])[1] = 0;
                        }
                        return true;
                    case "eglChooseConfig":
                        if (args[2] != null && (Integer) args[3] > 0) {
                            ((EGLConfig[]) args[2])[0] = CONFIG;
                        }
                        ((int[]) args[4])[0] = 1;
                        return true;
                    case "eglCreateContext":
                        return new StandInContext();
                    case "eglCreateWindowSurface":
                        return new EGLSurface() { };
                    case "eglSwapBuffers":
                    case "eglMakeCurrent":
                    case "eglDestroySurface":
                    case "eglDestroyContext":
                    case "eglTerminate":
                        return true;
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                }
            });

    public static EGL getEGL() {
        return EGL;
    }

    public abstract GL getGL();

    /** Takes the calls recorded since the last time, oldest first. */
    public static List<Call> calls() {
        synchronized (RECORD) {
            List<Call> taken = new ArrayList<>(RECORD);
            RECORD.clear();
            return taken;
        }
    }

    /** Waits until eglSwapBuffers has been called more than count times; false on timeout. */
    public static boolean awaitSwaps(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (RECORD) {
            while (swaps <= count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                RECORD.wait(left);
            }
            return true;
        }
    }

    public static int swaps() {
        synchronized (RECORD) {
            return swaps;
        }
    }

    static void record(String name, Object[] args) {
        synchronized (RECORD) {
            RECORD.add(new Call(name, args == null ? null : args.clone()));
        }
    }

    /** A context whose GL takes the calls; names are counted per context, as a driver does. */
    private static final class StandInContext extends EGLContext {
        private int nextTexture = 1;
        private int nextBuffer = 1;
        private final GL gl = (GL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
                new Class<?>[] { GL10.class, GL11.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("glGenTextures") || name.equals("glGenBuffers")) {
                            int[] names = (int[]) args[1];
                            for (int i = 0; i < (Integer) args[0]; i++) {
                                names[(Integer) args[2] + i] = name.equals("glGenTextures")
                                        ? nextTexture++ : nextBuffer++;
                            }
                        }
                        record(name, args);
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) {
                            return false;
                        }
                        if (type == int.class) {
                            return 0;
                        }
                        return null;
                    }
                });

        @Override
        public GL getGL() {
            return gl;
        }
    }
}
