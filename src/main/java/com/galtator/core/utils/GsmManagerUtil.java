/*
 * Singleton that reads telephony data from the host device and serves it as strings, with "null"
 * as the fallback. initializeGsmManager must run first: it stores the context, hands environment
 * values to NativeUtil.initGSMData, and sets ready and telephonyManager only when its checks pass,
 * and isAvailable gates most getters and listener callbacks on those three fields.
 * startPhoneStateListener registers one listener that fills signalValues from signal strengths and
 * two per-slot listeners that overwrite the shared cid and lac fields, which Ref_GetCid and
 * Ref_GetLac read. startListener is separate: it builds a one-off SimulationCellInfo list from
 * host cells or environment values and passes it to a callback.
 */
package com.galtator.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.galtator.model.RomInfo;
import com.galtator.model.SimulationCellInfo;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.model.VMOSPropertyInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GsmManagerUtil {

    public static final String TAG = "GsmManagerUtil";
    // sim卡的状态监听：信号状态、基站位置
    public CellStateListener simListener;
    /**
     * Per-slot location listeners, created with listen type 2 and bound to the subId of slot 0 and
     * slot 1 respectively; simListener above is the type 1 signal-strength listener.
     */
    public CellStateListener sim0Listener;
    public CellStateListener sim1Listener;
    /**
     * Fourteen slots start as the string "null"; onSignalStrengthsChanged copies tokens only into
     * indexes 0 to 12, so index 13 stays "null", and GsmUtil reads indexes 1 to 12 through
     * getSingle.
     */
    public String[] signalValues = {"null", "null", "null", "null", "null", "null",
            "null", "null", "null", "null", "null", "null", "null", "null"};
    /**
     * Set to true only in initializeGsmManager, when SDK is P or lower and both phone-state and
     * coarse-location permissions are granted; nothing shown resets it.
     */
    public boolean ready;
    public TelephonyManager telephonyManager;
    public Context context;
    /**
     * -1 means unknown, and Ref_GetCid and Ref_GetLac turn it into "null"; both fields are written
     * by Ref_GetCellInfo and by every per-slot location callback, so the latest writer wins.
     */
    public int cid = -1;
    public int lac = -1;

    public static GsmManagerUtil getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Refreshes cid and lac from getCellLocation as a side effect and always returns the fixed
     * marker "getlaccid", even when unavailable, denied or failing, so callers read the values
     * afterwards through Ref_GetCid and Ref_GetLac.
     */
    public String Ref_GetCellInfo(int index, int len) {
        if (isAvailable()) {
            try {
                if (telephonyManager.getPhoneType() ==  TelephonyManager.PHONE_TYPE_CDMA){
                    // The CDMA branch needs fine or coarse location; with neither granted it
                    // returns before touching cid or lac.
                    if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                            && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                        return "getlaccid";
                    }
                    // For CDMA the base station id is stored as cid and the network id as lac.
                    CdmaCellLocation cdmaLocation = ((CdmaCellLocation) telephonyManager.getCellLocation());
                    if (cdmaLocation != null) {
                        cid = cdmaLocation.getBaseStationId();
                        lac = cdmaLocation.getNetworkId();
                    }
                } else {
                    // If the location is not a GsmCellLocation the cast throws, the empty catch
                    // swallows it, and cid and lac keep their previous values.
                    GsmCellLocation gsmLocation = ((GsmCellLocation) telephonyManager.getCellLocation());
                    if (gsmLocation != null) {
                        cid = gsmLocation.getCid();
                        lac = gsmLocation.getLac();
                    }
                }
            } catch (Exception ex) {

            }
        }
        return "getlaccid";
    }


    public String Ref_GetCid(int index, int len) {
        // Reads the stored value without checking isAvailable; for example cid 4321 gives "4321"
        // and -1 gives "null".
        return cid != -1 ? cid + "" : "null";
    }


    public String Ref_GetIccid(int index, int len) {
        if (isAvailable()) {
            try {
                String result = "";
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            } catch (Exception ex) {

            }
        }
        return "null";
    }


    public String Ref_GetLac(int index, int len) {
        return lac != -1 ? lac + "" : "null";
    }


    /**
     * Returns the numeric operator string from the telephony service, or "null" when unavailable,
     * empty, null or throwing.
     */
    public String Ref_GetNetworkOperatorNumber(int index, int len) {
        if (isAvailable()) {
            try {
                String result = telephonyManager.getNetworkOperator();
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            } catch (Exception ex) {

            }
        }
        return "null";
    }

    public String Ref_GetNetworkType(int index, int len) {
        if (isAvailable()) {
            try {
                // The network type integer is returned in decimal text, for example 3 gives "3".
                return telephonyManager.getNetworkType() + "";
            } catch (Exception ex) {
                return "null";
            }
        }
        return "null";
    }

    public String Ref_GetPhoneNumber(int index, int len) {
        if (isAvailable()) {
            try {
                String result = "";
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            } catch (Exception ex) {

            }
        }
        return "null";
    }


    public String Ref_Getimei(int index, int len) {
        if (isAvailable())
            try {
                String result = "";
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            } catch (Exception ex) {

            }
        return "null";
    }

    public String Ref_Getimsi(int index, int len) {
        if (isAvailable())
            try {
                String result = "";
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            } catch (Exception ex) {

            }
        return "null";
    }

    /**
     * Forwards only when a context has been set and returns "null" in every case.
     */
    public String Ref_MyCallPhone(String data) {
        if (context != null) {
            callPhone(data);
        }
        return "null";
    }

    // 通过反射获取卡槽对应的 subId
    public final int getSubId(Context ctx, int slot) {
        // Calls the getSubId(int) method found by reflection on the runtime SubscriptionManager
        // class and returns the first array element; a null result, a missing method or an empty
        // array (the index throws and is caught) all give -1.
        try {
            SubscriptionManager sm = (SubscriptionManager) ctx.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            Class<?> clz = Class.forName(sm.getClass().getName());
            Method methodGetSubId = clz.getMethod("getSubId", int.class);
            Object subIds = methodGetSubId.invoke(sm, slot);
            if (subIds != null) {
                return ((int[]) subIds)[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public final void callPhone(String data) {
    }


    public final boolean isAvailable() {
        // True only after initializeGsmManager has stored a context, obtained a TelephonyManager
        // and set ready; every Ref_ getter except Ref_GetCid and Ref_GetLac falls back when false.
        return telephonyManager != null && context != null && ready;
    }

    /**
     * Holder class whose static INSTANCE is built when the class is first initialized, which
     * happens on the first get call.
     */
    public static class InstanceHolder {
        // 在首次使用时创建单例
        public static final GsmManagerUtil INSTANCE = new GsmManagerUtil();

        private InstanceHolder() {
        }

        public static GsmManagerUtil get() {
            return INSTANCE;
        }
    }

    public String getSingle(int value) {
        // Locks on the singleton while reading; value must lie in 0 to 13 or the array access
        // throws.
        synchronized (this) {
            return signalValues[value];
        }
    }

    public void initializeGsmManager(Context context, VMOSEnvInfo envInfo) {
        this.context = context;
        // Falls back to 13 when the environment value is null or not a number.
        int networktype = 13;
        try {
            networktype = Integer.parseInt(envInfo.getNetworktype());
        } catch (Exception ignored) {
        }
        Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
        Ref_GetLac(1, 2);
        Ref_GetCid(1, 2);
        // Native GSM data is passed before any early return, so it is set even when the telephony
        // service is missing or the SDK check below stops initialization.
        NativeUtil.initGSMData(networktype, "0", "0", envInfo.getNetworkoperator(),
                envInfo.getNetworkoperatorname(), envInfo.getImei(), envInfo.getIccid(),
                envInfo.getImsi(), envInfo.getPhone_number());
        // Early returns leave ready false and telephonyManager null, so isAvailable stays false.
        if (service == null) {
            return;
        }
        // Above Android P the method stops here, so the Ref_ getters and startPhoneStateListener
        // do nothing useful on those versions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return;
        }
        // ready needs both permissions, but telephonyManager is assigned below whether or not they
        // are granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            ready = true;
        }
        if (service instanceof TelephonyManager) {
            this.telephonyManager = (TelephonyManager) service;
        }
    }

    /**
     * Reports cell data to the callback at most once per call rather than listening continuously;
     * it returns without a callback when context is null or the ROM's Android version value is 7.
     */
    public void startListener(OnCellInfoChangeListener l, VMOSEnvInfo envInfo, VMOSPropertyInfo propertyInfo, RomInfo romInfo) {
        if (context == null || romInfo.getAndroidVersion().getValue() == 7) {
            return;
        }
        // Host cells are read only with both location permissions and the GSM penetrate flag;
        // otherwise the else branch reports one cell built from environment values.
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && propertyInfo.isEnableGSMPenetrate()) {
            try {
                // Uses a fresh local TelephonyManager, so this path does not depend on ready or
                // the field set in initializeGsmManager.
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                List<SimulationCellInfo> cellInfoList = new ArrayList<>();
                List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
                String simOperator = telephonyManager.getNetworkOperator();
                // Environment mcc and mnc are defaults; a non-empty host operator overrides them
                // by splitting after three characters, for example "12345" gives mcc 123 and mnc
                // 45, and a non-numeric part throws into the outer catch with no callback.
                int mcc = Integer.parseInt(TextUtils.isEmpty(envInfo.getMcc()) ? "460" : envInfo.getMcc());
                int mnc = Integer.parseInt(TextUtils.isEmpty(envInfo.getMnc()) ? "00" : envInfo.getMnc());
                if (!TextUtils.isEmpty(simOperator)) {
                    mcc = Integer.parseInt(simOperator.substring(0, 3));
                    mnc = Integer.parseInt(simOperator.substring(3));
                }
                // With no modern cell list it falls back to the legacy CellLocation, producing at
                // most one entry, calls back only if one was added, and returns.
                if (cellInfos == null || cellInfos.size() == 0) {
                    CellLocation location = telephonyManager.getCellLocation();
                    if (location instanceof CdmaCellLocation) {
                        CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) location;
                        cellInfoList.add(new SimulationCellInfo(mcc, mnc, cdmaCellLocation.getNetworkId(), cdmaCellLocation.getBaseStationId(), 380));
                    } else if (location instanceof GsmCellLocation) {
                        GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
                        cellInfoList.add(new SimulationCellInfo(mcc, mnc, gsmCellLocation.getLac(), gsmCellLocation.getCid(), 380));
                    }
                    if (cellInfoList.size() > 0) {
                        l.onCellInfoChange(cellInfoList);
                    }
                    com.galtator.logger.Logger.log("getSimulationCellInfoList all is null  size:  " + cellInfoList.size());
                    return;
                }
                // GSM, LTE and WCDMA entries take mcc and mnc from their own identity, while CDMA
                // identities have none and use the values derived above; LTE passes tac, ci and
                // pci, the others pass lac, cid and a fixed 380, and unlisted types are only
                // logged.
                for (CellInfo cellInfo : cellInfos) {
                    if (cellInfo instanceof CellInfoGsm) {
                        final CellIdentityGsm identityGsm = ((CellInfoGsm) cellInfo).getCellIdentity();
                        cellInfoList.add(new SimulationCellInfo(identityGsm.getMcc(), identityGsm.getMnc(), identityGsm.getLac(), identityGsm.getCid(), 380));
                    } else if (cellInfo instanceof CellInfoCdma) {
                        final CellIdentityCdma identityCdma = ((CellInfoCdma) cellInfo).getCellIdentity();
                        cellInfoList.add(new SimulationCellInfo(mcc, mnc, identityCdma.getNetworkId(), identityCdma.getBasestationId(), 380));
                    } else if (cellInfo instanceof CellInfoLte) {
                        final CellIdentityLte identityLte = ((CellInfoLte) cellInfo).getCellIdentity();
                        cellInfoList.add(new SimulationCellInfo(identityLte.getMcc(), identityLte.getMnc(), identityLte.getTac(), identityLte.getCi(), identityLte.getPci()));
                    } else if (cellInfo instanceof CellInfoWcdma) {
                        final CellIdentityWcdma identityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
                        cellInfoList.add(new SimulationCellInfo(identityWcdma.getMcc(), identityWcdma.getMnc(), identityWcdma.getLac(), identityWcdma.getCid(), 380));
                    } else {
                        com.galtator.logger.Logger.log("getSimulationCellInfoList dismiss " + cellInfo);
                    }
                }
                if (cellInfoList.size() > 0) {
                    l.onCellInfoChange(cellInfoList);
                }
                com.galtator.logger.Logger.log("getSimulationCellInfoList size:  " + cellInfoList.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                String value = envInfo.getMcc();
                String mcc = TextUtils.isEmpty(value) ? "460" : value;
                value = envInfo.getMnc();
                String mnc = TextUtils.isEmpty(value) ? "00" : value;
                // Missing cid and lac fall back to fixed defaults; a non-numeric mcc or mnc throws
                // into the catch and no callback is made, yet the log line below still runs.
                int cid = envInfo.getCellCid() == null ? 13845893 : envInfo.getCellCid();
                int lac = envInfo.getCellLac() == null ? 29521 : envInfo.getCellLac();
                List<SimulationCellInfo> cellInfoList = new ArrayList<>();
                cellInfoList.add(new SimulationCellInfo(Integer.parseInt(mcc), Integer.parseInt(mnc), lac, cid, 380));
                l.onCellInfoChange(cellInfoList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            com.galtator.logger.Logger.log("getSimulationCellInfoList not permission");
        }
    }

    public void startPhoneStateListener() {
        // Does nothing unless isAvailable; listeners are created once and reused, so a second call
        // registers the same objects again.
        if (isAvailable())
            try {
                if (simListener == null)
                    simListener = new CellStateListener(1,0);
                telephonyManager.listen(simListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                // A slot whose lookup fails gets -1, which is still passed on to initSubId.
                int subId0 = getSubId(context, 0);
                int subId1 = getSubId(context, 1);
                if (sim0Listener == null) {
                    sim0Listener =new CellStateListener(2, subId0);
                }
                if (sim1Listener == null) {
                    sim1Listener = new CellStateListener(2, subId1);
                }
                // Both per-slot listeners go through the same TelephonyManager; which subscription
                // each follows depends on the mSubId set by reflection in initSubId.
                telephonyManager.listen(sim0Listener, PhoneStateListener.LISTEN_CELL_LOCATION);
                telephonyManager.listen(sim1Listener, PhoneStateListener.LISTEN_CELL_LOCATION);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    /**
     * Inner class, so its callbacks write the enclosing singleton's cid, lac and signalValues;
     * listen type 1 handles signal strengths and any type above 1 handles cell locations.
     */
    public class CellStateListener extends PhoneStateListener {
        public int listenType;
        /**
         * Stays -1 unless getCurrentPhoneType succeeds, and every value other than CDMA is handled
         * as GSM in onCellLocationChanged.
         */
        public int phoneType = -1;

        public CellStateListener(int type, int subId) {
            this.listenType = type;
            // Only per-slot listeners bind a subscription; the type 1 listener ignores its subId
            // argument.
            if (listenType>1) {
                initSubId(subId);
            }

        }

        // 通过反射把监听器绑定到指定 subId，并读取该卡的电话类型
        public final void initSubId(int subId) {
            if (!isAvailable()) {
                return;
            }
            try {
                // getSuperclass is PhoneStateListener because this class extends it directly, so
                // this writes its mSubId field; a failure is printed and the phone-type lookup
                // below still runs.
                Field declaredField = getClass().getSuperclass().getDeclaredField("mSubId");
                declaredField.setAccessible(true);
                declaredField.set(this, subId);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            try {
                // Calls getCurrentPhoneType(int) by reflection for the given subId; any listed
                // failure is printed and leaves phoneType at -1.
                Class<?> clz = Class.forName(telephonyManager.getClass().getName());
                Method methodIsMultiSim = clz.getMethod("getCurrentPhoneType", int.class);
                phoneType = (int) methodIsMultiSim.invoke(telephonyManager, new Object[]{subId});
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            super.onCellLocationChanged(location);
            if (!isAvailable()) {
                return;
            }
            // Both per-slot listeners write the same cid and lac, so after updates from both slots
            // the fields hold whichever callback ran last.
            if (listenType > 1) {
                try {
                    if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                        // A null location passes the cast and is skipped by the null check; a
                        // location of the other type throws and is swallowed.
                        final CdmaCellLocation cdmaLocation = ((CdmaCellLocation) location);
                        if (cdmaLocation != null) {
                            cid = cdmaLocation.getBaseStationId();
                            lac = cdmaLocation.getNetworkId();
                            int systemId = cdmaLocation.getSystemId();
                        }
                    } else {
                        final GsmCellLocation gsmLocation = ((GsmCellLocation) location);
                        if (gsmLocation != null) {
                            cid = gsmLocation.getCid();
                            lac = gsmLocation.getLac();
                        }
                    }
                } catch (Exception ignored) {
                }

            }

        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            if (!isAvailable()) {
                return;
            }
            // Only the type 1 listener handles this; toString is split on single spaces and, when
            // there are at least 13 tokens, tokens 0 to 12 are copied, so a 20-token string keeps
            // its first 13 and a 10-token string leaves signalValues unchanged.
            if (listenType == 1 && signalStrength != null) {
                String gsmAllValueStr = signalStrength.toString();
                try {
                    String[] split = gsmAllValueStr.split(" ");
                    if (split.length >= 13) {
                        for (int i = 0; i < 13; i++) {
                            signalValues[i] = split[i];
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Receives the list built by startListener, called synchronously on the thread that called
     * startListener and only with a non-empty list on the host-cell path.
     */
    public interface OnCellInfoChangeListener {
        void onCellInfoChange(List<SimulationCellInfo> infoList);
    }
}
