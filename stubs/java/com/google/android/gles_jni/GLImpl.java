/*
 * Stand-in for the device's GL driver object, for runs without a device (Robolectric). EGL10's
 * EGL_NO_CONTEXT constant makes one; the device's class needs a native library that a JVM lacks.
 * The GL that the stand-in EGL's contexts hand out is javax.microedition.khronos.egl.EGLContext's.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
