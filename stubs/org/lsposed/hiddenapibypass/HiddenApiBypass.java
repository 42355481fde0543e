// Stand-in for org.lsposed:hiddenapibypass, whose work is done on ART's own method tables. The host
// here (Robolectric on a JVM) has no ART and enforces no hidden-API restrictions, and the real
// library's static initialiser throws there. Only the member the project calls.
package org.lsposed.hiddenapibypass;

public final class HiddenApiBypass {
    private HiddenApiBypass() {
    }

    /**
     * Exempts the members whose signatures start with one of the prefixes. On this host every
     * member is reachable already, so the exemption holds and this answers true.
     */
    public static boolean addHiddenApiExemptions(String... signaturePrefixes) {
        return true;
    }
}
