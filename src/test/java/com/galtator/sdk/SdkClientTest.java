package com.galtator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.Surface;

import androidx.test.core.app.ApplicationProvider;

import com.galtator.core.IVMOSEngine;
import com.galtator.core.VMOSEngineServiceFactory;
import com.galtator.core.VmosEngineCallback;
import com.galtator.logger.Logger;
import com.galtator.provider.ProviderUriMatcher;
import com.galtator.sdk.view.VMOSTextureView;
import com.galtator.server.VMOSServerProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** VmosManager and VmClient against the real provider and engine service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkClientTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        VmosProviderClient.client = null;
        Robolectric.setupContentProvider(VMOSServerProvider.class, ProviderUriMatcher.getAuthority(app));
        VmosManager.initialize(app, new Logger.LoggerConfig(false), null);
        long start = SystemClock.uptimeMillis();
        while (VmosProviderClient.getInstance().serverClient == null && SystemClock.uptimeMillis() - start < 5000) {
            Thread.sleep(5);
        }
    }

    @Test
    public void initializeConnectsAndVmQueriesAnswerFromTheDatabase() throws Exception {
        assertNotNull(VmosProviderClient.getInstance().serverClient);
        assertEquals(1, VmosManager.getInstance().getVmStatus(1)); // no VM: not installed
        com.galtator.env.EnvPaths.getVmDir(1).mkdirs(); // the VM's disk exists; its state comes from the server
        List<Integer> events = new ArrayList<>();
        VmosManager.getInstance().addCallback((vmId, type, state, extras) -> events.add(type));
        Bundle extras = new Bundle();
        extras.putInt("vm_id", 1);
        Bundle reply = app.getContentResolver().call(ProviderUriMatcher.getProviderUri(app), "getEngineCallback", null, extras);
        Bundle status = new Bundle();
        status.putInt("status", 3);
        VmosEngineCallback.Stub.asInterface(reply.getBinder("engine_callback_binder")).notifyEvent(1100, 2002, status);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList(1100), events);
        assertEquals(1, VmosManager.getInstance().getVmInfo(1).getVmId());
        assertEquals(1, VmosManager.getInstance().getAllVms().size());
        assertEquals(3, VmosManager.getInstance().getVmState(1).getStatus());
    }

    @Test
    public void clientConnectsToTheEngineService() throws Exception {
        Intent intent = new Intent(app, VMOSEngineServiceFactory.VMOSEngineService1.class).putExtra("vm_id", 1);
        android.os.IBinder binder = Robolectric.buildService(VMOSEngineServiceFactory.VMOSEngineService1.class, intent).get().onBind(intent); // onCreate's HiddenApiBypass cannot load on the JVM
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VMOSEngineServiceFactory.VMOSEngineService1.class), binder);
        VmClient client = VmosManager.getInstance().getOrCreateClient(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.isEngineConnected());
        assertEquals(1, client.getVmStatus());
        assertFalse(client.isEngineRunning());
        assertTrue(client.listAllPackages().isEmpty());
        assertNotNull(VmosProviderClient.getInstance().serverClient.getEngine(1)); // registered with the server
    }

    @Test
    public void textureViewHandsItsSurfaceToTheEngine() {
        List<Object[]> calls = new ArrayList<>();
        IVMOSEngine engine = (IVMOSEngine) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IVMOSEngine.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("setSurface")) {
                        calls.add(args);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        VmosProviderClient.getInstance().clientsByVm.put(1, new VmClient(1, engine));
        VMOSTextureView view = new VMOSTextureView(app);
        view.prepare(1, 0, new Size(720, 1280));
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 640);
        assertEquals(1, calls.size());
        assertTrue(calls.get(0)[0] instanceof Surface);
        assertEquals(720, calls.get(0)[1]);
        assertEquals(1280, calls.get(0)[2]);
    }
}
