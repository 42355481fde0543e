package com.galtator.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.galtator.core.IVMOSEngine;
import com.galtator.core.ServiceStub;
import com.galtator.core.VmService;
import com.galtator.core.VmosEngineCallback;
import com.galtator.env.EnvPaths;
import com.galtator.provider.ProviderUriMatcher;
import com.galtator.provider.RomInfoProvider;
import com.galtator.sdk.AppContext2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The VM server through the real provider, and the engine binder contract. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerProviderTest {
    private Application app;
    private IVMOSServer server;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        AppContext2.init(app);
        Robolectric.setupContentProvider(VMOSServerProvider.class, ProviderUriMatcher.getAuthority(app));
        Bundle bundle = app.getContentResolver().call(ProviderUriMatcher.getProviderUri(app), "connectProvider", null, null);
        server = IVMOSServer.ServerStub.asInterface(bundle.getBinder("vmos_server_binder"));
    }

    private VmosEngineCallback engineCallback(int vmId) {
        Bundle extras = new Bundle();
        extras.putInt("vm_id", vmId);
        Bundle bundle = app.getContentResolver().call(ProviderUriMatcher.getProviderUri(app), "getEngineCallback", null, extras);
        return VmosEngineCallback.Stub.asInterface(bundle.getBinder("engine_callback_binder"));
    }

    private static Bundle status(int status) {
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        return bundle;
    }

    @Test
    public void appStartIsMainProcessAndConnects() throws Exception {
        assertTrue(AppContext2.isMainProcess());
        assertTrue(server.isServerReady());
    }

    @Test
    public void engineStatusCreatesTheVmRowAndStatusRulesFollowIt() throws Exception {
        assertEquals(1, server.getVMStatus(1)); // no VM yet: not installed
        assertNull(server.getVMInfo(1));
        engineCallback(1).notifyEvent(1100, 2002, status(3));
        assertEquals(1, server.getVMInfo(1).getVmId());
        assertEquals(1, server.queryVMList(-1, null).size());
        assertEquals(3, RomInfoProvider.getStateInfo(1).getStatus());
        assertFalse(server.isVMRunning(1));
        engineCallback(1).notifyEvent(1100, 2002, status(4));
        assertTrue(server.isVMRunning(1));
        assertEquals(com.galtator.sdk.BuildConfig.VERSION_CODE, server.getServerVersion());
    }

    @Test
    public void eventsReachClientsButHeartbeatKeepsTheVm() throws Exception {
        List<Integer> events = new ArrayList<>();
        server.registerCallback("main", new IVMOSEventCallback.EventCallbackStub() {
            @Override
            public void onEvent(int vmId, int type, int arg, Bundle extra) {
                events.add(type);
            }
        });
        VmosEngineCallback callback = engineCallback(1);
        callback.notifyEvent(1100, 2002, status(4));
        callback.notifyEvent(1005, 2002, new Bundle()); // heartbeat: consumed, row kept
        callback.notifyEvent(1018, 2002, new Bundle());
        assertEquals(java.util.Arrays.asList(1100, 1018), events);
        assertNotNull(server.getVMInfo(1));
        assertEquals(4, server.getVMStatus(1));
    }

    @Test
    public void engineBinderRoundTripAnswersFromTheEngine() throws Exception {
        File apk = new File(EnvPaths.getRootDir(1), "data/app/com.example-1/base.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        IVMOSEngine engine = new IVMOSEngine.Stub.Proxy(new ServiceStub(new VmService(1)));
        assertTrue(engine.isConnected());
        assertEquals(8, engine.getVmStatus()); // VM directory present, engine not started: shut down
        assertFalse(engine.isRunning());
        assertEquals(java.util.Arrays.asList(apk.getAbsolutePath()), engine.listPackages(true, -1));
        assertEquals(-1, engine.getVmPid());
        try {
            engine.getScreenSize();
            throw new AssertionError("expected the engine's refusal");
        } catch (IllegalStateException expected) {
            assertEquals("vm 1 is not started", expected.getMessage());
        }
    }
}
