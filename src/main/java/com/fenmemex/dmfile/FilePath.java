package com.fenmemex.dmfile;

/**
 * A path on a platform (FilePlatforms codes), held with '/' separators. On Windows a backslash
 * separates too, and names compare without case.
 */
public class FilePath {
    private String path;
    private int platform;

    public FilePath(String path, int platform) {
        this.platform = platform;
        this.path = platform == 6 ? path.replace('\\', '/') : path;
    }

    public String toString() {
        return path;
    }

    /**
     * The path of entry relative to root, with '/' separators; null when entry is not under root.
     */
    public static String subPath(FilePath root, FilePath entry) {
        String r = root.path.endsWith("/") ? root.path : root.path + "/";
        String e = entry.path;
        boolean under = root.platform == 6 ? e.regionMatches(true, 0, r, 0, r.length()) : e.startsWith(r);
        return under ? e.substring(r.length()) : null;
    }
}
