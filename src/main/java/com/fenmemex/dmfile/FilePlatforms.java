package com.fenmemex.dmfile;

/**
 * The OS codes of PVCSPath: 1 Unix, 6 Windows.
 */
public class FilePlatforms {

    public static int getPlatform() {
        String os = System.getProperty("os.name", "").toLowerCase();
        return os.indexOf("windows") != -1 ? 6 : 1;
    }
}
