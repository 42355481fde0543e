package com.galtator.exsocket.rom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtator.exsocket.protocol.ParsedTransfer;
import com.galtator.exsocket.sample.rom.SampleRomService;
import com.galtator.exsocket.sample.rom.ZipUtils;
import com.galtator.exsocket.sample.rom.apks.ApkInstaller;
import com.galtator.exsocket.sample.rom.apks.shell.ShellCommand;
import com.galtator.exsocket.sample.rom.apks.shell.ShellResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the ROM jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RomRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static File zip(File f, String... names) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
        for (String n : names) {
            out.putNextEntry(new ZipEntry(n));
            out.write(n.getBytes());
            out.closeEntry();
        }
        out.close();
        return f;
    }

    private static ShellResult pm(int exit, String out, String err) {
        return new ShellResult(new ShellCommand("pm install"), exit, out, err);
    }

    @Test
    public void installResultParsing() throws Exception {
        assertEquals(1, ApkInstaller.parseInstallResult(pm(0, "Success", "")));
        assertEquals(-25, ApkInstaller.parseInstallResult(pm(1, "Failure [INSTALL_FAILED_VERSION_DOWNGRADE]", "")));
        assertEquals(14, ApkInstaller.parseInstallResult(pm(1, "Failure [INSTALL_FAILED_INVALID_APK]", "")));
        assertEquals(14, ApkInstaller.parseInstallResult(pm(-1, "", "java exception")));
        // file checks come before pm runs
        assertEquals(12, ApkInstaller.getInstance().installNow(new File(tmp.getRoot(), "none.apk").getPath()));
        assertEquals(13, ApkInstaller.getInstance().installNow(zip(new File(tmp.getRoot(), "a.txt")).getPath()));
    }

    @Test
    public void zipUtilsExtractsAndRefusesEscapingEntries() throws Exception {
        File out = new File(tmp.getRoot(), "out");
        assertEquals(2, ZipUtils.unzip(zip(tmp.newFile("a.zip"), "d/x.apk", "y.txt"), out, null));
        assertTrue(new File(out, "d/x.apk").isFile());
        File only = new File(tmp.getRoot(), "only");
        ZipUtils.unzip(zip(tmp.newFile("b.zip"), "x.apk", "y.txt"), only, name -> name.endsWith(".apk"));
        assertFalse(new File(only, "y.txt").exists());
        try {
            ZipUtils.unzip(zip(tmp.newFile("c.zip"), "../evil"), new File(tmp.getRoot(), "e"), null);
            fail("entry outside the target was written");
        } catch (IOException expected) {
        }
    }

    @Test
    public void requestToReplyMapping() {
        int[][] pairs = {{2, 5005}, {3, 5001}, {6, 5004}, {13, 5009}, {23, 5016}, {29, 5022}, {36, 5023},
                {38, 5026}, {39, 5009}, {118, 5027}, {99, 0}};
        for (int[] p : pairs) {
            assertEquals("request " + p[0], p[1], SampleRomService.replyWhatOf(p[0]));
        }
        // replies to the ROM's own queries carry their code in query, requests and commands in request
        assertEquals(8, SampleRomService.codeOf(new ParsedTransfer(0, -1, 8, "s", 0, null, -1, -1)));
        assertEquals(38, SampleRomService.codeOf(new ParsedTransfer(3, 38, -1, "s", 0, null, -1, -1)));
    }
}
