/*
 * Live wallpaper service whose GLEngine draws with OpenGL ES on a thread of its own. setRenderer
 * starts a GLThread for the renderer. The thread makes the EGL display, config, context and
 * window surface through the EGLConfigChooser, EGLContextFactory and EGLWindowSurfaceFactory
 * hooks, wraps the GL with the engine's GLWrapper when one is set, calls the renderer and swaps
 * buffers after each frame. While the engine is hidden or has no surface, the thread gives its
 * EGL surface and context back and waits; when it may draw again it makes them anew, so the
 * renderer's onSurfaceCreated and onSurfaceChanged run before the next frame.
 */
package jp.co.welsaza.flight.livewallpaper.service;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public abstract class LWPService extends WallpaperService {
    /** Render mode that draws only when the engine was shown or its surface changed. */
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    /** Render mode that draws frame after frame. */
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    /** Picks the first config with a 16-bit depth buffer. */
    private final EGLConfigChooser mConfigChooser = new EGLConfigChooser() {
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] attribs = { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
            EGLConfig[] configs = new EGLConfig[1];
            egl.eglChooseConfig(display, attribs, configs, 1, new int[1]);
            return configs[0];
        }
    };

    private final EGLContextFactory mContextFactory = new EGLContextFactory() {
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, null);
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    };

    private final EGLWindowSurfaceFactory mSurfaceFactory = new DefaultWindowSurfaceFactory();

    /**
     * Drawing callbacks, all called on the GL thread.
     */
    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);
        void onSurfaceChanged(GL10 gl, int width, int height);
        void onDrawFrame(GL10 gl);
    }

    public class GLEngine extends Engine {
        private GLThread mGLThread;
        private GLWrapper mGLWrapper;

        public void setGLWrapper(GLWrapper glWrapper) {
            mGLWrapper = glWrapper;
        }

        /** Starts the GL thread; it waits until the engine is visible and has a surface. */
        public void setRenderer(Renderer renderer) {
            mGLThread = new GLThread(renderer);
            mGLThread.start();
        }

        public void setRenderMode(int renderMode) {
            synchronized (mGLThread) {
                mGLThread.mRenderMode = renderMode;
                mGLThread.notifyAll();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            mGLThread.setPaused(!visible);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            mGLThread.setSurface(true, 0, 0);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mGLThread.setSurface(true, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            mGLThread.setSurface(false, 0, 0);
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mGLThread.requestExitAndWait();
        }

        /**
         * Draws while the engine is shown and has a surface. The engine's calls change the state
         * under this thread's lock; pausing and losing the surface wait until the thread has let
         * go of its EGL surface, so no frame is drawn after they return.
         */
        class GLThread extends Thread {
            private final Renderer mRenderer;
            private int mRenderMode = RENDERMODE_CONTINUOUSLY;
            private boolean mPaused = true;
            private boolean mHasSurface;
            private boolean mSizeChanged;
            private boolean mRequestRender;
            private boolean mDone;
            private boolean mExited;
            private int mWidth;
            private int mHeight;
            private EGL10 mEgl;
            private EGLDisplay mEglDisplay;
            private EGLConfig mEglConfig;
            private EGLContext mEglContext;
            private EGLSurface mEglSurface;
            private GL10 mGL;

            GLThread(Renderer renderer) {
                super("GLThread");
                mRenderer = renderer;
            }

            @Override
            public void run() {
                try {
                    while (true) {
                        boolean created = false;
                        boolean changed;
                        int width;
                        int height;
                        synchronized (this) {
                            while (!mDone && (mPaused || !mHasSurface || mWidth == 0
                                    || (mRenderMode == RENDERMODE_WHEN_DIRTY && !mRequestRender))) {
                                finishEgl();
                                notifyAll();
                                wait();
                            }
                            if (mDone) {
                                return;
                            }
                            if (mEglSurface == null) {
                                startEgl();
                                created = true;
                            }
                            changed = created || mSizeChanged;
                            mSizeChanged = false;
                            mRequestRender = false;
                            width = mWidth;
                            height = mHeight;
                        }
                        if (created) {
                            mRenderer.onSurfaceCreated(mGL, mEglConfig);
                        }
                        if (changed) {
                            mRenderer.onSurfaceChanged(mGL, width, height);
                        }
                        mRenderer.onDrawFrame(mGL);
                        mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
                    }
                } catch (InterruptedException e) {
                    // Ends the thread like an exit request.
                } finally {
                    synchronized (this) {
                        finishEgl();
                        mExited = true;
                        notifyAll();
                    }
                }
            }

            private void startEgl() throws InterruptedException {
                mEgl = (EGL10) EGLContext.getEGL();
                mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                mEgl.eglInitialize(mEglDisplay, new int[2]);
                mEglConfig = mConfigChooser.chooseConfig(mEgl, mEglDisplay);
                mEglContext = mContextFactory.createContext(mEgl, mEglDisplay, mEglConfig);
                mEglSurface = mSurfaceFactory.createWindowSurface(mEgl, mEglDisplay, mEglConfig,
                        getSurfaceHolder());
                if (mEglSurface == null) {
                    // Interrupted before a surface could be made: the thread ends.
                    mContextFactory.destroyContext(mEgl, mEglDisplay, mEglContext);
                    mEgl.eglTerminate(mEglDisplay);
                    throw new InterruptedException();
                }
                mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
                GL gl = mEglContext.getGL();
                if (mGLWrapper != null) {
                    gl = mGLWrapper.wrap(gl);
                }
                mGL = (GL10) gl;
            }

            private void finishEgl() {
                if (mEglSurface != null) {
                    mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                            EGL10.EGL_NO_CONTEXT);
                    mSurfaceFactory.destroySurface(mEgl, mEglDisplay, mEglSurface);
                    mContextFactory.destroyContext(mEgl, mEglDisplay, mEglContext);
                    mEgl.eglTerminate(mEglDisplay);
                    mEglSurface = null;
                }
            }

            synchronized void setPaused(boolean paused) {
                mPaused = paused;
                mRequestRender = true;
                notifyAll();
                waitForRelease();
            }

            /** A new surface is drawn on once its size is known. */
            synchronized void setSurface(boolean hasSurface, int width, int height) {
                mHasSurface = hasSurface;
                if (!hasSurface) {
                    mWidth = 0;
                } else if (width > 0) {
                    mWidth = width;
                    mHeight = height;
                    mSizeChanged = true;
                    mRequestRender = true;
                }
                notifyAll();
                waitForRelease();
            }

            private void waitForRelease() {
                while ((mPaused || !mHasSurface) && mEglSurface != null && !mExited) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }

            void requestExitAndWait() {
                synchronized (this) {
                    mDone = true;
                    notifyAll();
                }
                try {
                    join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
