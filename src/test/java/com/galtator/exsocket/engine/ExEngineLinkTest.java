package com.galtator.exsocket.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.galtator.exsocket.EngineArgs;
import com.galtator.exsocket.EngineData;
import com.galtator.exsocket.EngineDataCallback;
import com.galtator.exsocket.protocol.ExFileParcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ExEngineService against a test-side ROM peer over loopback TCP. The peer speaks the link's frame
 * format: a 4-byte big-endian length, then a marshalled Parcel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowEngineSession.class)
public class ExEngineLinkTest {
    private static final int ROM = 3;

    private ExEngineService service;
    private Socket rom;
    private DataInputStream in;
    private DataOutputStream out;
    private final LinkedBlockingQueue<EngineData> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        service = Robolectric.buildService(ExEngineService.class).create().get();
        long deadline = System.currentTimeMillis() + 5000;
        while (service.dataProcessor.getPort() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        service.engineBinder.registerCallback(ROM, new EngineDataCallback.Stub() {
            @Override
            public void onData(EngineData engineData) {
                events.add(engineData);
            }

            @Override
            public void onBatch(int a, int b, int c, List list) {
            }
        });
        rom = new Socket(InetAddress.getLoopbackAddress(), service.dataProcessor.getPort());
        rom.setSoTimeout(5000);
        in = new DataInputStream(rom.getInputStream());
        out = new DataOutputStream(rom.getOutputStream());
    }

    @After
    public void tearDown() throws Exception {
        rom.close();
    }

    // ---- the ROM peer ----

    private Parcel query(int code, String serial) {
        Parcel p = Parcel.obtain();
        p.writeInt(0);
        p.writeInt(code);
        p.writeString(serial);
        return p;
    }

    private Parcel queryWithArgs(int code, String serial, int status, String value) {
        Parcel p = query(code, serial);
        p.writeInt(ROM);
        p.writeParcelable(new EngineArgs(status, value), 0);
        return p;
    }

    private Parcel reply(String serial) {
        Parcel p = Parcel.obtain();
        p.writeInt(1);
        p.writeString(serial);
        p.writeInt(0);
        return p;
    }

    private void send(Parcel p) throws Exception {
        byte[] body = p.marshall();
        p.recycle();
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    private Parcel receive() throws Exception {
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        Parcel p = Parcel.obtain();
        p.unmarshall(body, 0, body.length);
        p.setDataPosition(0);
        return p;
    }

    private void handshake() throws Exception {
        Parcel sign = query(9, "hs");
        sign.writeInt(ROM);
        send(sign);
        assertAck("hs");
        assertEquals(9, nextEvent().type);
    }

    private void assertAck(String serial) throws Exception {
        Parcel ack = receive();
        assertEquals(0, ack.readInt());
        assertEquals(serial, ack.readString());
        assertEquals(0, ack.readInt());
    }

    private EngineData nextEvent() throws Exception {
        EngineData e = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no event reached the callback", e);
        return e;
    }

    // ---- jobs ----

    @Test
    public void handshakeRegistersSessionAndReportsBootFinished() throws Exception {
        handshake();
        // the session is cached under the ROM id: an engine command now reaches this peer
        service.engineBinder.start(ROM, 16);
        Parcel cmd = receive();
        assertEquals(1, cmd.readInt());
        assertEquals(16, cmd.readInt());
    }

    @Test
    public void pingIsAcked() throws Exception {
        handshake();
        Parcel ping = query(8, "ping-1");
        ping.writeInt(ROM);
        send(ping);
        assertAck("ping-1");
    }

    @Test
    public void engineRequestsComeBackWithTheirToken() throws Exception {
        handshake();
        int[] codes = {2, 3, 13, 16, 23, 29, 38, 118};
        for (int code : codes) {
            EngineArgs args = new EngineArgs(0, "v");
            String token = code == 2 ? service.engineBinder.getState(ROM, code) : service.engineBinder.fetch(ROM, code, args);
            Parcel request = receive();
            assertEquals(3, request.readInt());
            assertEquals(code, request.readInt());
            assertEquals(token, request.readString());
            assertNotNull(request.readParcelable(EngineArgs.class.getClassLoader()));

            Parcel r = reply(token);
            switch (code) {
                case 2:
                    r.writeInt(ROM);
                    r.writeInt(1);
                    r.writeString("[\"a.apk\",\"b.apk\"]");
                    break;
                case 3:
                case 13:
                    r.writeString("com.pkg");
                    r.writeInt(ROM);
                    break;
                case 23:
                    r.writeInt(ROM);
                    r.writeString("com.pkg");
                    r.writeInt(0);
                    r.writeInt(1);
                    break;
                case 29:
                    r.writeInt(ROM);
                    r.writeString("[\"q.apk\"]");
                    r.writeString("like");
                    break;
                default:
                    r.writeInt(ROM);
                    r.writeInt(1);
                    r.writeString("com.pkg");
                    break;
            }
            send(r);
            EngineData e = nextEvent();
            assertEquals(code, e.type);
            assertEquals(token, e.requestId);
            if (code == 2) {
                assertEquals(2, e.parcels.size());
                assertEquals("a.apk", ((ExFileParcel) e.parcels.get(0)).filePath);
            } else if (code == 29) {
                assertEquals(1, e.parcels.size());
            } else {
                assertEquals("com.pkg", e.data);
            }
        }
    }

    @Test
    public void romQueriesReachTheHost() throws Exception {
        handshake();
        int[] codes = {7, 14, 40, 15, 20, 11, 12, 26, 27, 37, 42};
        for (int code : codes) {
            send(queryWithArgs(code, "q" + code, 5, "text" + code));
            assertAck("q" + code);
            EngineData e = nextEvent();
            assertEquals(code, e.type);
            assertEquals("q" + code, e.requestId);
            if (code == 7 || code == 14 || code == 40 || code == 15) {
                assertEquals(5, e.status);
            }
            if (code == 20) {
                assertEquals(5, e.mediaType);
            }
            if (code != 11 && code != 26 && code != 27 && code != 37) {
                assertEquals("text" + code, e.data);
            }
        }

        send(queryWithArgs(18, "clip", 0, "copied"));
        assertAck("clip");
        send(queryWithArgs(19, "mute", 0, "true"));
        assertAck("mute");
        Thread.sleep(200);
        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        List<Intent> sent = Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent mute = sent.get(sent.size() - 1);
        assertEquals(ExEngineService.ACTION_VOLUME_MUTE, mute.getAction());
        assertTrue(mute.getBooleanExtra(ExEngineService.VOLUME_MUTE_EXTRA, false));
    }

    @Test
    public void sessionEndsWhenTheRomHangsUp() throws Exception {
        handshake();
        java.lang.reflect.Field sessions = EngineServer.class.getDeclaredField("sessionMap");
        sessions.setAccessible(true);
        Thread writer = ((Map<Integer, EngineSession>) sessions.get(service.dataProcessor)).get(ROM).writerThread;
        rom.close();
        writer.join(5000);
        assertFalse(writer.isAlive());
    }

    @Test
    public void unregisterWaitsForTheBroadcastInProgress() throws Exception {
        CountDownLatch inBroadcast = new CountDownLatch(1);
        AtomicInteger received = new AtomicInteger();
        EngineDataCallback slow = new EngineDataCallback.Stub() {
            @Override
            public void onData(EngineData engineData) {
                received.incrementAndGet();
                inBroadcast.countDown();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {
                }
            }

            @Override
            public void onBatch(int a, int b, int c, List list) {
            }
        };
        service.engineBinder.registerCallback(ROM, slow);
        new Thread(() -> service.notifyListeners(ROM, 1, 0, null, -1, -1, "first", "r1")).start();
        assertTrue(inBroadcast.await(5, TimeUnit.SECONDS));
        service.engineBinder.unregisterCallback(ROM, slow);
        service.notifyListeners(ROM, 1, 0, null, -1, -1, "second", "r2");
        assertEquals(1, received.get());
    }

    @Test
    public void oversizeFrameAsksTheRomToReconnect() throws Exception {
        handshake();
        out.writeInt(10 * 1024 * 1024 + 1);
        out.flush();
        Parcel cmd = receive();
        assertEquals(1, cmd.readInt());
        assertEquals(62, cmd.readInt());
    }
}
