/*
 * Stand-in for the device's display surfaces, for runs under Robolectric: a shadow of SurfaceView
 * whose holder has a valid Surface and which, as a device's window does, creates that surface when
 * the view is attached: surfaceCreated, then surfaceChanged with the view's size. Robolectric's own
 * SurfaceView holder has no surface and calls nothing.
 * Runs that need it name it in @Config(shadows = DeviceSurfaceView.class).
 */
package stubs.device;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();

    /** A holder whose surface is valid. */
    public static class Holder extends FakeSurfaceHolder {
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };

        @Override
        public Surface getSurface() {
            return surface;
        }
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, holder.getRequestedFormat(), view.getWidth(), view.getHeight());
        }
    }
}
