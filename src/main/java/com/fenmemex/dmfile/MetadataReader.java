/*
 * Does all its work in the constructor: it picks the item or directory record beside the entry,
 * reads it, classifies the change and re-serialises the record. The getters only return those
 * stored results, and read failures are reported to the caller's handler as well as in result.
 */
package com.fenmemex.dmfile;

import com.fenmemex.dmfile.metadata.MetadataRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

/**
 * Reads the record of a work-area entry (a file, a directory, or an entry known only from its
 * record) and tells how the entry changed since (RFScan.CHANGETYPE_* bits): unchanged (1) when a
 * file's time, size and MD5 match its record, modified (2) otherwise, deleted (4) when only the
 * record is left, added (8) when there is no record, moved (0x10) when the record has a
 * moved-from value.
 */
public class MetadataReader {

    /**
     * Receives a message code, the message text and the exception that caused it.
     */
    public interface ReaderErrorHandler {
        void add(String code, String error, Exception e);
    }

    private int result;
    private String metadataStr;
    private long diskSize;
    private int changeState;
    private boolean directory;

    public MetadataReader(String entryPath, boolean newFormat, ReaderErrorHandler errH) {
        File entry = new File(entryPath);
        File itemRecord = new File(MetadataRecord.makeItemMetadataFilename(entryPath));
        File dirRecord = new File(MetadataRecord.makeDirectoryMetadataFilename(entryPath));
        // A path that no longer exists is a directory only if a directory record remains and no
        // item record does; with both records left it is treated as an item.
        directory = entry.isDirectory() || (!entry.exists() && !itemRecord.exists() && dirRecord.exists());
        File record = directory ? dirRecord : itemRecord;
        // Taken before any check; File.length gives 0 for a missing entry.
        diskSize = entry.length();
        if (!record.exists()) {
            // With no record, an existing entry is added (8) with MD_NO_METADATA, and a missing
            // one gets MD_INVALID_FILENAME and state 0; metadataStr stays null.
            result = entry.exists() ? BaseMetadata.MD_NO_METADATA : BaseMetadata.MD_INVALID_FILENAME;
            changeState = entry.exists() ? 8 : 0;
            return;
        }
        BaseMetadata md;
        try {
            FileInputStream is = new FileInputStream(record);
            try {
                md = MetadataFiles.read(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            // changeState keeps 0 and metadataStr stays null on this path.
            errH.add("MDHDMN451034E", "Error: Failed to read metadata for " + entryPath, e);
            result = BaseMetadata.MD_READ_ERROR;
            return;
        }
        // -1 keeps the "modified=" line out of the string; only an existing, unmoved item gets 0
        // or 1.
        int modified = -1;
        String movedFrom = md.getMovedFrom();
        // A moved-from value takes precedence over every other state, even when the entry is gone.
        if (movedFrom != null && movedFrom.length() != 0) {
            changeState = 0x10;
        } else if (!entry.exists()) {
            changeState = 4;
        } else if (directory) {
            changeState = 1;
        } else {
            modified = isModified(entry, (ItemMetadata) md) ? 1 : 0;
            changeState = modified == 1 ? 2 : 1;
        }
        result = BaseMetadata.MD_SUCCESS;
        // Written only after a successful read, so getMetadataStr is non-null exactly when result
        // is MD_SUCCESS.
        metadataStr = MetadataStrings.write(md, modified, newFormat);
    }

    private static boolean isModified(File file, ItemMetadata md) {
        ItemMetadata now = new ItemMetadata();
        // Passing the time through an ItemMetadata truncates it to whole seconds, matching how the
        // stored time was kept.
        now.setModTime(new Date(file.lastModified()));
        // Time and size are checked first; the file is read and hashed only when both match.
        if (now.compareToModTime(md.getModTime()) != 0 || file.length() != md.getFetchSize())
            return true;
        try {
            FileInputStream is = new FileInputStream(file);
            try {
                MetadataUtils.populateItemMetadata(now, is, 8192);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            // A file that cannot be read counts as modified.
            return true;
        }
        // A record without a checksum gives null here and so counts as modified.
        return !Arrays.equals(now.getChecksum(), md.getChecksum());
    }

    public int getResult() {
        return result;
    }

    public String getMetadataStr() {
        return metadataStr;
    }

    public long getDiskSize() {
        return diskSize;
    }

    public int getChangeState() {
        return changeState;
    }

    public boolean isDirectory() {
        return directory;
    }
}
