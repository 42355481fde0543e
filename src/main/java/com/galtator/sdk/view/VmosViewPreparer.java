package com.galtator.sdk.view;

import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;

import com.galtator.sdk.VmClient;
import com.galtator.sdk.VmosManager;

/**
 * A view that shows a VM's screen. prepare binds it to a VM with the screen size the engine
 * renders; the view hands its surface to the engine (VmClient.setSurface) once both the surface
 * and the VM's client exist, and again when the engine reports its surface prepared.
 */
public interface VmosViewPreparer {
    void prepare(int vmIndex, int flags, Size size);

    /** The state both VM views share. */
    class Binding {
        public final int surfaceType;
        public int vmIndex = -1;
        public int flags;
        public Size size;
        public Surface surface;
        public boolean touchable;

        public Binding(int surfaceType) {
            this.surfaceType = surfaceType;
        }

        public void prepare(int vmIndex, int flags, Size size) {
            this.vmIndex = vmIndex;
            this.flags = flags;
            this.size = size;
            VmosManager.getInstance().setSurfaceListener(vmIndex, surfaceType, (vmId, client) -> attach(client));
            attach(VmosManager.getInstance().getClient(vmIndex));
        }

        public void onSurface(Surface surface) {
            this.surface = surface;
            if (vmIndex >= 0) {
                attach(VmosManager.getInstance().getClient(vmIndex));
            }
        }

        public final void attach(VmClient client) {
            if (client != null && surface != null && size != null) {
                client.setSurface(surface, size.getWidth(), size.getHeight(), flags, 0);
            }
        }

        /** defaultValue answers while the view is not bound to a VM. */
        public boolean isTouchable(boolean defaultValue) {
            return vmIndex < 0 ? defaultValue : touchable;
        }

        /** Sends a touch to the VM, scaled from view to VM screen pixels. */
        public boolean onTouch(MotionEvent event, int viewWidth) {
            if (!touchable || vmIndex < 0 || size == null || viewWidth == 0) {
                return false;
            }
            VmClient client = VmosManager.getInstance().getClient(vmIndex);
            return client != null && client.sendMotionEvent(event.getDeviceId(), event.getSource(), event, size.getWidth() / (float) viewWidth);
        }
    }
}
