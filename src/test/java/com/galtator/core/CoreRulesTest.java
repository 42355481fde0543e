package com.galtator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.galtator.env.EnvPaths;
import com.galtator.model.RomInfo;
import com.galtator.model.VMOSPropertyInfo;
import com.galtator.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreRulesTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void environmentSetupWritesPropertyFiles() throws Exception {
        File root = new File(context.getCacheDir(), "root");
        VMOSPropertyInfo property = new VMOSPropertyInfo();
        property.enableAdb = true;
        property.enableRoot = false;
        java.lang.reflect.Field black = VMOSPropertyInfo.class.getDeclaredField("packageNameBlacklist");
        black.setAccessible(true);
        black.set(property, Arrays.asList("a.b", "", "c.d"));
        VmEnvironmentSetup setup = new VmEnvironmentSetup(context, 1, new RomInfo(), null, property, false);
        FileUtils.writeString(new File(root, "data/misc/pkgs/pkg_filter.txt"), "old");

        setup.writeConfigFiles(root.getAbsolutePath(), 1, null, property);

        assertEquals("5666", FileUtils.readString(new File(root, "data/property/persist.adb.tcp.port")));
        assertEquals("0", FileUtils.readString(new File(root, "data/property/persist.root.enable")));
        assertEquals("{\"appPackageNames\":[\"a.b\",\"c.d\"]}", FileUtils.readString(new File(root, "data/misc/pkgs/forb_ins.txt")));
        // No launcher config: the filter list is removed.
        assertFalse(new File(root, "data/misc/pkgs/pkg_filter.txt").exists());
        assertTrue(new File(root, "data/misc/netinfo/info.txt").exists());
    }

    @Test
    public void firewallRulesAreOneJsonObjectWithThreeArrays() throws Exception {
        com.galtator.sdk.AppContext2.setApplication((android.app.Application) context);
        FirewallRuleStore.FirewallRule rule = new FirewallRuleStore.FirewallRule();
        rule.callerPkg = "x.y";
        rule.allow = false;
        FirewallRuleStore.activityRules.clear();
        FirewallRuleStore.serviceRules.clear();
        FirewallRuleStore.broadcastRules.clear();
        FirewallRuleStore.activityRules.add(rule);
        File out = new File(EnvPaths.getRootfsDir(2), FirewallRuleStore.IFW_CONFIG_PATH);
        out.getParentFile().mkdirs();

        FirewallRuleStore.writeRules(context, 2);

        JSONObject json = new JSONObject(FileUtils.readString(out));
        assertEquals(1, json.getJSONArray("activities").length());
        assertFalse(json.getJSONArray("activities").getJSONObject(0).getBoolean("allow"));
        assertEquals("x.y", json.getJSONArray("activities").getJSONObject(0).getString("callerPkg"));
        assertEquals(0, json.getJSONArray("services").length());
        assertEquals(0, json.getJSONArray("broadcasts").length());
    }

    /** The guest's install reports (type 7) complete the waiter of their path, for this VM only. */
    @Test
    public void installReportsCompleteTheWaiterOfTheirPath() {
        VmEventDispatcher dispatcher = new VmEventDispatcher(1, () -> { });
        dispatcher.onMessage(new com.galtator.exsocket.EngineData(1, 7, 0, 0, 1, null, "/a.apk", null));
        assertTrue(com.galtator.rendezvous.Rendezvous.obtain("install_app_/a.apk").isTrueValue());
        dispatcher.onMessage(new com.galtator.exsocket.EngineData(1, 7, 0, 0, 12, null, "/b.apk", null));
        assertFalse(com.galtator.rendezvous.Rendezvous.obtain("install_app_/b.apk").isTrueValue());
        dispatcher.onMessage(new com.galtator.exsocket.EngineData(2, 7, 0, 0, 1, null, "/c.apk", null));
        assertFalse(com.galtator.rendezvous.Rendezvous.stored.containsKey("install_app_/c.apk"));
    }
}
