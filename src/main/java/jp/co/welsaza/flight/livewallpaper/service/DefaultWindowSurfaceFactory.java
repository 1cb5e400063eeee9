/*
 * EGL window-surface factory whose create call retries until EGL returns a surface or the thread
 * is interrupted, and whose destroy call hands the surface straight to eglDestroySurface.
 */
package jp.co.welsaza.flight.livewallpaper.service;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {

	public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
			EGLConfig config, Object nativeWindow) {
		EGLSurface result = null;
		// Retries every 10 ms and ignores any Throwable, so this blocks for as long as creation
		// keeps failing; an interrupt ends the retries, keeps the thread interrupted and returns null.
		while (result == null && !Thread.currentThread().isInterrupted()) {
			try {
				result = egl.eglCreateWindowSurface(display, config,
						nativeWindow, null);
			} catch (Throwable t) {
			} finally {
				if (result == null) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException t) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}

		return result;
	}

	public void destroySurface(EGL10 egl, EGLDisplay display,
			EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
	}
}
