package com.fenmemex.dmfile.metadata;

import com.fenmemex.dmfile.MetadataStrings;
import com.fenmemex.dmfile.MetadataUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * The record of a work file just written: the item fields from the server's metadata string, and
 * the modification time, size and MD5 of the file.
 */
public class ItemMetadata extends MetadataRecord {

    public ItemMetadata(String metaData, File file) throws IOException {
        com.fenmemex.dmfile.ItemMetadata md = (com.fenmemex.dmfile.ItemMetadata) MetadataStrings.read(metaData);
        md.setModTime(new Date(file.lastModified()));
        FileInputStream is = new FileInputStream(file);
        try {
            MetadataUtils.populateItemMetadata(md, is, 8192);
        } finally {
            is.close();
        }
        metadata = md;
    }
}
