/*
 * Keeps component firewall rules for activities, services and broadcasts in three static lists and
 * writes them as one JSON object to a file inside a VM's rootfs. addDefaultRules and addRules
 * append to the lists and then call writeRules, which rebuilds the whole object through putRules
 * and overwrites the file. The lists are static, so they are shared by every index and last for
 * the process. Each write therefore includes every rule added so far, and repeated calls add
 * duplicate entries.
 */
package com.galtator.core;

import android.content.Context;

import com.galtator.env.EnvPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirewallRuleStore {

    public static final boolean ENABLED = true;
    public static final String IFW_CONFIG_PATH = "data/misc/pkgs/vmos_ifw.txt";

    /**
     * The three lists map to the activities, services and broadcasts keys in the written JSON, in
     * that order.
     */
    public static List<FirewallRule> activityRules = new ArrayList<>();
    public static List<FirewallRule> serviceRules = new ArrayList<>();
    public static List<FirewallRule> broadcastRules = new ArrayList<>();

    public final static String ACTIVITIES_KEY = "activities";
    public final static String SERVICES_KEY = "services";
    public final static String BROADCASTS_KEY = "broadcasts";

    /**
     * One rule as written to JSON, where each field becomes a key of the same name. allow and
     * visible start true, while preventAllCallers starts false.
     */
    public static class FirewallRule {
        public String callerPkg;
        public boolean allow = true;
        public boolean preventAllCallers = false;
        public boolean visible = true;

        public String componentPkg;
        public String componentClz;
        public String action;
        public String data;
        public int flag;

        @Override
        public String toString() {
            return "VmosWall{" +
                    "callerPkg='" + callerPkg + '\'' +
                    ", allow=" + allow +
                    ", preventAllCallers=" + preventAllCallers +
                    ", visible=" + visible +
                    ", componentPkg='" + componentPkg + '\'' +
                    ", componentClz='" + componentClz + '\'' +
                    ", action='" + action + '\'' +
                    ", data='" + data + '\'' +
                    ", flag=" + flag +
                    '}';
        }
    }


    public static void writeRules(Context context, int index) {
        // Output shape is {"activities":[...],"services":[...],"broadcasts":[...]}, and an empty
        // list gives an empty array.
        JSONObject vmosRules = new JSONObject();
        putRules(ACTIVITIES_KEY, activityRules, vmosRules);
        putRules(SERVICES_KEY, serviceRules, vmosRules);
        putRules(BROADCASTS_KEY, broadcastRules, vmosRules);
        FileOutputStream out = null;
        try {
            File outFile = new File(EnvPaths.getRootfsDir(index), IFW_CONFIG_PATH);
            // mkdirs creates any missing parent directories too. If that fails, the stream open
            // below throws, and that is only printed.
            if (!outFile.getParentFile().exists()) {
                outFile.getParentFile().mkdirs();
            }

            // Opening without append truncates the file, so after each write it holds exactly the
            // current lists.
            out = new FileOutputStream(outFile);
            out.write(vmosRules.toString().getBytes());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The array is attached under key only at the end, so a JSONException drops that whole list
     * from the object instead of writing part of it. With org.json, putting a null value removes
     * the key, so unset string fields such as data are left out of the rule object rather than
     * written as null.
     */
    public static void putRules(String key, List<FirewallRule> rules, JSONObject jsonObject) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < rules.size(); i++) {
                FirewallRule rule = rules.get(i);
                JSONObject ruleObject = new JSONObject();

                ruleObject.put("callerPkg", rule.callerPkg);
                ruleObject.put("allow", rule.allow);
                ruleObject.put("preventAllCallers", rule.preventAllCallers);
                ruleObject.put("visible", rule.visible);
                ruleObject.put("componentPkg", rule.componentPkg);
                ruleObject.put("componentClz", rule.componentClz);
                ruleObject.put("action", rule.action);
                ruleObject.put("data", rule.data);
                ruleObject.put("flag", rule.flag);

                jsonArray.put(ruleObject);
            }
            jsonObject.put(key, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void addDefaultRules(Context context, int index) {

        // The same FirewallRule object goes into all three lists, so changing a field on one entry
        // changes it in every list.
        FirewallRule firewallRule = new FirewallRule();

        firewallRule.callerPkg = "mark.via";
        firewallRule.componentPkg = "tv.danmaku.bili";
        firewallRule.componentClz = "tv.danmaku.bili.ui.intent.IntentHandlerActivity";
        firewallRule.allow = false;
        firewallRule.action = "android.intent.action.VIEW";
        firewallRule.preventAllCallers = false;

        activityRules.add(firewallRule);
        serviceRules.add(firewallRule);
        broadcastRules.add(firewallRule);

        firewallRule = new FirewallRule();

        firewallRule.callerPkg = "com.android.launcher3";
        firewallRule.componentPkg = "com.android.vending";
        firewallRule.componentClz = "com.android.vending.AssetBrowserActivity";
        firewallRule.allow = false;
        firewallRule.action = "action:android.intent.action.MAIN";
        firewallRule.preventAllCallers = true;

        activityRules.add(firewallRule);
        serviceRules.add(firewallRule);
        broadcastRules.add(firewallRule);


        // Writes all current lists, not just these two rules. Calling this method twice adds both
        // rules again.
        writeRules(context, index);

    }

    /**
     * Parameters come in activities, broadcasts, services order, while the lists are filled in
     * activities, services, broadcasts order. A null list is skipped, and the file is rewritten
     * even when all three are null.
     */
    public static void addRules(Context context, int index, List<FirewallRule> activities, List<FirewallRule> broadcasts, List<FirewallRule> services) {
        if (activities != null) {
            activityRules.addAll(activities);
        }
        if (services != null) {
            serviceRules.addAll(services);
        }
        if (broadcasts != null) {
            broadcastRules.addAll(broadcasts);
        }

        writeRules(context, index);
    }
}
