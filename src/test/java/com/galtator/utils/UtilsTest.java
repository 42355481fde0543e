package com.galtator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    public static class Item {
        String name;
        int size;
    }

    @Test
    public void jsonOpsRoundTripAndBadInput() {
        Item item = new Item();
        item.name = "rom";
        item.size = 3;
        Item back = JsonOps.fromJson(JsonOps.toJson(item), Item.class);
        assertEquals("rom", back.name);
        assertEquals(3, back.size);
        assertNull(JsonOps.fromJson("{not json", Item.class));
        assertNull(JsonOps.fromJson(null, Item.class));
    }

    @Test
    public void archiveUtilsExtractsSevenZ() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File dir = Files.createTempDirectory("archive").toFile();
        File archive = new File(dir, "rootfs.7z");
        byte[] content = "version=1".getBytes(StandardCharsets.UTF_8);
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            SevenZArchiveEntry folder = new SevenZArchiveEntry();
            folder.setName("system");
            folder.setDirectory(true);
            out.putArchiveEntry(folder);
            out.closeArchiveEntry();
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName("system/guestOSInfo");
            entry.setSize(content.length);
            out.putArchiveEntry(entry);
            out.write(content);
            out.closeArchiveEntry();
        }
        List<String> progress = new ArrayList<>();
        File outDir = new File(dir, "out");
        assertTrue(ArchiveUtils.extract(context, archive.getAbsolutePath(), outDir.getAbsolutePath(),
                (name, p) -> progress.add(name + "@" + p)));
        assertEquals("version=1", FileUtils.readText(new File(outDir, "system/guestOSInfo")));
        assertEquals("[system/guestOSInfo@1.0]", progress.toString());
        assertEquals("[system, system/guestOSInfo]", ArchiveUtils.listEntries(context, archive.getAbsolutePath()).toString());
        assertEquals("version=1", ArchiveUtils.readEntry(context, archive.getAbsolutePath(), "system/guestOSInfo"));
        assertNull(ArchiveUtils.readEntry(context, archive.getAbsolutePath(), "missing"));
        assertFalse(ArchiveUtils.extract(context, new File(dir, "none.7z").getAbsolutePath(), outDir.getAbsolutePath()));
    }

    @Test
    public void systemPropertiesFallsBackToDefault() {
        assertEquals("fallback", SystemProperties.get("persist.galtator.test.unset", "fallback"));
    }
}
