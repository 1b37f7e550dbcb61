package com.fenmemex.dmfile.metadata;

import com.fenmemex.dmfile.BaseMetadata;

import java.io.File;

/**
 * A record to be kept in a metadata folder. Every directory D may hold D/.metadata; a file D/x
 * has its record at D/.metadata/x.item, a subdirectory D/s at D/.metadata/s.dir.
 */
public abstract class MetadataRecord {
    BaseMetadata metadata;

    public static String metadataDirname() {
        return ".metadata";
    }

    public static String itemMetadataSuffix() {
        return ".item";
    }

    public static String dirMetadataSuffix() {
        return ".dir";
    }

    public static String makeItemMetadataFilename(String path) {
        return recordFile(new File(path), itemMetadataSuffix());
    }

    /**
     * dirname and filename are server paths with '/' separators.
     */
    public static String makeItemMetadataFilename(String dirname, String filename) {
        return makeItemMetadataFilename(new File(dirname, filename).getPath());
    }

    public static String makeDirectoryMetadataFilename(String dirPath) {
        return recordFile(new File(dirPath), dirMetadataSuffix());
    }

    private static String recordFile(File entry, String suffix) {
        return new File(new File(entry.getParentFile(), metadataDirname()), entry.getName() + suffix).getPath();
    }
}
