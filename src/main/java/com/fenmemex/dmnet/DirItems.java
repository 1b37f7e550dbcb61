/*
 * Streams a directory tree out as a tar archive in chunks of a size the caller chooses, and
 * extracts a tar file back into a directory. When createDirItem is true, the constructor collects
 * every regular file under dir, opens the first one and writes its header into an in-memory tar
 * stream. Each nextBuffer call then pumps file bytes through that stream until at least buffSize
 * bytes are buffered, and carries any surplus over to the next call. Calls on one instance must be
 * sequential, because the iterator, the open file, the tar stream and the left-over bytes are
 * shared state. untar works on its own and reads the archive at dir plus filename from disk.
 */
package com.fenmemex.dmnet;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.apache.tools.tar.TarOutputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class DirItems {

    /**
     * Shared by all instances and used only for debug messages.
     */
    private static Log log = LogFactory.getLog("com.fenmemex.dmnet");
    /**
     * Receives the tar stream's output; nextBuffer drains it with toByteArray and reset, so it
     * holds only bytes not yet handed out.
     */
    private ByteArrayOutputStream bos;
    private TarOutputStream tOut;
    /**
     * Set once the last file has been read and the tar stream closed; after that, nextBuffer only
     * drains bytesLeftOver.
     */
    private boolean completed = false;
    /**
     * Tar bytes produced but not yet returned; once completed is set, null marks the end of data.
     */
    private byte bytesLeftOver[];
    private Iterator iterator;
    private String dir;
    private String filename;
    private File currentFile;
    private FileInputStream currentFileIS;
    /**
     * When this is false, the constructor leaves the streams and iterator null, so only untar
     * works on such an instance.
     */
    boolean createDirItem;

    DirItems (String dir, String filename, boolean createDirItem) {
        this.dir = dir;
        this.filename = filename;
        this.createDirItem = createDirItem;
        if (createDirItem) {
            bos = new ByteArrayOutputStream();
            tOut = new TarOutputStream (bos);
            // GNU long-name mode lets entry paths go past the classic tar name length.
            tOut.setLongFileMode (TarOutputStream.LONGFILE_GNU);
            iterator = (getFilesInHierarchy (new File (dir))).iterator();
            // Opening the first file here means the first nextBuffer read already finds a header
            // in bos; with no files, currentFileIS stays null and the first nextBuffer call
            // finishes the archive at once.
            nextFile();
        }
    }

    boolean createDirItem () { return createDirItem; }

    /**
     * Flattens a directory into its non-directory files, depth first, in the order File.list
     * reports them; directories get no entries of their own, so empty directories do not appear in
     * the archive.
     */
    private ArrayList getFilesInHierarchy (File f) {
        ArrayList list = new ArrayList();
        // A non-directory argument throws a RuntimeException rather than giving an empty list;
        // this includes the top-level dir.
        if ( f.isDirectory () ) {
            String[] files = f.list ();
            for (int i = 0; i < files.length; i++) {
                File nf = new File (f, files[i]);
                if ( nf.isDirectory () )
                    list.addAll ( getFilesInHierarchy (nf));
                else
                    list.add (nf);
            }
        } else
            throw new RuntimeException (f.toString () + " is not a directory");
        return list;
    }

    /**
     * The current file and tar entry are closed before the next header is written; an IOException
     * from either close is swallowed.
     */
    void closeFile () {
        try {
            // Both closes share one try, so if closing the file throws, closeEntry is skipped.
            if (currentFileIS != null) currentFileIS.close();
            tOut.closeEntry ();
        } catch (IOException ioe) {}
    }

    /**
     * Opens the next file and writes its tar header. Returns false when no files remain; a file
     * that cannot be opened throws a RuntimeException.
     */
    boolean nextFile () {
        try {
            if (iterator.hasNext ()) {
                currentFile = (File) iterator.next ();
                log.debug ("Adding " + currentFile + " to tar");
                // This stream stays open across nextBuffer calls until a read returns -1 and
                // closeFile runs.
                currentFileIS = new FileInputStream (currentFile);
                // modify the path
                String partPath = currentFile.toString ().substring (dir.toString ().length ());
                String vpath = partPath.replace (File.separatorChar, '/');
                if ( vpath.startsWith ("/") )
                    vpath = vpath.substring (1);
                vpath = filename + "/" + vpath;
                TarEntry te = new TarEntry (vpath);
                // The header size comes from the file length at this moment, and the bytes read
                // later must add up to it.
                te.setSize (currentFile.length ());
                te.setModTime (currentFile.lastModified ());
                tOut.putNextEntry (te);
                return true;
            } else
                return false;
        } catch (IOException ioe) {
            log.debug ("IOException = " + ioe);
            throw new RuntimeException ("Cannot archive " + currentFile + ": " + ioe);
        }
    }

    /**
     * Returns exactly buffSize bytes while data remains, then one shorter final chunk (possibly
     * empty) once the archive is complete, then null. An IOException also gives null, after
     * closing the current file.
     */
    byte[] nextBuffer (int buffSize) {
        int numBytesLeftOver = 0;
        if (bytesLeftOver != null)
            numBytesLeftOver = bytesLeftOver.length;
        log.debug ("numBytesLeftOver: " + numBytesLeftOver);
        try {
            // if there are enough left over bytes to fill a whole buffer,
            // return them without reading anything more
            if (numBytesLeftOver >= buffSize) {
                byte buffer[] = new byte[buffSize];
                System.arraycopy (bytesLeftOver, 0, buffer, 0, buffSize);
                byte newBytesLeftOver[] = new byte[bytesLeftOver.length - buffSize];
                System.arraycopy (bytesLeftOver, buffSize, newBytesLeftOver, 0, bytesLeftOver.length - buffSize);
                bytesLeftOver = newBytesLeftOver;
                log.debug ("return buffer 1, numBytesLeftOver" + bytesLeftOver.length);
                return buffer;
            }
            else if (completed) {
                log.debug ("if completed");
                // null here means the final short chunk was already returned.
                if (bytesLeftOver == null) {
                    return null;
                }
                else {
                    byte buffer[] = new byte[numBytesLeftOver];
                    if (numBytesLeftOver > 0)
                        System.arraycopy (bytesLeftOver, 0, buffer, 0, bytesLeftOver.length);
                    bytesLeftOver = null;
                    log.debug ("return buffer 2, finished");
                    return buffer;
                }
            }
            else {
                // most common situation.
                // not enough left over bytes, and we are not wrapped up

                // read from currentFileIS

                int count;
                while (true) {
                    byte readBuff[] = new byte[buffSize];
                    // A null stream, left when the directory had no files, counts as end of file,
                    // so the loop goes straight to finishing the archive.
                    count = currentFileIS == null ? -1 : currentFileIS.read (readBuff, 0, readBuff.length);
                    log.debug ("currentFileIS.read: " + count);
                    if (count != -1) {
                        // something was read from file
                        // put it into the tar stream
                        tOut.write (readBuff, 0, count);
                        log.debug ("bos.size: " + bos.size ());
                        // if tar buffer has enough data...then
                        // put it in buffer to return and add remainder to left over buffer
                        if (bos.size () + numBytesLeftOver >= buffSize) {
                            byte buffer[] = new byte[buffSize];
                            // put remaining data in bos into buffer for return
                            // any remaining bos data goes to left-overs
                            byte bosBuff[] = bos.toByteArray();
                            bos.reset();
                            if (numBytesLeftOver > 0)
                                System.arraycopy (bytesLeftOver, 0, buffer, 0, bytesLeftOver.length);
                            System.arraycopy (bosBuff, 0, buffer, numBytesLeftOver, buffSize - numBytesLeftOver);
                            byte newBytesLeftOver[] = new byte[bosBuff.length - buffSize + numBytesLeftOver];
                            System.arraycopy (bosBuff, buffSize - numBytesLeftOver, newBytesLeftOver, 0, bosBuff.length - buffSize + numBytesLeftOver);
                            bytesLeftOver = newBytesLeftOver;
                            log.debug ("return buffer 5, numBytesLeftOver" + bytesLeftOver.length);
                            return buffer;
                        }
                    }
                    // if nothing read from file:
                    // move on to the next file, or if there is none,
                    // close the tar stream and return what is left
                    else {
                        // The entry is closed before nextFile so that the next header follows the
                        // previous entry's data in the stream.
                        closeFile ();
                        if (nextFile ()) {
                            // continue reading from the next file
                        } else {
                            completed = true;
                            log.debug ("completed = true");
                            // Closing the tar stream writes the archive trailer into bos, so the
                            // drain below includes it.
                            tOut.close();
                            byte bosBuff[] = bos.toByteArray ();
                            bos.reset ();
                            log.debug ("bosBuff.length: " + bosBuff.length);
                            // If the final bytes overflow one buffer, the excess stays in
                            // bytesLeftOver. Because completed is now true, later calls slice it
                            // through the first branch or return it whole through the second.
                            if (bosBuff.length + numBytesLeftOver >= buffSize) {
                                byte buffer[] = new byte[buffSize];
                                // put remaining data in if required
                                if (numBytesLeftOver > 0 && bytesLeftOver != null)
                                    System.arraycopy (bytesLeftOver, 0, buffer, 0, bytesLeftOver.length);
                                // and some of the bos data
                                System.arraycopy (bosBuff, 0, buffer, numBytesLeftOver, buffSize - numBytesLeftOver);
                                // remaining bos data goes into left over for next call
                                byte newBytesLeftOver[] = new byte[bosBuff.length - buffSize + numBytesLeftOver];
                                System.arraycopy (bosBuff, buffSize - numBytesLeftOver, newBytesLeftOver, 0, bosBuff.length - buffSize + numBytesLeftOver);
                                bytesLeftOver = newBytesLeftOver;
                                if (bytesLeftOver != null) {
                                    log.debug ("return buffer 3, numBytesLeftOver" + bytesLeftOver.length);
                                }
                                else
                                    log.debug ("return buffer 3, numBytesLeftOver 0");
                                return buffer;
                            } else {
                                // Everything remaining fits in one short buffer, and bytesLeftOver
                                // is cleared so the next call returns null.
                                byte buffer[] = new byte[bosBuff.length + numBytesLeftOver];
                                //there are remaining bytes in bytesLeftOver, add them to return buff
                                if (numBytesLeftOver > 0 && bytesLeftOver != null)
                                    System.arraycopy (bytesLeftOver, 0, buffer, 0, bytesLeftOver.length);
                                System.arraycopy (bosBuff, 0, buffer, numBytesLeftOver, bosBuff.length);
                                if (bytesLeftOver != null) {
                                    log.debug ("return buffer 4, numBytesLeftOver" + bytesLeftOver.length);
                                }
                                else
                                    log.debug ("return buffer 3, numBytesLeftOver 0");
                                bytesLeftOver = null;
                                return buffer;
                            }
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            log.debug ("IOException = " + ioe );
            // The caller gets null here, the same value it gets at the normal end of data.
            closeFile ();
            return null;
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so an entry such as "x/../../y" is judged
     * by where it actually lands. Appending the separator stops a sibling such as "/data/proj2"
     * from matching the base "/data/proj".
     */
    private static boolean isWithinDir (File base, File f) throws IOException {
        String basePath = base.getCanonicalPath ();
        String path = f.getCanonicalPath ();
        if ( !basePath.endsWith (File.separator) )
            basePath = basePath + File.separator;
        return path.startsWith (basePath);
    }

    /**
     * Extracts the tar file at dir + filename into dir and then deletes it; any exception gives
     * false and leaves files already written in place. dir is joined without a separator, so it
     * must end with one.
     */
    boolean untar () {
        OutputStream out = null;
        TarInputStream in = null;
        try {
            in = new TarInputStream (
                                         new FileInputStream (dir + filename));
            TarEntry entry = null;
            // top-level name inside the archive: the file name without its 4-char extension
            String pathToRemove = filename.substring (0, filename.length () - 4);
            // process each entry
            while ( (entry = in.getNextEntry ()) != null ) {
                // Parent directories are created from the file paths instead.
                if ( entry.isDirectory () )
                    continue;
                // work out output filename
                String relativePath = entry.getName ().substring (pathToRemove.length () );
                // The first pathToRemove.length() characters of the entry name are cut without
                // checking that they match.
                File outfile = new File (dir.toString () + relativePath);
                log.debug ("outFile: " + outfile.toString () );
                if ( !isWithinDir (new File (dir.toString ()), outfile) ) {
                    log.debug ("Skipping entry outside " + dir + ": " + entry.getName ());
                    continue;
                }
                File parent = new File (outfile.getParent () );
                // The result of mkdirs is ignored; a failure shows up when FileOutputStream opens
                // the file.
                parent.mkdirs ();
                out = new BufferedOutputStream (new FileOutputStream (outfile) );
                // write out contents of current entry
                in.copyEntryContents (out);
                // close stream
                out.close ();
            }
            in.close ();
            // remove temp tar file
            File toRemove = new File (dir + filename);
            // The tar file is deleted only after every entry has been copied, so a failed
            // extraction keeps it.
            toRemove.delete ();
            return true;
        } catch (Exception e) {
            // The exception itself is dropped, and only the false result reports the failure.
            try {
                if (in != null) in.close ();
                if (out != null) out.close ();
            } catch (IOException ioe) {}
            return false;
        }
    }
}
