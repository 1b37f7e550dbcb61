/*
 * Stores a record's text at the given record path, creating folders as needed, and deletes record
 * files by path.
 */
package com.fenmemex.dmfile.metadata;

import com.fenmemex.dmfile.MetadataFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes and deletes records in the metadata folders.
 */
public class MetadataSession {

    public void write(MetadataRecord record, String metadataPath) throws IOException {
        File f = new File(metadataPath);
        // Creates the metadata folder and any missing parents first; an existing record file is
        // overwritten.
        if (f.getParentFile() != null)
            f.getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(f);
        try {
            MetadataFiles.write(record.metadata, os);
        } finally {
            os.close();
        }
    }

    public void delete(String metadataPath) throws IOException {
        File f = new File(metadataPath);
        // A file that is already absent is not an error; only one still present after delete
        // throws.
        if (!f.delete() && f.exists())
            throw new IOException("Cannot delete " + metadataPath);
    }
}
