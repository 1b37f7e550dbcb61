package com.fenmemex.dmfile;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MetadataUtils {

    /**
     * Sets the fetch size to the number of bytes read and the checksum to their MD5.
     */
    public static void populateItemMetadata(ItemMetadata md, InputStream is, int bufSize) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        byte[] buf = new byte[bufSize];
        long size = 0;
        int n;
        while ((n = is.read(buf)) != -1) {
            digest.update(buf, 0, n);
            size += n;
        }
        md.setFetchSize(size);
        md.setChecksum(digest.digest());
    }
}
