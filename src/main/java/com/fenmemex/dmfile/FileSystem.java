/*
 * Converts between a file's permissions and an int mode in which bit 1 << i stands for BITS[i]. It
 * uses NIO POSIX permissions and falls back to java.io.File flags where the file system does not
 * support them. One shared instance is handed out.
 */
package com.fenmemex.dmfile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

/**
 * File modes as Unix permission bits (0400 owner read ... 0001 others execute). Where the file
 * system has no POSIX permissions, the owner bits follow the file's read, write and execute flags.
 */
public class FileSystem {
    private static final FileSystem local = new FileSystem();
    /**
     * Index i is the permission for bit 1 << i: index 0 is 0001 and index 8 is 0400. For example,
     * rw-r--r-- gives 0400|0200|0040|0004 = 0644.
     */
    private static final PosixFilePermission[] BITS = {
        PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
        PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
        PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ };

    public static FileSystem getLocalFileSystem() {
        return local;
    }

    public int getFileMode(String path) {
        try {
            Set perms = Files.getPosixFilePermissions(Paths.get(path));
            int mode = 0;
            for (int i = 0; i < BITS.length; i++)
                if (perms.contains(BITS[i]))
                    mode |= 1 << i;
            return mode;
        } catch (UnsupportedOperationException e) {
            File f = new File(path);
            return (f.canRead() ? 0400 : 0) | (f.canWrite() ? 0200 : 0) | (f.canExecute() ? 0100 : 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Bits above 0777 are ignored, and only the owner bits apply in the fallback. An IOException
     * from setting POSIX permissions reaches the caller.
     */
    public void setFileMode(String path, int mode) throws IOException {
        try {
            Set perms = new HashSet();
            for (int i = 0; i < BITS.length; i++)
                if ((mode & (1 << i)) != 0)
                    perms.add(BITS[i]);
            Files.setPosixFilePermissions(Paths.get(path), perms);
        } catch (UnsupportedOperationException e) {
            File f = new File(path);
            f.setReadable((mode & 0400) != 0);
            f.setWritable((mode & 0200) != 0);
            f.setExecutable((mode & 0100) != 0);
        }
    }
}
