/*
 * Strategy that picks one EGLConfig for the given EGL display.
 */
package jp.co.welsaza.flight.livewallpaper.service;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

interface EGLConfigChooser {
    EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
