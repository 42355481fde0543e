package com.galtator.exsocket.rom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.galtator.exsocket.EngineArgs;
import com.galtator.exsocket.EngineData;
import com.galtator.exsocket.EngineDataCallback;
import com.galtator.exsocket.engine.EngineClient;
import com.galtator.exsocket.engine.ExEngineService;
import com.galtator.exsocket.engine.ShadowEngineSession;
import com.galtator.exsocket.sample.ExMain;
import com.galtator.exsocket.sample.engine.SampleEngine;
import com.galtator.exsocket.sample.rom.DelegateActivity;
import com.galtator.exsocket.sample.rom.SampleRomService;
import com.galtator.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * SampleRomService (guest) against the real ExEngineService (host) over loopback TCP: the
 * kernel-mode path of RomClient, with the port published through the guest's prctl.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {ShadowEngineSession.class, ShadowGuestKernel.class})
public class RomLinkTest {
    private static final int ROM = 1;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ExEngineService engine;
    private SampleRomService rom;
    private final LinkedBlockingQueue<EngineData> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        engine = Robolectric.buildService(ExEngineService.class).create().get();
        long deadline = System.currentTimeMillis() + 5000;
        while (engine.dataProcessor.getPort() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        engine.engineBinder.registerCallback(ROM, new EngineDataCallback.Stub() {
            @Override
            public void onData(EngineData engineData) {
                events.add(engineData);
            }

            @Override
            public void onBatch(int a, int b, int c, List list) {
            }
        });
        ShadowGuestKernel.enginePort = engine.dataProcessor.getPort();
        ShadowSystemProperties.override("ro.kernel", "1");
        rom = Robolectric.buildService(SampleRomService.class).create().get();
        assertEquals(9, next(9).type);
    }

    @After
    public void tearDown() {
        rom.onDestroy();
    }

    /** Events taken while waiting for another one, in order of arrival. */
    private final List<EngineData> seen = new ArrayList<>();

    /** The first event of the given type and status (any status when null), in order of arrival. */
    private EngineData next(int type, Integer status) throws Exception {
        for (EngineData e : seen) {
            if (e.type == type && (status == null || e.status == status)) {
                seen.remove(e);
                return e;
            }
        }
        long deadline = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            EngineData e = events.poll(50, TimeUnit.MILLISECONDS);
            if (e == null) {
                continue;
            }
            if (e.type == type && (status == null || e.status == status)) {
                return e;
            }
            seen.add(e);
        }
        throw new AssertionError("no event of type " + type + " status " + status);
    }

    private EngineData next(int type) throws Exception {
        return next(type, null);
    }

    private EngineData nextStatus(int type, int status) throws Exception {
        return next(type, status);
    }

    private String fetch(int key, int code, String value) throws Exception {
        return engine.engineBinder.fetch(ROM, key, new EngineArgs(code, value));
    }

    @Test
    public void heartbeatIsAnswered() throws Exception {
        String ping = rom.requestSyncData(0);
        Thread.sleep(500);
        // an answered ping leaves no missed pong behind
        assertEquals(0, rom.engine.queryValue(ping));
    }

    @Test
    public void requestsAreAnsweredWithTheirToken() throws Exception {
        String token = engine.engineBinder.getState(ROM, 2);
        EngineData list = next(2);
        assertEquals(token, list.requestId);
        assertTrue(list.parcels.size() >= 1);

        token = fetch(38, 0, "");
        EngineData display = next(38);
        assertEquals(token, display.requestId);
        assertTrue(display.getJsonData().optInt("dw") > 0);

        token = fetch(23, 0, "no.such.pkg");
        EngineData launch = next(23);
        assertEquals(token, launch.requestId);
        assertEquals(3, launch.status);

        EngineData path = null;
        token = fetch(118, 0, app.getPackageName());
        path = next(118);
        assertEquals(token, path.requestId);

        fetch(29, 0, "");
        assertEquals(0, next(29).parcels.size());
    }

    @Test
    public void installApkRunsPmAndReportsStatus() throws Exception {
        File apk = RomRulesTest.zip(new File(tmp.getRoot(), "app.apk"), "AndroidManifest.xml");
        String token = fetch(3, 0, apk.getPath());
        assertEquals(token, next(3).requestId);
        assertEquals(apk.getPath(), nextStatus(7, 10).data);
        nextStatus(7, -1000);
        nextStatus(7, 1);

        File old = RomRulesTest.zip(new File(tmp.getRoot(), "downgrade.apk"), "AndroidManifest.xml");
        fetch(3, 0, old.getPath());
        nextStatus(7, -25);
    }

    @Test
    public void uninstallReportsStatus() throws Exception {
        fetch(13, 0, "com.gone");
        next(13);
        nextStatus(14, -1001);
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.gone"));
        EngineData done = null;
        long deadline = System.currentTimeMillis() + 8000;
        while (done == null && System.currentTimeMillis() < deadline) {
            app.sendBroadcast(removed);
            shadowOf(Looper.getMainLooper()).idle();
            EngineData e = events.poll(200, TimeUnit.MILLISECONDS);
            if (e != null && e.type == 14 && e.status == 1) {
                done = e;
            }
        }
        assertNotNull(done);
        assertEquals("com.gone", done.data);
    }

    @Test
    public void unzipReportsStatus() throws Exception {
        File zip = RomRulesTest.zip(new File(tmp.getRoot(), "p.zip"), "inner/a.txt");
        File dst = new File(tmp.getRoot(), "dst/p");
        fetch(39, 0, zip.getPath() + ";" + dst.getPath());
        next(39);
        nextStatus(40, -1002);
        nextStatus(40, 2);
        assertTrue(new File(dst.getParentFile(), "inner/a.txt").isFile());
    }

    @Test
    public void guestEventsReachTheHost() throws Exception {
        ClipboardManager clip = (ClipboardManager) rom.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("guest", "copied in guest"));
        long deadline = System.currentTimeMillis() + 5000;
        while (!"simple text".contentEquals(clip.getPrimaryClipDescription().getLabel())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // the engine wrote the guest's text to the host clipboard under its own label
        assertEquals("simple text", clip.getPrimaryClipDescription().getLabel().toString());
        assertEquals("copied in guest", clip.getPrimaryClip().getItemAt(0).getText().toString());

        ((AudioManager) rom.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        Intent mute = null;
        deadline = System.currentTimeMillis() + 5000;
        while (mute == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if (ExEngineService.ACTION_VOLUME_MUTE.equals(i.getAction())) {
                    mute = i;
                }
            }
            Thread.sleep(50);
        }
        assertTrue(mute.getBooleanExtra(ExEngineService.VOLUME_MUTE_EXTRA, false));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.newapp")));
        EngineData added = next(15);
        assertEquals(1, added.status);
        assertTrue(added.data.startsWith("pkg=com.newapp"));

        rom.onEvent("screen_capture", "/sdcard/Pictures/Screenshots/s.png");
        EngineData shot = next(20);
        assertEquals(2, shot.mediaType);
        assertTrue(shot.data.endsWith("/osimg/r/ot1/sdcard/Pictures/Screenshots/s.png"));
        rom.onEvent("back_key_event", 1);
        assertEquals(3, next(20).mediaType);
    }

    @Test
    public void launcherAliasesReachTheEngine() throws Exception {
        String[][] aliases = {{DelegateActivity.TOOL_ACTIVITY, "26"}, {DelegateActivity.TUTORIAL_ACTIVITY, "27"},
                {DelegateActivity.FILE_TRANS_ACTIVITY, "11"}, {DelegateActivity.VM_SETTING_ACTIVITY, "12"},
                {DelegateActivity.IMPORT_ACTIVITY, "37"}, {DelegateActivity.CUSTOM_ACTIVITY, "42"}};
        for (String[] alias : aliases) {
            Intent launch = new Intent().setComponent(new ComponentName(app, alias[0]));
            Robolectric.buildActivity(DelegateActivity.class, launch).create();
            Intent started = shadowOf(app).getNextStartedService();
            rom.onStartCommand(started, 0, 1);
            EngineData e = next(Integer.parseInt(alias[1]));
            if (alias[1].equals("42")) {
                assertEquals(DelegateActivity.CUSTOM_ACTIVITY, e.data);
            }
        }
    }

    private void bindRomService() {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SampleRomService.class), rom.onBind(null));
        RomServiceManager.getInstance().setContext(app);
        RomServiceManager.getInstance().startService(SampleRomService.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void romServiceManagerCallsReachTheEngine() throws Exception {
        bindRomService();
        RomServiceManager.getInstance().requestFile();
        next(11);
        RomServiceManager.getInstance().resetRom();
        next(12);
        RomServiceManager.getInstance().sendText("hello");
        EngineData text = next(20);
        assertEquals(1, text.mediaType);
        assertEquals("hello", text.data);
        RomServiceManager.getInstance().sendPath("start");
        assertEquals("start", next(7).data);
    }

    @Test
    public void panelButtonsReachEngineAndRom() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ExEngineService.class), engine.onBind(null));
        ExMain panel = Robolectric.buildActivity(ExMain.class).setup().get();
        final LinkedBlockingQueue<EngineData> answers = new LinkedBlockingQueue<>();
        EngineClient.EngineMessageListener listener = new EngineClient.EngineMessageListener() {
            @Override
            public void onMessage(EngineData engineData) {
                answers.add(engineData);
            }

            @Override
            public void onMessageCapture(int vmId, int type, int status, List list) {
            }
        };
        click(panel, R.id.btn_connect_service);
        SampleEngine.getInstance().addOnEngineMessageListener(ROM, listener);
        click(panel, R.id.btn_add_listener);

        click(panel, R.id.btn_start_engine);
        assertEquals(2, take(answers, 2).type);
        // empty input: no plugin list, the engine answers null and nothing is sent
        assertNull(SampleEngine.getInstance().queryEngineWithArgs(ROM, "/data/local/tmp/yyb.apk", null, -1));
        click(panel, R.id.btn_query_engine);
        click(panel, R.id.btn_send_string_int_command);
        assertEquals(3, take(answers, 23).status);
        click(panel, R.id.btn_send_engine_request);
        take(answers, 118);
        click(panel, R.id.btn_release_session);
        take(answers, 9);

        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SampleRomService.class), rom.onBind(null));
        click(panel, R.id.btn_start_rom_service);
        click(panel, R.id.btn_rom_request_file);
        take(answers, 11);
        click(panel, R.id.btn_reset_rom);
        take(answers, 12);
        click(panel, R.id.btn_rom_send_path);
        assertEquals("start", take(answers, 7).data);

        // request 6 sets the property in the guest; its reply is only logged by the engine
        click(panel, R.id.btn_send_typed_command);
        long deadline = System.currentTimeMillis() + 5000;
        while (!"true".equals(ExRomService.getSystemProperty("pertistent.system.ex", ""))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals("true", ExRomService.getSystemProperty("pertistent.system.ex", ""));
        // commands without a reply, and the local uuid: they must go through without an answer
        int[] quiet = {R.id.btn_engine_state_100, R.id.btn_engine_state_200, R.id.btn_engine_state_300,
                R.id.btn_send_string_command, R.id.btn_generate_uuid, R.id.btn_rom_next_request, R.id.btn_stop_rom,
                R.id.btn_cancel_session, R.id.btn_remove_listener};
        for (int id : quiet) {
            click(panel, id);
        }
        // after cancel, this client gets nothing more from the engine
        answers.clear();
        SampleEngine.getInstance().startEngine(ROM);
        next(2);
        assertNull(answers.poll(300, TimeUnit.MILLISECONDS));
        SampleEngine.getInstance().removeOnEngineMessageListener(ROM, listener);
    }

    private static void click(ExMain panel, int id) {
        ((Button) panel.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EngineData take(LinkedBlockingQueue<EngineData> q, int type) throws Exception {
        long deadline = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            EngineData e = q.poll(50, TimeUnit.MILLISECONDS);
            if (e != null && e.type == type) {
                return e;
            }
        }
        throw new AssertionError("no answer of type " + type);
    }
}
