package com.galtator.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void resultSucceedsWithoutMessageAndFailsWithTheExceptionMessage() {
        Result ok = Result.succeed();
        Result failed = Result.failure(new FileNotFoundException("/x.apk (file does not exist)"));
        assertTrue(ok.isSucceed());
        assertNull(ok.getMessage());
        assertFalse(failed.isSucceed());
        assertEquals("/x.apk (file does not exist)", failed.getMessage());
    }

    @Test
    public void onlyBootedVmIsRunningAndOnlyStatesWithoutVmProcessAreShutdown() {
        assertTrue(VMOSStateInfo.isRunning(4));
        assertFalse(VMOSStateInfo.isRunning(3));
        assertFalse(VMOSStateInfo.isShutdown(3));
        assertFalse(VMOSStateInfo.isShutdown(5));
        assertTrue(VMOSStateInfo.isShutdown(2));
        assertTrue(VMOSStateInfo.isShutdown(8));
    }

    @Test
    public void romAbisDecideWordSizes() {
        RomInfo both = RomInfo.getRomInfoFromGuestOsInfo("{\"supportAbis\":\"arm,arm64\",\"solution\":\"kernel\"}");
        RomInfo only32 = RomInfo.getRomInfoFromGuestOsInfo("{\"supportAbis\":\"armeabi-v7a\"}");
        assertTrue(both.isSupport32bit() && both.isSupport64bit());
        assertEquals(RomInfo.VMOSSolutionTag.KERNEL, both.getVMOSSolutionTag());
        assertTrue(only32.isSupport32bit());
        assertFalse(only32.isSupport64bit());
        assertEquals(RomInfo.VMOSSolutionTag.CONTAINER, only32.getVMOSSolutionTag());
    }

    @Test
    public void vmConfigSurvivesParcelRoundTrip() {
        VMOSPropertyInfo property = new VMOSPropertyInfo();
        property.enableAdb = true;
        property.setPreinstallConfig(java.util.Collections.singletonList(
                PreinstallConfig.createSystemApp("/a/launcher.apk", "Launcher3QuickStep", "Launcher3QuickStep.apk")));
        VmConfig config = new VmConfig.Builder()
                .setEnvInfo(VMOSEnvInfo.generateEnvInfoByDefaultStatic(AndroidVersion.ANDROID_9_0, true))
                .setPropertyInfo(property)
                .setStartTimeout(120000L)
                .build();
        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        VmConfig copy = VmConfig.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(120000L, copy.getStartTimeout());
        assertEquals(config.getEnvInfo().getImei(), copy.getEnvInfo().getImei());
        assertEquals(AndroidVersion.ANDROID_9_0, copy.getEnvInfo().getAndroidVersion());
        assertTrue(copy.getPropertyInfo().isEnableAdb());
        assertEquals(PreinstallConfig.TYPE.SYSTEM_APP, copy.getPropertyInfo().getPreinstallConfig().get(0).getType());
    }
}
