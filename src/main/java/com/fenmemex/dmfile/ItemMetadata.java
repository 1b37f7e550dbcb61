/*
 * Gives typed access to the string map: modification time as whole epoch seconds under "mtime",
 * size under "fetch-size", MD5 as lowercase hex under "checksum", other fields as plain strings. A
 * null value removes its key. MetadataUtils.populateItemMetadata fills size and checksum through
 * the package-private setters.
 */
package com.fenmemex.dmfile;

import java.util.Date;

/**
 * The record of a work file: the item and revision it came from, and the modification time (whole
 * seconds), size and MD5 of the file when it was fetched.
 */
public class ItemMetadata extends BaseMetadata {

    String type() {
        return "item";
    }

    /**
     * Non-numeric stored text throws NumberFormatException.
     */
    public Date getModTime() {
        String s = get("mtime");
        return s == null ? null : new Date(Long.parseLong(s) * 1000);
    }

    /**
     * floorDiv keeps pre-1970 times in the second they fall in: -1500 ms is stored as -2, not -1.
     */
    public void setModTime(Date d) {
        set("mtime", d == null ? null : String.valueOf(Math.floorDiv(d.getTime(), 1000L)));
    }

    /**
     * Compares whole seconds; 0 when both times are the same second.
     */
    public int compareToModTime(Date d) {
        Date t = getModTime();
        // Both null gives 0, and exactly one null gives 1, so a missing stored time counts as
        // different.
        if (t == null || d == null)
            return t == d ? 0 : 1;
        // The stored time is already a whole second, so plain division is exact. Stored 1700000000
        // against 1700000000999 ms gives 1700000000 on both sides, so the result is 0.
        return Long.compare(t.getTime() / 1000, Math.floorDiv(d.getTime(), 1000L));
    }

    public long getFetchSize() {
        String s = get("fetch-size");
        // -1 marks no recorded size; it never equals a real file length.
        return s == null ? -1 : Long.parseLong(s);
    }

    void setFetchSize(long size) {
        set("fetch-size", String.valueOf(size));
    }

    public byte[] getChecksum() {
        String s = get("checksum");
        if (s == null)
            return null;
        // Two hex digits per byte, so "0aff" gives {0x0a, (byte) 0xff}; an odd trailing digit is
        // dropped.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    void setChecksum(byte[] b) {
        StringBuffer sb = new StringBuffer();
        // Each byte becomes two lowercase hex digits, high nibble first. The & 0xF masks undo sign
        // extension, so byte -1 gives "ff".
        for (int i = 0; i < b.length; i++)
            sb.append(Character.forDigit((b[i] >> 4) & 0xF, 16)).append(Character.forDigit(b[i] & 0xF, 16));
        setChecksumStr(sb.toString());
    }

    public void setChecksumStr(String hex) {
        set("checksum", hex);
    }

    public String getItemUid() {
        return get("item-uid");
    }

    public void setItemUid(String uid) {
        set("item-uid", uid);
    }

    public String getFileVersion() {
        return get("file-version");
    }

    public void setFileVersion(String version) {
        set("file-version", version);
    }

    public String getItemSpec() {
        return get("item-spec");
    }

    public void setItemSpec(String spec) {
        set("item-spec", spec);
    }

    public String getItemStatus() {
        return get("item-status");
    }

    public void setItemStatus(String status) {
        set("item-status", status);
    }

    /**
     * Only the exact text "true" counts; a missing key reads as false.
     */
    public boolean isExtracted() {
        return "true".equals(get("extracted"));
    }

    public void setExtracted(boolean extracted) {
        set("extracted", String.valueOf(extracted));
    }
}
