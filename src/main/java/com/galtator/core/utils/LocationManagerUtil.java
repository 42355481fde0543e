package com.galtator.core.utils;

/**
 * Host location helpers. SvInfos carries one satellite of a GNSS status to the native side
 * (NativeUtil.GnsSVInfoList); its fields mirror android.location.GnssStatus per satellite.
 */
public class LocationManagerUtil {

    public static class SvInfos {
        public int svid;
        public int constellationType;
        public float cn0DbHz;
        public float elevation;
        public float azimuth;
        public boolean hasEphemeris;
        public boolean hasAlmanac;
        public boolean usedInFix;
    }
}
