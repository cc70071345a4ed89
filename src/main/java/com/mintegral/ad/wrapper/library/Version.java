/*
 * Turns the fixed version name into a numeric version code, and also returns the name unchanged.
 */
package com.mintegral.ad.wrapper.library;

public final class Version {

    /**
     * example: {major}.{minor}.{build}
     */
    private static final String VERSION_NAME = "v_1.0.0";

    private Version() {
    }

    public static int getVersionCode() {
        String versionName = VERSION_NAME.replace("v_", "").trim();
        String[] s = versionName.split("\\.");

        int major = Integer.parseInt(s[0]);
        int minor = Integer.parseInt(s[1]);
        int micro = Integer.parseInt(s[2]);

        StringBuilder sb = new StringBuilder();

        // Each part becomes "000" when zero and part×100 otherwise, and the three strings are
        // joined: "v_1.0.0" gives "100"+"000"+"000", which parses to 100000000.
        sb.append((0 == major) ? "000" : String.valueOf(major * 100));

        sb.append((0 == minor) ? "000" : String.valueOf(minor * 100));

        sb.append((0 == micro) ? "000" : String.valueOf(micro * 100));

        return Integer.parseInt(sb.toString());
    }

    public static String getVersionName(){
        return VERSION_NAME;
    }

}
