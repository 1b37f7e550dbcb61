package com.fenmemex.dmfile;

/**
 * The record of a work-area directory.
 */
public class DirectoryMetadata extends BaseMetadata {

    String type() {
        return "directory";
    }

    public void setNoMeta(boolean noMeta) {
        set("no-meta", String.valueOf(noMeta));
    }
}
