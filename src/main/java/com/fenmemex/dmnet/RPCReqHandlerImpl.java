package com.fenmemex.dmnet;

import com.fenmemex.dmfile.BaseMetadata;
import com.fenmemex.dmfile.FileSystem;
import com.fenmemex.dmfile.MetadataFiles;
import com.fenmemex.dmfile.MetadataStrings;
import com.fenmemex.dmfile.MetadataUtils;
import com.fenmemex.dmfile.metadata.ItemMetadata;
import com.fenmemex.dmfile.metadata.MetadataRecord;
import com.fenmemex.dmfile.metadata.MetadataSession;
import com.fenmemex.dmfile.progress.DownloadProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class handles all server-side RPC requests made to a LCNetServer
 * instance.
 * 
 */
public class RPCReqHandlerImpl implements RPCReqHandler {

    /**
     * Buffer size for file input streams
     */
    private static final int MIN_READ_BUFFER = 64 * 1024;

    /**
     * Buffer size for file output streams
     */
    private static final int MIN_WRITE_BUFFER = 64 * 1024;
    
    private static final int MD5_BUFFER = 10 * 1024;

    private static final int MAX_HANDLES_PER_CONNECTION = 20;
    private static final int MAX_HANDLES_TO_CLEANUP = 20;

    private static Log log = LogFactory.getLog("com.fenmemex.dmnet");
    private static int nextHandle = 1;
    private static final String STR_LIBCACHE_SPECIAL = "/.$library:$cache./";
    /**
     * The map containing all file handles for this connection. Accessed through
     * newFileHandle, deleteFileHandle, findOldFileHandle and getFileInfo.
     */
    private Map handleMap = new HashMap();
    /**
     * Flag indicating client's OS type for current connection
     */
    private int clientOS;

    /**
     * All information about open files is stored in this class.
     */
    private static class FileInfo {

        /*
         * The file and pathname will both be set. RPC_RFOPEN will create a
         * stream for this file and store it in fileStream.
         */
        File file;
        String pathname;
        Object fileStream;
        boolean encrypted;

        DirItems dirItems; // Will be set for directory items

        RFFileInfo fileInfoForClose;

        String metaData;
        String metaPathName;

        int read_write;

        String fileEncoding;
        boolean doProgress; // true if we need to report progress for this file 
    }

    /**
     * Returns a FileInfo object given a file handle.
     * 
     * @param handle the file handle.
     * @return The FileInfo object associated with <code>handle</code>.
     */
    private FileInfo getFileInfo(int handle) {
        FileInfo fi;
        synchronized (this) {
            fi = (FileInfo) handleMap.get(new Integer(handle));
        }
        return fi;
    }

    /**
     * Creates a new file handle associated with <code>fi</code>.
     * 
     * @param fi a FileInfo object.
     * @return a new file handle for <code>fi</code>.
     */
    private int newFileHandle(FileInfo fi) {
        int handle;

        synchronized (this) {
            if (this.handleMap.size() > MAX_HANDLES_PER_CONNECTION) {
                int nHandles = 0;
                while ((this.handleMap.size() > MAX_HANDLES_PER_CONNECTION) && (nHandles < MAX_HANDLES_TO_CLEANUP)) {
                    deleteFileHandle(findOldFileHandle(), true);
                    nHandles++;
                }
            }
        }

        synchronized (RPCReqHandlerImpl.class) {
            handle = nextHandle++;
            if (nextHandle <= 0 || nextHandle >= Integer.MAX_VALUE)
                nextHandle = 1;
        }

        synchronized (this) {
            Integer handleObj = new Integer(handle);
            if (handleMap.containsKey(handleObj)) {
                // A wrapped-around handle is still in use - discard the old entry
                deleteFileHandle(handle, true);
            }
            handleMap.put(handleObj, fi);
        }

        return handle;
    }

    /**
     * Deletes a file handle from the handle map.
     * 
     * @param handle the handle to delete.
     * @param close if true and <code>handle</code> has an open stream, the
     *            stream will be closed before the handle is deleted.
     */
    private void deleteFileHandle(int handle, boolean close) {
        synchronized (this) {
            FileInfo fi = (FileInfo) handleMap.remove(new Integer(handle));
            if (close && (null != fi) && (null != fi.fileStream)) {
                // Close errors are ignored
                if (fi.fileStream instanceof InputStream) {
                    try {
                        ((InputStream) fi.fileStream).close();
                    } catch (IOException io) {
                    }
                } else if (fi.fileStream instanceof OutputStream) {
                    try {
                        ((OutputStream) fi.fileStream).close();
                    } catch (IOException io) {
                    }
                }
            }
        }
    }

    /**
     * Returns a handle that hopefully was <b>not </b> the most-recently
     * created, based on the next <code>nextHandle</code> variable and its
     * wrapping behavior, and on the minimum and maximum values in the handle
     * map.
     * 
     * @return A presumably-"old" file handle.
     */
    private int findOldFileHandle() {
        int oldestHandle = 0;
        int nHandle = nextHandle;

        synchronized (this) {
            int minHandle = Integer.MAX_VALUE;
            int maxHandle = 0;
            Iterator it = handleMap.keySet().iterator();

            while (it.hasNext()) {
                int handle = ((Integer) it.next()).intValue();
                if (handle < minHandle)
                    minHandle = handle;
                if (handle > maxHandle)
                    maxHandle = handle;
            }

            if (nHandle > maxHandle)
                oldestHandle = minHandle;
            else if (nHandle <= minHandle)
                oldestHandle = minHandle;
            else
                oldestHandle = maxHandle;
        }
        return oldestHandle;
    }

    /**
     * Sets client's OS type
     * 
     * @param clientOS int value for client's OS type
     */

    public void setClientOS(int clientOS) {
        this.clientOS = clientOS;
    }

    private int RFCloseSrv(LCNetConnection conn, int handle, int close_flags, MSGErrHandler errH) {

        // Save the file info for the progress listener
        FileInfo fi = getFileInfo(handle);
        FileInfo fiCopy = new FileInfo(); // Just keep what we need
        if (null != fi) {
            fiCopy.pathname = fi.pathname;
            fiCopy.doProgress = fi.doProgress;
        }

        int ret = RFCloseSrv_impl(handle, close_flags, errH);

        // Now send progress.
        
        DownloadProgressListener progressListener = conn.getProgressListener();
        if ((progressListener != null) && conn.isProgressListenerEnabled() && fiCopy.doProgress) {
            int fileStatus = 3;
            if (1 == ret) {
                fileStatus = 0;
            }
            progressListener.endFile(fiCopy.pathname, fileStatus);
        }

        return ret;

    }

    private int RFCloseSrv_impl(int handle, int close_flags, MSGErrHandler errH) {

        log.debug("RFCloseSrv file handle " + handle + ", close_flags " + close_flags);
        FileInfo fi = getFileInfo(handle);
        if (null == fi) {
            errH.add("MDHDMN451011E", "Error: Invalid file handle " + handle);
            return -1;
        }
        DirItems dirItems = fi.dirItems;

        if (null != dirItems) {
            // Requesting the stream to be closed means that all the bytes have
            // been
            // written out. Untar and close the tar file
            if (dirItems.createDirItem) {
                return 1; // Already did the work
            }

            try {

                ((OutputStream) fi.fileStream).close(); // Because this is the
                // diritems tarfile...
                dirItems.untar();
                return 1;

            } catch (IOException e) {
                errH.add("MDHDMN451012E", "Error: Failed to close directory item file " + fi.pathname
                        + ", file handle " + handle, e);
                return -1;
            }
        }

        File file = fi.file;
        Object fileStream = fi.fileStream;
        if ((null != file) && (null != fileStream)
                && ((fileStream instanceof InputStream) || (fileStream instanceof OutputStream))) {
            try {

                if (fileStream instanceof InputStream) {
                    ((InputStream) fileStream).close();
                } else if (fileStream instanceof OutputStream) {
                    ((OutputStream) fileStream).close();
                }

                if (null != fi.fileInfoForClose) {

                    long t = fi.fileInfoForClose.getFileTimeInMillis();
                    if (t >= 0 && t < 8796093022208L) {
                        file.setLastModified(t);
                    }
                    int mode;
                    if ((close_flags & RPC.RFCLOSE_READONLY) != 0) {
                        mode = (0x100 | (fi.fileInfoForClose.mode & 0x16D));
                    } else {
                        mode = (0x180 | (fi.fileInfoForClose.mode & 0x1FF));
                    }
                    FileSystem.getLocalFileSystem().setFileMode(file.getAbsolutePath(), mode);

                }

                // Close flag 1 makes the file read-only, close flag 2 deletes it
                if ((close_flags & RPC.RFCLOSE_READONLY) != 0) {
                    if (!file.setReadOnly()) {
                        errH.add("MDHDMN451014W", "Warning: Failed to change attributes of file "
                                + fi.pathname + " to read-only, file handle " + handle);
                        return 0;
                    }
                } else if ((0 != (close_flags & RPC.RFCLOSE_DELETE)) && !file.delete()) {
                    errH.add("MDHDMN451015W", "Warning: Failed to delete file " + fi.pathname
                            + ", file handle " + handle);
                    return 0;
                }
            } catch (Exception e) {
                errH.add("MDHDMN451016E", "Error: Failed to close file " + fi.pathname
                        + ", file handle " + handle);
                return -1;
            }

            deleteFileHandle(handle, true); // We've already closed

            // Store metadata
            if (0 == (close_flags & RPC.RFCLOSE_DELETE)) {
                if (fi.metaData != null) {
                    try {
                        MetadataSession metaSession = new MetadataSession();                     
                        MetadataRecord item = new ItemMetadata(fi.metaData, file);                       
                        metaSession.write(item, fi.metaPathName);                        
                    } catch (IOException e) {                   
                        errH.add("MDHDMN451037E", "Error: Failed to write metadata for " + fi.pathname, e);
                        return -1;
                    }
                }
            }
            return 1;
        }
        errH.add("MDHDMN451013E", "Error: Invalid stream for file " + fi.pathname + ", file handle "
                + handle);
        return -1;

    }

    /**
     * RFCloseSrv RPC implementation.
     * 
     * @param conn LCNetConnection object for this RPC call.
     * @param inArgs List of RPCArg objects corresponding to incoming
     *            parameters.
     * @param outArgs List of RPCArg objects corresponding to outgoing
     *            parameters.
     * @return 1 if RPC completed successfully or -1 if the server encountered
     *         an error.
     */
    public int RFCloseSrv(LCNetConnection conn, java.util.List inArgs, java.util.List outArgs) {
        int[] expectedInTypes = new int[] { RPC.ARG_INT_L, // handle
                RPC.ARG_INT_L // close_flags
        };
        int[] expectedOutTypes = new int[] { RPC.ARG_INT_L // result
        };

        if (!RPCArg.check(inArgs, outArgs, expectedInTypes, expectedOutTypes, conn.getRPCSrvErrorHandler(),
                "RPC_RFCLOSE"))
            return -1;

        // Input args
        int handle = ((RPCArg) inArgs.get(0)).getInt(0);
        int close_flags = ((RPCArg) inArgs.get(1)).getInt(0);

        int closeResult = RFCloseSrv(conn, handle, close_flags, conn.getRPCSrvErrorHandler()); // Does all the work..
        
        int ret;
        if (closeResult == 1) {
            ret = 0;
        } else {
            ret = -1;
        }

        // Output args
        ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = ret;

        return 1;
    }

    /**
     * Reads a chunk of a directory item's contents from the library server. See
     * DirItems.nextBuffer() for details.
     * 
     * @param dirItems The directory item.
     * @param buffSize The maximum size of the block to be returned in the
     *            <code>outArgs</code>.
     * @param outArgs List of RPCArg objects corresponding to outgoing
     *            parameters.
     */
    private void readDirArchive(DirItems dirItems, int buffSize, List outArgs) {

        byte[] nextBuff = dirItems.nextBuffer(buffSize);
        if (null == nextBuff) {
            ((RPCArg) outArgs.get(1)).setTotal(0);
            ((RPCArg) outArgs.get(1)).getVals().set(0, null);
        } else {
            ((RPCArg) outArgs.get(1)).setTotal(nextBuff.length);
            ((RPCArg) outArgs.get(1)).getVals().set(0, nextBuff);
        }

    }

    /**
     * Opens a file output stream for writing, checking that the file does not
     * already exist as a writeable file unless the client allows overwriting it.
     * 
     * @param file the file
     * @param writeFlags The flags received from the client (used for checking if
     *        the overwrite flag 8 is set).
     * @throws FileNotFoundException
     */
    static final FileOutputStream openFileOutputStream(File file, int writeFlags)
            throws FileNotFoundException {

        if (file.exists() && file.canWrite() && !((writeFlags & RPC.RFOPEN_OVERWRITE) != 0))
            throw new FileIsWritableException(file.getPath());

        // OK, we really need to open it for writing.
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException fnfe) {
            // If the file existed already as a read-only file,
            // attempt to delete it and retry the open for write one time.
            if (file.exists() && file.isFile()) {
                file.delete();
                fos = new FileOutputStream(file);
            } else {
                throw fnfe;
            }
        }
        return fos;
    }

    private Object newFileStream(File file, int file_mode, int read_write, String fileEncoding) throws FileNotFoundException {

        Object fileStream = null;
        if (null == fileEncoding || 0 == fileEncoding.trim().length()) {
            fileEncoding = null;
        }
        if ((read_write & RPC.RFOPEN_WRITE) > 0) {
            if (null != fileEncoding) {
                if (file_mode == RPC.FILE_TEXT) {
                    DimensionsFileEncoding fe = new DimensionsFileEncoding(fileEncoding);
                    if (clientOS == PVCSPath.OS_WIN) {
                        log.debug("RFOpenSrv Add CR to Unicode file");
                        fileStream = new AddCROutputStream(
                                new BufferedOutputStream(openFileOutputStream(file, read_write), MIN_WRITE_BUFFER), fe);
                    } else {
                        log.debug("RFOpenSrv Remove CR from Unicode file");
                        fileStream = new RemoveCROutputStream(
                                new BufferedOutputStream(openFileOutputStream(file, read_write), MIN_WRITE_BUFFER), fe);
                    }
                } else {
                    fileStream = new BufferedOutputStream(openFileOutputStream(file, read_write),
                            MIN_WRITE_BUFFER);
                }
            } else {
                if (clientOS == PVCSPath.OS_WIN
                        && file_mode == RPC.FILE_TEXT) {
                    log.debug("RFOpenSrv Add CR to file");
                    fileStream = new FilterCRIntoFile(new BufferedOutputStream(openFileOutputStream(file,
                            read_write), MIN_WRITE_BUFFER));
                } else {
                    fileStream = new BufferedOutputStream(openFileOutputStream(file, read_write),
                            MIN_WRITE_BUFFER);
                }
            }

        } else {
            if (null != fileEncoding) {
                fileStream = new BufferedInputStream(new FileInputStream(file), MIN_READ_BUFFER);
            } else {
                // For a text file read for a Windows client, convert
                // CR+LF to LF before sending it to the client
                if (clientOS == PVCSPath.OS_WIN
                        && (null == fileEncoding)
                        && file_mode == RPC.FILE_TEXT) {
                    log.debug("RFOpenSrv Remove CR from file");
                    fileStream = new FilterCRFromFile(new BufferedInputStream(new FileInputStream(file),
                            MIN_READ_BUFFER));
                } else {
                    fileStream = new BufferedInputStream(new FileInputStream(file), MIN_READ_BUFFER);
                }
            }
        }
        return fileStream;
    }

    /**
     * RFOpenSrv RPC implementation.
     * 
     * @param conn LCNetConnection object for this RPC call.
     * @param inArgs List of RPCArg objects corresponding to incoming
     *            parameters.
     * @param outArgs List of RPCArg objects corresponding to outgoing
     *            parameters.
     * @return 1 if RPC completed successfully or -1 if the server encountered
     *         an error.
     */
    public int RFOpenSrv(LCNetConnection conn, java.util.List inArgs, java.util.List outArgs) {

        boolean useMetadata = true;
        final int[] expectedInTypes = new int[] { RPC.ARG_STRINGLIT, // dirname
                RPC.ARG_STRINGLIT, // filename
                RPC.ARG_VARCHAR,
                RPC.ARG_INT_L, // file_mode_flags
                RPC.ARG_INT_L, // read_write_flags
                RPC.ARG_CHAR, // opaque (RFFileInfo)
                RPC.ARG_STRINGLIT, // file_encoding
        };
        final int[] secExpectedInTypes = new int[] { RPC.ARG_STRINGLIT, // dirname
                RPC.ARG_STRINGLIT, // filename
                RPC.ARG_VARCHAR,
                RPC.ARG_INT_L, // file_mode_flags
                RPC.ARG_INT_L, // read_write_flags
                RPC.ARG_CHAR, // opaque (RFFileInfo)
                RPC.ARG_STRINGLIT, // file_encoding
                RPC.ARG_INT_L, // total_metadata
                RPC.ARG_STRINGLIT, // metadata_str
        };

        final int[] expectedOutTypes = new int[] { RPC.ARG_INT_L,// handle
                RPC.ARG_CHAR };// opaque (RFFileInfo)

        // Nine input args carry metadata, seven input args do not
        int noInArgs = inArgs.size();
        if (!(noInArgs == 7 || noInArgs == 9)) {
            conn.getRPCSrvErrorHandler().add("MDHDMN451009E",
                    "RPC_RFOPEN invalid number of input arguments (" + noInArgs + ")");
            return -1;
        }

        if (noInArgs == 9) {
            if (!RPCArg.check(inArgs, outArgs, secExpectedInTypes, expectedOutTypes, conn.getRPCSrvErrorHandler(),
                    "RPC_RFOPEN"))
                return -1;
        } else if (noInArgs == 7) {
            if (!RPCArg.check(inArgs, outArgs, expectedInTypes, expectedOutTypes, conn.getRPCSrvErrorHandler(),
                    "RPC_RFOPEN"))
                return -1;
            useMetadata = false;
        }

        // Input args
        String dirname = ((RPCArg) inArgs.get(0)).getString(0);
        String filename = ((RPCArg) inArgs.get(1)).getString(0);
        int file_mode = ((RPCArg) inArgs.get(3)).getInt(0);
        int read_write = ((RPCArg) inArgs.get(4)).getInt(0);
        int metadataParams = 7;
        String metadata = null;
        String fileEncoding = ((RPCArg) inArgs.get(6)).getString(0);
        if (useMetadata)
            metadata = ((RPCArg) inArgs.get(metadataParams + 1)).getString(0);

        ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = -1; // Default
        // handle

        RFFileInfo rffileinfoIn = null;
        RFFileInfo[] rffileinfoOut = null;

        if ((read_write & RPC.RFOPEN_WRITE) > 0) {
            rffileinfoIn = new RFFileInfo(((RPCArg) inArgs.get(5)).getRFFileInfo(0));
        } else {
            rffileinfoOut = new RFFileInfo[1];
            rffileinfoOut[0] = ((RPCArg) outArgs.get(1)).getRFFileInfo(0);
        }

        int handle = RFOpenSrv(conn, dirname, filename, file_mode, read_write, fileEncoding, useMetadata,
                metadata, rffileinfoIn, conn.getRPCSrvErrorHandler(), rffileinfoOut);

        if (0 == (read_write & RPC.RFOPEN_WRITE)) {
            // Only download info for read operations
            byte[] fileinfo_bytes = rffileinfoOut[0].toBuffer();

            ((RPCArg) outArgs.get(1)).getVals().set(0, fileinfo_bytes);
            ((RPCArg) outArgs.get(1)).setTotal(fileinfo_bytes.length);
        }

        // Output args
        ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = handle;
        return 1;
    }

    public int RFWriteExSrv(LCNetConnection conn, java.util.List inArgs, java.util.List outArgs) {
        final int[] expectedInTypes = new int[] { RPC.ARG_INT_L, // handle
                RPC.ARG_INT_L // io_size
        };
        final int[] expectedOutTypes = new int[] { RPC.ARG_INT_L // retval
        };

        if (!RPCArg.check(inArgs, outArgs, expectedInTypes, expectedOutTypes, conn.getRPCSrvErrorHandler(),
                "RPC_WRITEEX"))
            return -1;

        // Input args
        int handle = ((RPCArg) inArgs.get(0)).getInt(0);
        int io_size = ((RPCArg) inArgs.get(1)).getInt(0);

        FileInfo fi = getFileInfo(handle);
        StreamedDataHandler handler = null;
        int result = 0; // error by default

        try {

            handler = new RFWriteEx_FileWriter(conn, handle, io_size, conn.getRPCSrvErrorHandler());
            if (null != fi && 0 != (fi.read_write & RPC.RFOPEN_ZLIB_COMPRESSED)) {
                handler = new CompressedStream_FileWriter(io_size, handler, conn.getRPCSrvErrorHandler());
            }
            result = conn.recvMsgEx(handler);

        } catch (Exception e) {
            if (null != fi) {
                conn.getRPCSrvErrorHandler().add("MDHDMN451026E", "Error: Failed to process streamed file "
                        + fi.pathname + ", file handle " + handle,
                        e);
                result = -2;
            } else {
                conn.getRPCSrvErrorHandler().add("MDHDMN451059E",
                        "Error: Failed to process streamed file, file handle " + handle,
                        e);
                result = -2;
            }
        } finally {
            handler.close();
        }

        // Output args
        ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = result;

        return 1;
    }

    /**
     * Opens a file for operations from the client using a given pathname and
     * access mode and returns a file handle representing the opened file for
     * subsequent operations (that is, reading or writing).
     * 
     * @param dirname If non-null, the path to the output directory on the server
     *            to which <code>filename</code> is to be written (if in live
     *            data), and if a file is uploaded to the server, the file is
     *            constructed from <code>dirname</code> and
     *            <code>filename</code>.
     * @param filename File part of the path to the output directory to which the
     *            file will be written, or if live data just the file name of
     *            the file to be read.
     * @param file_mode Indicates the mode (i.e., text or binary) to be used.
     * @param read_write Indicates the type of operations to be performed for
     *            this open.
     * @param fileEncoding The file's file encoding.
     * @param useMetadata If true, metadata will be read or written.
     * @param metadata String metadata.
     * @param rffileinfoIn RFFileInfo object on input (for upload operations).
     * @param errH MSGErrHandler object to use for error handling.
     * @param rffileinfoOut RFFileInfo object to return through for streamed
     *            operations.
     * @return A new file handle.
     */
    private int RFOpenSrv(LCNetConnection conn, String dirname, String filename, int file_mode, int read_write,
            String fileEncoding, boolean useMetadata, String metadata, RFFileInfo rffileinfoIn,
            MSGErrHandler errH, RFFileInfo[] rffileinfoOut) {

        int handle;
        handle = RFOpenSrv_impl(dirname, filename, file_mode, read_write, fileEncoding, useMetadata, metadata,
                rffileinfoIn, errH, rffileinfoOut);
        if (handle != -1) {
            // RPC Call succeeded
            FileInfo fi = getFileInfo(handle);
            if (null != fi && (fi.read_write & RPC.RFOPEN_WRITE) > 0) {
                DownloadProgressListener progressListener = conn.getProgressListener();
                if ((progressListener != null) && conn.isProgressListenerEnabled()) {
                    fi.doProgress = true;
                    progressListener.startFile(fi.pathname);
                }
            }
        }

        return handle;
    }

    private int RFOpenSrv_impl(String dirname, String filename, int file_mode, int read_write, String fileEncoding,
            boolean useMetadata, String metadata, RFFileInfo rffileinfoIn,
            MSGErrHandler errH, RFFileInfo[] rffileinfoOut) {
        int handle = -1;

        // Store the information for this file access.
        FileInfo fi = new FileInfo();
        fi.read_write = read_write;

        log.debug("RFOpenSrv dirname " + dirname + ", filename " + filename);
        log.debug("RFOpenSrv file_mode " + file_mode + ", read_write " + read_write);

        RFFileInfo fileinfo = null;
        RFFileInfo fileinfo_out = null;

        if ((read_write & RPC.RFOPEN_WRITE) > 0) {
            // Upload
            fileinfo = rffileinfoIn;
            // For close later
            fi.fileInfoForClose = fileinfo;
        } else {
            // Save the output RFFileInfo object and create a new one. However,
            // don't try to fill it in until after we've opened the input
            // stream and it returns success, because otherwise we will be sending
            // out uninitialized data in the error cases.
            fileinfo = new RFFileInfo();
            fileinfo.version = RPC.RFFILEINFO_VERSION;
            fileinfo_out = rffileinfoOut[0];
        }

        String metadata_pathname = null;

        if ((read_write & RPC.RFOPEN_DIR_ITEM) != 0) {
            DirItems dirItems = null;
            fi.pathname = dirname + filename;

            if ((read_write & RPC.RFOPEN_WRITE) > 0) {
                // Upload
                filename += ".tar";
                dirItems = new DirItems(dirname, filename, false);
                fi.dirItems = dirItems;
            } else {
                // Download
                dirItems = new DirItems(dirname, filename, true);
                fi.dirItems = dirItems;
                fi.pathname = (dirname + filename);
                handle = newFileHandle(fi);
            }
        }

        // Open the file itself unless a directory item download already got a handle
        if (handle == -1) {
            File file = null;
            Object fileStream = null;
            boolean fileNotFound = false;

                if ((null != dirname) && (dirname.length() > 0)) {
                    PVCSPath fp = new PVCSPath(filename, PVCSPath.OS_PVCS); // The
                    // filename
                    // part
                    PVCSPath pp = new PVCSPath(dirname, PVCSPath.OS_PVCS); // The
                    // dirname
                    // part
                    pp.append(fp, PVCSPath.PVCS_MAKE_INPLACE); // Append them into a
                    // grand pathname
                    fi.pathname = pp.toOS(); // Convert to an OS-specific pathname
                    if (useMetadata) {
                        metadata_pathname = MetadataRecord.makeItemMetadataFilename(dirname, filename); // filename may get changed
                    }

                } else {
                    fi.pathname = filename; // Already a pathname
                    if (useMetadata) {
                        metadata_pathname = MetadataRecord.makeItemMetadataFilename(filename); // filename may get changed
                    }
                }

            try {
                file = new File(fi.pathname);

                // Make sure the parent directory exists
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                log.debug("RFOpenSrv clientOS " + clientOS + ", serverOS " + PVCSPath.OS_THIS);

                fileStream = newFileStream(file, file_mode, read_write, fileEncoding);
            } catch (FileIsWritableException e) {
                errH.add("MDHDMN451062E", "Error: " + e.getMessage());
                fileNotFound = true;
            } catch (FileNotFoundException e) {
                errH.add("MDHDMN451027E", "Error: Cannot open file " + fi.pathname, e);
                fileNotFound = true;
            }

            if (!fileNotFound) {

                if ((read_write & RPC.RFOPEN_WRITE) == 0) {
                    // Specify file date in milliseconds
                    fileinfo.setFileTimeInMillis(file.lastModified());
                    // Specify file mode if the file exists
                    short mode = (short) FileSystem.getLocalFileSystem()
                            .getFileMode(file.getPath());
                    fileinfo.setMode(mode);
                    // Specify file size
                    fileinfo.file_size_hi = (int) file.length();
                    fileinfo_out.copy(fileinfo);
                }
                if ((read_write & RPC.RFOPEN_ENCRYPT_BUFFER) == 0) {
                    fi.encrypted = false;
                } else {
                    fi.encrypted = true;
                }

                fi.file = file;
                fi.fileStream = fileStream;
                if (useMetadata) {
                    fi.metaData = metadata;
                    fi.metaPathName = metadata_pathname;
                }
                fi.fileEncoding = fileEncoding;
                handle = newFileHandle(fi);
            }

        }
        return handle;
    }

    private void deleteMetadata(String dirname, String filename) {

        String pathname;
        PVCSPath fp = new PVCSPath(filename, PVCSPath.OS_PVCS); // The filename part
        if ((null != dirname) && (dirname.length() > 0)) {         
            PVCSPath pp = new PVCSPath(dirname, PVCSPath.OS_PVCS); // The dirname part
            pp.append(fp, PVCSPath.PVCS_MAKE_INPLACE); // Append them into a grand pathname
            pathname = pp.toOS(); // Convert to an OS-specific pathname
        } else {
           
            pathname = fp.toOS(); // Convert to an OS-specific pathname
        }
        String metadata_pathname = MetadataRecord.makeItemMetadataFilename(pathname); 
        try {     
            MetadataSession metaSession = new MetadataSession();                     
            metaSession.delete(metadata_pathname);
        } catch (Exception e) {                   
            log.debug("deleteMetadata failed to delete file " + metadata_pathname);
        }

    }

    public int RFOpenWriteCloseSrv(LCNetConnection conn, List inArgs, List outArgs) {

        boolean useMetadata = true;
        final int[] expectedInTypes = new int[] { RPC.ARG_STRINGLIT, // dirname
                RPC.ARG_STRINGLIT, // filename
                RPC.ARG_VARCHAR,
                RPC.ARG_INT_L, // file_mode_flags
                RPC.ARG_INT_L, // read_write_flags
                RPC.ARG_CHAR, // opaque (RFFileInfo)
                RPC.ARG_INT_L, // file_close_flags,
                RPC.ARG_INT_L, // io_size,
                RPC.ARG_STRINGLIT, // fileEncoding,
        };
        final int[] secExpectedInTypes = new int[] { RPC.ARG_STRINGLIT, // dirname
                RPC.ARG_STRINGLIT, // filename
                RPC.ARG_VARCHAR,
                RPC.ARG_INT_L, // file_mode_flags
                RPC.ARG_INT_L, // read_write_flags
                RPC.ARG_CHAR, // opaque (RFFileInfo)
                RPC.ARG_INT_L, // file_close_flags,
                RPC.ARG_INT_L, // io_size,
                RPC.ARG_STRINGLIT, // fileEncoding,
                RPC.ARG_INT_L, // metadata_total,
                RPC.ARG_STRINGLIT, // metadata_str
        };
        final int[] expectedOutTypes = new int[] { RPC.ARG_INT_L // retval
        };

        // Eleven input args carry metadata, nine input args do not
        int ret = 1;
        int noInArgs = inArgs.size();
        if (!(noInArgs == 9 || noInArgs == 11)) {
            conn.getRPCSrvErrorHandler().add("MDHDMN451030E",
                    "RPC_RFOPENWRITECLOSE invalid number of input arguments (" + noInArgs + ")");
            ret = -1;
        }

        if (noInArgs == 11) {
            if (!RPCArg.check(inArgs, outArgs, secExpectedInTypes, expectedOutTypes, conn.getRPCSrvErrorHandler(),
                    "RPC_RFOPENWRITECLOSE"))
                ret = -1;
        } else if (noInArgs == 9) {
            if (!RPCArg.check(inArgs, outArgs, expectedInTypes, expectedOutTypes, conn.getRPCSrvErrorHandler(),
                    "RPC_RFOPENWRITECLOSE"))
                ret = -1;
            useMetadata = false;
        }

        int result = 0; // if input is validated, error by default. 
        StreamedDataHandler handler = null;
        if (1 == ret) {

            // Input args
            String dirname = ((RPCArg) inArgs.get(0)).getString(0);
            String filename = ((RPCArg) inArgs.get(1)).getString(0);
            int file_mode = ((RPCArg) inArgs.get(3)).getInt(0);
            int read_write = ((RPCArg) inArgs.get(4)).getInt(0);
            int close_flags = ((RPCArg) inArgs.get(6)).getInt(0);
            int io_size = ((RPCArg) inArgs.get(7)).getInt(0);
            // If we use metadata...
            int metadataParams = 9;
            String metadata = null;
            String fileEncoding = ((RPCArg) inArgs.get(8)).getString(0);
            if (useMetadata)
                metadata = ((RPCArg) inArgs.get(metadataParams + 1)).getString(0);

            RFFileInfo rffileinfo = null;

            if ((read_write & RPC.RFOPEN_WRITE) > 0) {
                rffileinfo = new RFFileInfo(((RPCArg) inArgs.get(5)).getRFFileInfo(0));
            }

            handler = new RFOpenWriteClose_FileWriter(conn, dirname, filename, file_mode, read_write,
                    close_flags, fileEncoding, useMetadata, metadata, rffileinfo, io_size,
                    conn.getRPCSrvErrorHandler());
            if (0 != (read_write & RPC.RFOPEN_ZLIB_COMPRESSED)) {
                handler = new CompressedStream_FileWriter(io_size, handler,
                        conn.getRPCSrvErrorHandler());
            }

        } else {
            result = -2;
            handler = new Invalid_FileWriter();

        }

        try {
            result = conn.recvMsgEx(handler);
        } catch (Exception e) {
            FileInfo fi = getFileInfo(handler.getHandle());
            if (null != fi) {
                conn.getRPCSrvErrorHandler().add(
                        "MDHDMN451031E",
                        "Error: Failed to process streamed file " + fi.pathname + ", file handle "
                                + handler.getHandle(),
                        e);
                result = -2;
            } else {
                conn.getRPCSrvErrorHandler().add("MDHDMN451060E",
                        "Error: Failed to process streamed file, file handle " + handler.getHandle(),
                        e);
                result = -2;
            }
        } finally {
            handler.close();
        }

        // Output args
        ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = result;

        return 1;
    }

    private int getMetadataRecordStr(String filename, String[] metadataStrArr, MSGErrHandler errH) {
        int retval = BaseMetadata.MD_SUCCESS; // Let's be optimistic!
        String metadataStr = "";
        int isModified = -1;
        String metadata_pathname = MetadataRecord.makeItemMetadataFilename(filename); 
        com.fenmemex.dmfile.ItemMetadata localMetadata = null;
        FileInputStream fis = null;    
        File theFile = new File(filename); 
        File metadataFile = new File(metadata_pathname);       
        if (metadataFile.exists() == false) {
            retval = BaseMetadata.MD_NO_METADATA;
            if(theFile.exists()){
                isModified = 2;
            }
            else {
                retval = BaseMetadata.MD_INVALID_FILENAME;
            }
        } else {
            try {
                FileInputStream is = new FileInputStream(metadata_pathname);
                try {
                    localMetadata = (com.fenmemex.dmfile.ItemMetadata) MetadataFiles.read(is);
                } finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch(IOException ignore) {
                        ;
                    }
                    is = null;
                }
            }
            if(theFile.exists() == false) {
                    if (localMetadata.get("userfile-mtime") != null) {
                        String userfile_mtime = localMetadata.get("userfile-mtime"); 
                        String userfile_fetch_size = localMetadata.get("userfile-fetch-size");
                        String userfile_checksum = localMetadata.get("userfile-checksum"); 
                        com.fenmemex.dmfile.ItemMetadata fileMeta = new com.fenmemex.dmfile.ItemMetadata();
                        fileMeta.setModTime(new Date(Long.parseLong(userfile_mtime)*1000));
                        fileMeta.setChecksumStr(userfile_checksum);
                        isModified = 1;
                        if (fileMeta.compareToModTime(localMetadata.getModTime()) == 0)
                        {
                            if(Long.parseLong(userfile_fetch_size) == localMetadata.getFetchSize())
                            {
                                if(Arrays.equals(fileMeta.getChecksum(),localMetadata.getChecksum())) {
                                    isModified = 0;
                                }
                            }
                        }
                    } else {
                        isModified=-1;
                    }
                    
                } else {
                    com.fenmemex.dmfile.ItemMetadata fileMeta = new com.fenmemex.dmfile.ItemMetadata();
                    fileMeta.setModTime(new Date(theFile.lastModified()));
                    isModified = 1;
                    if (fileMeta.compareToModTime(localMetadata.getModTime()) == 0)
                    {
                        if(theFile.length() == localMetadata.getFetchSize())
                        {                  
                            try {
                                fis = new FileInputStream(theFile);
                                try {
                                    MetadataUtils.populateItemMetadata(fileMeta, fis, MD5_BUFFER);
                                } finally {
                                    if(fis != null) {
                                        try {
                                            fis.close();
                                        } catch(IOException ignore) {
                                            ;
                                        }
                                        fis = null;
                                    }
                                }
                                if(fileMeta.getFetchSize() == localMetadata.getFetchSize())
                                {
                                    if(Arrays.equals(fileMeta.getChecksum(),localMetadata.getChecksum())) {
                                        isModified = 0;
                                    }
                                }
                            }
                            catch(FileNotFoundException e) {
                                errH.add("MDHDMN451032E", "Error: Failed to read metadata for file "
                                        + filename, e);
                                retval = BaseMetadata.MD_READ_ERROR;
                            }
                            catch(IOException e) {
                                errH.add("MDHDMN451033E", "Error: Failed to read metadata for "
                                        + filename, e);
                                retval = BaseMetadata.MD_READ_ERROR;
                            }
                        }
                    }
                }
                
            } catch (FileNotFoundException e) {
                errH.add("MDHDMN451034E", "Error: Failed to read metadata for "
                        + filename, e);
                retval = BaseMetadata.MD_READ_ERROR;
            } catch(IOException ioe) {
                errH.add("MDHDMN451035E", "Error: Failed to read metadata for "
                        + filename, ioe);
                retval = BaseMetadata.MD_READ_ERROR;
            }
        }
        if(retval == BaseMetadata.MD_SUCCESS)
        {
            metadataStr = MetadataStrings.write(localMetadata, isModified);
        }
        metadataStrArr[0] = metadataStr;
        return retval;
    }

    public int RFReadMetadata(LCNetConnection conn, java.util.List inArgs, java.util.List outArgs) {
        final int[] expectedInTypes = new int[] { RPC.ARG_STRINGLIT // The file name
        };

        final int[] expectedOutTypes = new int[] { RPC.ARG_INT_L, // The
                // metadata
                // retval
                RPC.ARG_VARCHAR }; // The metadata saved as a string.  

        if (!RPCArg.check(inArgs, outArgs, expectedInTypes, expectedOutTypes, conn.getRPCSrvErrorHandler(),
                "RPC_RFREADMETADATA"))
            return -1;

        ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = BaseMetadata.MD_NO_METADATA; // Default metadata 
                                                            // retval

        // Input argument
        String fileName = ((RPCArg) inArgs.get(0)).getString(0);
        ((RPCArg) outArgs.get(1)).setTotal(0);

        if (((RPCArg) outArgs.get(1)).getVals().size() > 0) {
            ((RPCArg) outArgs.get(1)).getVals().set(0, "");
        } else {
            ((RPCArg) outArgs.get(1)).getVals().add(0, "");
        }
        String metadataStr;
        String[] metadatas = new String[1];
        int mdResult = getMetadataRecordStr(fileName, metadatas, conn.getRPCSrvErrorHandler());
        metadataStr = metadatas[0];
        ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = mdResult;
        ((RPCArg) outArgs.get(1)).setNumVals(1);
        if (((RPCArg) outArgs.get(1)).getVals().size() > 0) {
            ((RPCArg) outArgs.get(1)).getVals().set(0, metadataStr);
        } else {
            ((RPCArg) outArgs.get(1)).getVals().add(0, metadataStr);
        }

        return 1;
    }

    public int RFReadMetadataEx(LCNetConnection conn, java.util.List inArgs, java.util.List outArgs) {
        final int[] expectedInTypes = new int[] { RPC.ARG_VARCHAR // file names buffer
        };

        final int[] expectedOutTypes = new int[] { RPC.ARG_INT_L, // metadata retval
                RPC.ARG_INT_L, // metadata error code
                RPC.ARG_VARCHAR }; // metadata

        if (!RPCArg.check(inArgs, outArgs, expectedInTypes, expectedOutTypes, conn.getRPCSrvErrorHandler(),
                "RPC_READMETADATAEX"))
            return -1;

        int rpcRetval = 1; // Default metadata retval

        // Input argument
        String[] fileNames = ((RPCArg) inArgs.get(0)).asStringArray();
        int numFiles = fileNames.length;

        if (numFiles >= 1) {
            int[] mdRets = new int[numFiles];
            List metadataStrings = new ArrayList(numFiles);
            int fileNo;
            for (fileNo = 0; fileNo < numFiles; ++fileNo) {
                String metadataStr;
                String[] metadataArr = new String[1];
                int mdResult = getMetadataRecordStr(fileNames[fileNo], metadataArr, conn.getRPCSrvErrorHandler());
                metadataStr = metadataArr[0];
                // Don't include this file in the transmission if this file had
                // a fatal error. If so, set the return code to indicate this
                mdRets[fileNo] = mdResult;
                metadataStrings.add(metadataStr);
                if ((BaseMetadata.MD_SUCCESS != mdResult)
                        && (BaseMetadata.MD_NO_METADATA != mdResult)
                        && (BaseMetadata.MD_INVALID_FILENAME != mdResult)
                        && (BaseMetadata.MD_READ_ERROR != mdResult)) {
                    rpcRetval = 0;
                    break;
                }
            }
            int numOutFiles = fileNo; // Stopped at the error file
            // Output argument
            ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = rpcRetval;
            if (numOutFiles > 0) {
                ((RPCArg) outArgs.get(1)).setNumVals(numOutFiles);
                ((RPCArg) outArgs.get(1)).getVals().clear();
                ((RPCArg) outArgs.get(2)).setNumVals(numOutFiles);
                ((RPCArg) outArgs.get(2)).getVals().clear();
                Iterator it = metadataStrings.iterator();
                for (fileNo = 0; fileNo < numOutFiles; ++fileNo) {
                    String meta = (String) it.next();
                    ((RPCArg) outArgs.get(1)).getVals().add(new Integer(mdRets[fileNo]));
                    ((RPCArg) outArgs.get(2)).getVals().add((null == meta) ? "" : meta);
                }
            }
        } else {
            // Output argument
            ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = 0;
            return 1;
        }
        return 1;
    }

    public int RFWriteMetadata(LCNetConnection conn, java.util.List inArgs, java.util.List outArgs) {

        com.fenmemex.dmfile.ItemMetadata localMetadata = null;

        final int[] expectedInTypes = new int[] { RPC.ARG_STRINGLIT, // The
                // file name
                RPC.ARG_STRINGLIT, // The metadata saved as a string.
                RPC.ARG_INT_L // options: 0 updates the metadata, anything else deletes it
        };
        final int[] expectedOutTypes = new int[] { RPC.ARG_INT_L };// Metadata
        // retval

        if (!RPCArg.check(inArgs, outArgs, expectedInTypes, expectedOutTypes, conn.getRPCSrvErrorHandler(),
                "RPC_RFWRITEMETADATA"))
            return -1;

        // Input arguments
        String filename = ((RPCArg) inArgs.get(0)).getString(0);
        String metaString = ((RPCArg) inArgs.get(1)).getString(0);
        int options = ((RPCArg) inArgs.get(2)).getInt(0);
        log.debug("RFWriteMetadata filename " + filename + " options " + options);
        String metadata_pathname = MetadataRecord.makeItemMetadataFilename(filename);
        int mdRet = 0;
        if (0 == options) {
            FileInputStream is;
            try {
                is = new FileInputStream(metadata_pathname);
                try {
                    localMetadata = (com.fenmemex.dmfile.ItemMetadata) MetadataFiles.read(is);
                } finally {
                    is.close();
                }

            } catch (IOException ioe) {
                conn.getRPCSrvErrorHandler().add("MDHDMN451036E",
                        "Error: Failed to read metadata for " + filename, ioe);
                localMetadata = null;
                mdRet = BaseMetadata.MD_READ_ERROR;
            }

            if (localMetadata != null) {
                com.fenmemex.dmfile.ItemMetadata serverMetadata = (com.fenmemex.dmfile.ItemMetadata) MetadataStrings.read(metaString);
                localMetadata.setItemUid(serverMetadata.getItemUid());
                localMetadata.setFileVersion(serverMetadata.getFileVersion());
                localMetadata.setItemSpec(serverMetadata.getItemSpec());
                localMetadata.setItemStatus(serverMetadata.getItemStatus());
                localMetadata.setExtracted(serverMetadata.isExtracted());

                // The userfile keys are no longer needed once the metadata
                // has been written back; remove them.

                localMetadata.remove("userfile-mtime");
                localMetadata.remove("userfile-fetch-size");
                localMetadata.remove("userfile-checksum");

                try {
                    FileOutputStream os = new FileOutputStream(metadata_pathname);
                    try {
                        MetadataFiles.write(localMetadata, os);
                    } finally {
                        os.close();
                    }
                } catch (IOException ioe) {
                    conn.getRPCSrvErrorHandler().add("MDHDMN451037E",
                            "Error: Failed to read metadata for " + filename, ioe);
                    mdRet = BaseMetadata.MD_WRITE_ERROR;
                }
            }
        } else {
            try {
                MetadataSession metaSession = new MetadataSession();
                metaSession.delete(metadata_pathname);
            } catch (Exception e) {
                conn.getRPCSrvErrorHandler().add("MDHDMN451038E",
                        "Error: Failed to delete metadata for " + filename, e);
                mdRet = -1;
            }
        }

        ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = mdRet;

        return 1;

    }

    /**
     * RFReadSrv RPC implementation.
     * 
     * @param conn LCNetConnection object for this RPC call.
     * @param inArgs List of RPCArg objects corresponding to incoming
     *            parameters.
     * @param outArgs List of RPCArg objects corresponding to outgoing
     *            parameters.
     * @return 1 if RPC completed successfully or -1 if the server encountered
     *         an error.
     */
    public int RFReadSrv(LCNetConnection conn, java.util.List inArgs, java.util.List outArgs) {
        int[] expectedInTypes = new int[] { RPC.ARG_INT_L // handle
        };
        int[] expectedOutTypes = new int[] { RPC.ARG_INT_L, // result
                // code
                RPC.ARG_VARCHAR // buffer
        };

        if (!RPCArg.check(inArgs, outArgs, expectedInTypes, expectedOutTypes, conn.getRPCSrvErrorHandler(),
                "RPC_RFREAD"))
            return -1;

        // Input arg
        int handle = ((RPCArg) inArgs.get(0)).getInt(0);
        // Output arg
        byte[] buffer = (byte[]) ((RPCArg) outArgs.get(1)).getVals().get(0);

        // Set "fail" return code
        ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = -1;

        log.debug("RFReadSrv file handle " + handle);

        FileInfo fi = getFileInfo(handle);
        if (null == fi) {
            conn.getRPCSrvErrorHandler().add("MDHDMN451039E", "Error: Invalid file handle " + handle);
            return 1;
        }

        DirItems dirItems = fi.dirItems;
        if (null != dirItems) {
            readDirArchive(dirItems, buffer.length, outArgs);
            // Set success return code
            ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = 0;
            return 1;
        }

        if (fi.encrypted) {
            ((RPCArg) outArgs.get(1)).type |= RPC.TYPE_ENCRYPTED;
        }

        Object fileStream = fi.fileStream;

        if ((null != fileStream) && (fileStream instanceof InputStream)) {
            try {
                int bytesRead = ((InputStream) fileStream).read(buffer);

                if (bytesRead == -1) {
                    // We're out of data, so just return an empty buffer and
                    // "success"
                    ((RPCArg) outArgs.get(1)).setTotal(0);
                    ((RPCArg) outArgs.get(1)).getVals().set(0, null);
                } else {
                    // Set the total; if the buffer isn't completely filled,
                    // return a copy trimmed to the bytes read.
                    ((RPCArg) outArgs.get(1)).setTotal(bytesRead);
                    if (((RPCArg) outArgs.get(1)).getTotal() < buffer.length) {
                        byte[] newbuff = new byte[((RPCArg) outArgs.get(1)).getTotal()];
                        System.arraycopy(buffer, 0, newbuff, 0, newbuff.length);

                        ((RPCArg) outArgs.get(1)).getVals().set(0, newbuff);
                    }
                }
                // Set success return code
                ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = 0;
            } catch (Exception e) {
                conn.getRPCSrvErrorHandler().add("MDHDMN451041E",
                        "Error: Failure reading from file " + fi.pathname + ", file handle "
                                + handle,
                        e);
            }
            return 1;
        }
        conn.getRPCSrvErrorHandler().add("MDHDMN451040E", "Error: Invalid stream for file " + fi.pathname
                + ", file handle " + handle);
        return 1;
    }

    /**
     * Common code for RFWriteSrv and RFWriteExSrv.
     * 
     * @param os OutputStream to write to.
     * @param buffer the buffer containing the data.
     * @throws Exception
     */

    private void RFWriteSrv_impl(OutputStream os, byte[] buffer, int offset, int length) throws Exception {
        os.write(buffer, offset, length);

    }

    private void RFWriteSrv(LCNetConnection conn, FileInfo fi, OutputStream os, byte[] buffer, int offset, int length)
            throws Exception {

        RFWriteSrv_impl(os, buffer, offset, length);

        DownloadProgressListener progressListener = conn.getProgressListener();
        if ((progressListener != null) && conn.isProgressListenerEnabled() && fi.doProgress) {
            progressListener.processed(length);  
        }
    }

    /**
     * RFWriteSrv RPC implementation.
     * 
     * @param conn LCNetConnection object for this RPC call.
     * @param inArgs List of RPCArg objects corresponding to incoming
     *            parameters.
     * @param outArgs List of RPCArg objects corresponding to outgoing
     *            parameters.
     * @return 1 if RPC completed successfully or -1 if the server encountered
     *         an error.
     */
    public int RFWriteSrv(LCNetConnection conn, java.util.List inArgs, java.util.List outArgs) {
        int[] expectedInTypes = new int[] { RPC.ARG_INT_L, // handle
                RPC.ARG_STRINGLIT // buffer
        };
        int[] expectedOutTypes = new int[] { RPC.ARG_INT_L, // result
                // code
                RPC.ARG_INT_L // bytes written
        };

        if (!RPCArg.check(inArgs, outArgs, expectedInTypes, expectedOutTypes, conn.getRPCSrvErrorHandler(),
                "RPC_RFWRITE"))
            return -1;

        // Input args
        int handle = ((RPCArg) inArgs.get(0)).getInt(0);
        byte[] buffer = (byte[]) ((RPCArg) inArgs.get(1)).getVals().get(0);
        int len = ((RPCArg) inArgs.get(1)).getTotal();

        // Set "fail" return codes
        ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = -1;
        ((int[]) ((RPCArg) outArgs.get(1)).getVals().get(0))[0] = -1;

        log.debug("RFWriteSrv file handle " + handle + ", bytes " + buffer.length);

        FileInfo fi = getFileInfo(handle);
        if (null == fi) {
            conn.getRPCSrvErrorHandler().add("MDHDMN451042E", "Error: Invalid file handle " + handle);
            return 1;
        }

        Object fileStream = fi.fileStream;

        if ((null != fileStream) && (fileStream instanceof OutputStream)) {
            try {
                RFWriteSrv(conn, fi, (OutputStream) fileStream, buffer, 0, buffer.length);

                // Set success return codes
                ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = 0;
                ((int[]) ((RPCArg) outArgs.get(1)).getVals().get(0))[0] = len;

            } catch (Exception e) {
                conn.getRPCSrvErrorHandler().add("MDHDMN451044E",
                        "Error: Failure writing to file " + fi.pathname + ", file handle "
                                + handle,
                        e);
            }
            return 1;
        }
        conn.getRPCSrvErrorHandler().add("MDHDMN451043E", "Error: Invalid stream for file " + fi.pathname
                + ", file handle " + handle);
        return 1;
    }

    /**
     * RFRemoveFile RPC implementation.
     * 
     * @param conn LCNetConnection object for this RPC call.
     * @param inArgs List of RPCArg objects corresponding to incoming
     *            parameters.
     * @param outArgs List of RPCArg objects corresponding to outgoing
     *            parameters.
     * @return 1 if RPC completed successfully or -1 if the server encountered
     *         an error.
     */
    public int RFRemoveFile(LCNetConnection conn, java.util.List inArgs, java.util.List outArgs) {
        // Input args
        String dirname = ((RPCArg) inArgs.get(0)).getString(0);
        String filename = ((RPCArg) inArgs.get(1)).getString(0);

        // Set "fail" return code
        ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = -1;

        log.debug("RFRemoveFile dirname " + dirname + " filename " + filename);
        String pathname = null;
        String metadata_pathname = null;
       
        if ((null != dirname) && (dirname.length() > 0)) {
            PVCSPath fp = new PVCSPath(filename, PVCSPath.OS_PVCS); // The filename part
            PVCSPath pp = new PVCSPath(dirname, PVCSPath.OS_PVCS); // The dirname part
            
            pp.append(fp, PVCSPath.PVCS_MAKE_INPLACE); // Append them into a grand pathname
            
            pathname = pp.toOS(); // Convert to an OS-specific pathname
            metadata_pathname = MetadataRecord.makeItemMetadataFilename(dirname, filename);
        } else {
            PVCSPath fp = new PVCSPath(filename, PVCSPath.OS_PVCS); // The filename part
            pathname = fp.toOS(); // Convert to an OS-specific pathname
            metadata_pathname = MetadataRecord.makeItemMetadataFilename(filename);
        }

        File file = null;
        try {
            file = new File(pathname);
            if (!file.delete() && file.exists()) {
                throw new IOException("Failed to delete " + pathname);
            }

            // Set "success" return code
            ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = 0;
        } catch (Exception e) {
            conn.getRPCSrvErrorHandler().add("MDHDMN451045E", "Error: Failure deleting file "
                    + pathname,
                    e);
        }
        // Now try to delete the metadata file
        File metadataFile = null;
        try {       
            metadataFile = new File(metadata_pathname);
            metadataFile.delete();
        } catch (Exception e) {
            log.debug("RFRemoveFile failed to delete metadata file " + metadata_pathname);
        }

        return 1;
    }

    /**
     * RFRemoveDir RPC implementation.
     * 
     * @param conn LCNetConnection object for this RPC call.
     * @param inArgs List of RPCArg objects corresponding to incoming
     *            parameters.
     * @param outArgs List of RPCArg objects corresponding to outgoing
     *            parameters.
     * @return 1 if RPC completed successfully or -1 if the server encountered
     *         an error.
     */
    public int RFRemoveDir(LCNetConnection conn, java.util.List inArgs, java.util.List outArgs) {
        // Input args
        String dirname = ((RPCArg) inArgs.get(0)).getString(0);
        int recursive = ((RPCArg) inArgs.get(1)).getInt(0);

        log.debug("RFRemoveDir dirname " + dirname + " recursive " + recursive);

        boolean result = true;
        // Remove the directory...
        if (null != dirname && 0 != dirname.length()) {
            File dir = new File(dirname);
            if (0 != recursive) {
                result = removeRecursive(dir);
            } else {
                result = dir.delete();
            }
            if (!result) {
                conn.getRPCSrvErrorHandler().add("MDHDMN451046E",
                        "Error: Failed to delete (possibly non-empty) directory " + dirname);
            }
        }
        // Set return code (success or failure)
        ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = result ? 0 : -1;

        return 1;
    }

    /**
     * Utility function to remove a directory recursively.
     * 
     * @param dir File object representing the root of the tree to delete.
     * @return true if dir was successfully removed, or false if an error
     *         occurred.
     */
    private boolean removeRecursive(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children == null) {
                return false;
            }
            for (int i = 0; i < children.length; i++) {
                boolean removed = removeRecursive(new File(dir, children[i]));
                if (!removed) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * RFGetSymbol RPC implementation. Currently only supports one symbol, "PCMS_DEFAULT_CODEPAGE". All other
     * symbols are undefined, and the RPC will fail.
     * 
     * @param conn LCNetConnection object for this RPC call.
     * @param inArgs List of RPCArg objects corresponding to incoming
     *            parameters.
     * @param outArgs List of RPCArg objects corresponding to outgoing
     *            parameters.
     * @return 1 if RPC completed successfully or -1 if the server encountered
     *         an error.
     */
    public int RFGetSymbol(LCNetConnection conn, java.util.List inArgs, java.util.List outArgs) {
        // Input args
        String symbolName = ((RPCArg) inArgs.get(0)).getString(0);
        if (symbolName.equals("PCMS_DEFAULT_CODEPAGE")) {
            // Set "success" return code
            ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = 0;

            String codePage = Integer.toString(conn.getCodeSet());
            ((RPCArg) outArgs.get(1)).getVals().set(0, codePage);
        } else {
            // Set "symbol not defined" return code
            ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = -1;
        }
        return 1;
    }

    /**
     * RPC_PCMSGETOSTYPE request handler
     * 
     * @param conn LCNetConnection object for this RPC call.
     * @param inArgs List of RPCArg objects corresponding to incoming
     *            parameters (it has to be empty).
     * @param outArgs List of RPCArg objects corresponding to outgoing
     *            parameters (first arg contains client OS type upon return).
     * @return 1 if RPC completed successfully or -1 if the server encountered
     *         an error.
     */

    public int GetOSType(LCNetConnection conn, java.util.List inArgs, java.util.List outArgs) {

        if (inArgs.size() == 0) {
            ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = conn.getClientOS();
        } else {
            conn.getRPCSrvErrorHandler().add(
                         "MDHDMN451047E",
                         "Error: Wrong input argument count " + inArgs.size() + " for RPC_PCMSGETOSTYPE");
            return -1;
        }
        return 1;
    }

    public int authReq(LCNetConnection conn, java.util.List inArgs, java.util.List outArgs) {
        log.debug("authReq about to fail");

        conn.getRPCSrvErrorHandler().add("MDHDMN451048E", "Error: User authentication failed");
        ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = -1;
        ((RPCArg) outArgs.get(1)).getVals().set(0, "");
        ((RPCArg) outArgs.get(2)).getVals().set(0, "");
        ((RPCArg) outArgs.get(3)).getVals().set(0, "");
        return 1;
    }

    public int RFWriteFilesSrv(LCNetConnection conn, java.util.List inArgs, java.util.List outArgs) {

        final int[] expectedInTypes = new int[] { RPC.ARG_VARCHAR, // dirnames
                RPC.ARG_VARCHAR, // filenames
                RPC.ARG_VARCHAR,
                RPC.ARG_INT_L, // file_mode_flags
                RPC.ARG_INT_L, // read_write_flags
                RPC.ARG_INT_L,
                RPC.ARG_INT_L, // file_close_flags,
                RPC.ARG_INT_L, // io_sizes,
                RPC.ARG_VARCHAR, // file_encodings
                RPC.ARG_VARCHAR, // metadatas
                RPC.ARG_INT_L, //file lengths
                RPC.ARG_INT_L, // fileinfo_lengths
                RPC.ARG_CHAR // opaque buffer (contains RFFileInfos)
        };

        final int[] expectedOutTypes = new int[] { RPC.ARG_INT_L, RPC.ARG_INT_L }; // special

        int ret = 1;
        if (!RPCArg.check(inArgs, outArgs, expectedInTypes, expectedOutTypes, conn.getRPCSrvErrorHandler(),
                "RPC_WRITEFILES")) {
            ret = -1;
        }

        StreamedDataHandler handler = null;

        int result = 0;
        int noFiles = 0;
        int[] ret_codes = null;

        if (1 == ret) { // If input is validated

            // Input args
            String[] dirnames = ((RPCArg) inArgs.get(0)).asStringArray();
            String[] filenames = ((RPCArg) inArgs.get(1)).asStringArray();
            noFiles = filenames.length;
            int[] file_mode_flags = ((RPCArg) inArgs.get(3)).asIntArray();
            int[] read_write_flags = ((RPCArg) inArgs.get(4)).asIntArray();
            int[] file_close_flags = ((RPCArg) inArgs.get(6)).asIntArray();
            int[] io_sizes = ((RPCArg) inArgs.get(7)).asIntArray();
            String[] file_encodings = ((RPCArg) inArgs.get(8)).asStringArray();

            String[] metadatas = ((RPCArg) inArgs.get(9)).asStringArray();
            int[] file_lengths = ((RPCArg) inArgs.get(10)).asIntArray(); 
            int[] fileinfo_lengths = ((RPCArg) inArgs.get(11)).asIntArray();
            RFFileInfo[] fileinfo_ins = ((RPCArg) inArgs.get(12)).asRFFileInfoArray(fileinfo_lengths);
            
            ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = -1; // default failure result
            ret_codes = new int[filenames.length];
            Arrays.fill(ret_codes, -1); // default failure codes

            handler = new RFWriteFiles_FileWriter(conn, dirnames, filenames, file_mode_flags, read_write_flags,
                    file_close_flags, io_sizes, file_encodings, metadatas, file_lengths, fileinfo_ins, ret_codes,
                    conn.getRPCSrvErrorHandler());
            
        } else {
            result = -2;
            handler = new Invalid_FileWriter();

        }

        try {
            result = conn.recvMsgEx(handler);
        } catch (Exception e) {
            conn.getRPCSrvErrorHandler().add("MDHDMN451049E", "Error: Failed to process multiple streamed files",
                    e);
            result = -2;
        } finally {
            handler.close();
        }

        ((RPCArg) outArgs.get(1)).setNumVals(0);
        ((RPCArg) outArgs.get(1)).getVals().clear();

        ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = result;

        if (noFiles > 0) {
            ((RPCArg) outArgs.get(1)).setNumVals(noFiles);
            for (int i = 0; i < noFiles; i++) {
                ((RPCArg) outArgs.get(1)).getVals().add(new Integer(ret_codes[i]));
            }
        }

        return 1;
    }

    public int RFDirectCopySrv(LCNetConnection conn, java.util.List inArgs, java.util.List outArgs) {

        final int[] expectedInTypes = new int[] { RPC.ARG_STRINGLIT, // s_node_s
                RPC.ARG_STRINGLIT, // s_port_s
                RPC.ARG_STRINGLIT, // s_user_s
                RPC.ARG_STRINGLIT, // s_pass_s
                RPC.ARG_STRINGLIT, // s_metadata_s
                RPC.ARG_STRINGLIT, // s_cp
                RPC.ARG_STRINGLIT, // l_filename_s
                RPC.ARG_STRINGLIT, // l_library_s
                RPC.ARG_STRINGLIT, // l_cur_gen_s
                RPC.ARG_STRINGLIT, // l_next_gen_s
                RPC.ARG_STRINGLIT, // u_filename_s
                RPC.ARG_STRINGLIT, // u_filesys_s
                RPC.ARG_STRINGLIT, //u_file_encoding_s,
                RPC.ARG_STRINGLIT, // flags
                RPC.ARG_CHAR, // RFFileInfo
        };

        final int[] expectedOutTypes = new int[] { RPC.ARG_INT_L, RPC.ARG_INT_L, RPC.ARG_INT_L, RPC.ARG_CHAR }; // special

        if (!RPCArg.check(inArgs, outArgs, expectedInTypes, expectedOutTypes, conn.getRPCSrvErrorHandler(),
                "RPC_DIRECTCOPY"))
            return -1;

        ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = -1; // Default 'bad' return code
        ((int[]) ((RPCArg) outArgs.get(1)).getVals().get(0))[0] = 0; // Default crc
        ((int[]) ((RPCArg) outArgs.get(2)).getVals().get(0))[0] = 0; // Default len

        // Input args
        String s_node_s = ((RPCArg) inArgs.get(0)).getString(0);
        String s_port_s = ((RPCArg) inArgs.get(1)).getString(0);
        String s_user_s = ((RPCArg) inArgs.get(2)).getString(0);
        String s_pass_s = ((RPCArg) inArgs.get(3)).getString(0);
        String s_metadata_s = ((RPCArg) inArgs.get(4)).getString(0);
        String cp = ((RPCArg) inArgs.get(5)).getString(0);
        String l_filename_s = ((RPCArg) inArgs.get(6)).getString(0);
        String l_library_s = ((RPCArg) inArgs.get(7)).getString(0);
        String l_cur_gen_s = ((RPCArg) inArgs.get(8)).getString(0);
        String l_next_gen_s = ((RPCArg) inArgs.get(9)).getString(0);
        String u_filename_s = ((RPCArg) inArgs.get(10)).getString(0);
        String u_filesys_s = ((RPCArg) inArgs.get(11)).getString(0);
        String u_file_encoding_s = ((RPCArg) inArgs.get(12)).getString(0);
        String flags = ((RPCArg) inArgs.get(13)).getString(0);

        int remotePort = RPC.PCMS_SDP;
        try {
            remotePort = Integer.parseInt(s_port_s);
        } catch (NumberFormatException nfe) {
            // Report it...
            log.debug("invalid port number " + s_port_s);
        }
        String remoteNode = s_node_s;
        remoteNode += ":" + remotePort; // used just for a qualifier

        int[] iflag = new int[20]; // enough entries
        int iflag_c = 0;
        {
            StringTokenizer tokenizer = new StringTokenizer(flags, ",");
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();

                int i = 0;
                try {
                    i = Integer.parseInt(token);
                } catch (NumberFormatException nfe) {
                    conn.getRPCSrvErrorHandler().add(
                            "MDHDMN451050E",
                            "Error: Invalid flag[" + (iflag_c) + "]=" + token,
                            nfe);
                }

                iflag[iflag_c++] = i;
            }
        }

        boolean s_ci = iflag[0] != 0;
        boolean s_local = iflag[1] != 0;
        int s_io_size = iflag[2];
        int s_filemode = iflag[3];
        boolean s_touch = iflag[4] != 0;
        boolean s_w2u = iflag[5] != 0;
        boolean s_dont_strip = iflag[6] != 0;
        int s_comp_level = iflag[7];
        int l_type = iflag[8];
        int l_objspec = iflag[9];
        int l_flags = iflag[10];
        int l_open_flags = iflag[11];
        int l_cp = iflag[12];
        int l_cp_ebcdic = iflag[13];
        int u_flags = iflag[14];
        int u_open_flags = iflag[15];
        int u_cp = iflag[16];
        int u_cp_ebcdic = iflag[17];
        
        if (s_metadata_s != null && s_metadata_s.length() == 0) {
            s_metadata_s = null; // Metadata is optional
        }

        l_open_flags &= ~RPC.LIBOPEN_WRITE;
        u_open_flags &= ~RPC.RFOPEN_WRITE;
        {
            boolean isEncrypt = ((0 != ((l_flags | u_flags) & RPC.FILE_ACCESS_FLAGS_ENCRYPT)));
            if (isEncrypt) {
                l_open_flags |= RPC.LIBOPEN_ENCRYPT_BUFFER;
                u_open_flags |= RPC.RFOPEN_ENCRYPT_BUFFER;
            }
            if ("MVS".equalsIgnoreCase(u_filesys_s)) {
                 u_open_flags |= RPC.RFOPEN_MVS;
            }
        }
        RFFileInfo tempinfo = new RFFileInfo();
        tempinfo.version = RPC.RFFILEINFO_VERSION;
        int[] objSpecUid = { 0, 0, 0, 0 };
        int ret = -1;

        RFFileInfo fileinfo = new RFFileInfo(((RPCArg) inArgs.get(14)).getRFFileInfo(0) );

        if (s_touch) {
            // Set the current GMT time as the file modification time
            // on the client, if the user requested it
            long t = System.currentTimeMillis();
            fileinfo.setFileTimeInMillis(t);
        }
        boolean input_structured = false;
        if (fileinfo.file_format == RPC.RFFILEINFO_FORMAT_FIXED
                || fileinfo.file_format == RPC.RFFILEINFO_FORMAT_VARIABLE) {
            input_structured = true;
        }
        int closemode = 0;
        if ((fileinfo.flags & RPC.RFFILEINFO_FLAGS_READ_ONLY) != 0) {
            closemode = RPC.RFCLOSE_READONLY;
        }
        
        // This implementation does not support it.
        if (s_local) {
            conn.getRPCSrvErrorHandler().add("MDHDMN451051E",
                    "Error: Unsupported RPC_DIRECTCOPY request (not an item library)");
            return -1;
        }
        
        boolean remoteLibraryCache = STR_LIBCACHE_SPECIAL.equalsIgnoreCase(l_library_s);
        
        DmClntConnectionSpec cs = null;
        if (remoteLibraryCache) {
            cs = DmClntConnectionSpec.newUserFileServerConnectionSpec(remoteNode, s_user_s, s_pass_s);
        
        } else {
            cs = DmClntConnectionSpec.newItemLibraryConnectionSpec(remoteNode);
        }
        LCNetClnt con = (LCNetClnt) conn;
        LCNetClnt remoteCon = null;
        try {
            remoteCon = con.findConnection(cs);
        } catch (IOException e) {
            conn.getRPCSrvErrorHandler().add(
                    "MDHDMN451052E",
                    "Error: Failed to connect to remote node " +
                            s_node_s + " on port " + remotePort,
                    e);
        }
        if (remoteCon == null || !remoteCon.connectedToDimensions()) {
            conn.getRPCSrvErrorHandler().add(
                    "MDHDMN451053E",
                    "Error: Failed to connect to remote node " +
                            s_node_s + " on port " + remotePort);
            if (null != remoteCon) {
                MSGErrHandler errh = remoteCon.getErrorHandler();
                if (errh != null) {
                    String errors = errh.get();
                    if (errors != null && errors.length() > 0) {
                        conn.getRPCSrvErrorHandler().add(errors);
                    }
                }
            }

            return 1;
        }
        
        LCNetClnt.RFDirectCopyBackResults results = null;
        boolean open_ok = false;
        int os_handle = -1;
        int lib_fileindex = -1;

        // Requests arriving on the remote connection are handled by this
        // handler while the copy is in progress.
        RPCReqHandler origHandler = remoteCon.getRPCReqHandler();
        try {
            remoteCon.setRPCReqHandler(this);
           
            LCNetClnt.DirectCopyBufferDescriptor in = new LCNetClnt.DirectCopyBufferDescriptor();
            LCNetClnt.DirectCopyBufferDescriptor ou = new LCNetClnt.DirectCopyBufferDescriptor();

            boolean fetch_back_from_user_node = false;
            FileInfo fi = null;

            if (s_ci) {
                remoteCon.setRPCReqHandler(origHandler);

                conn.getRPCSrvErrorHandler().add(
                        "MDHDMN451058E",
                        "Error: Unsupported RPC_DIRECTCOPY request (direct check in is not supported by this client)");

                return -1;

            } else {
                // Open the user file for writing
                u_open_flags |= RPC.RFOPEN_WRITE;

                os_handle = RFOpenSrv(conn, "", u_filename_s, s_filemode, u_open_flags,
                        u_file_encoding_s, (s_metadata_s != null), s_metadata_s, fileinfo, conn.getRPCSrvErrorHandler(), null);
                fi = getFileInfo(os_handle);

                if ((os_handle != -1) && (null != fi)) {
                    if (!remoteLibraryCache) {
                        try {
                            LCNetClnt.RFOpenResults libOpenResults = remoteCon.rpcLibOpenFile(l_library_s, l_type,
                                    l_filename_s, objSpecUid, l_cur_gen_s, l_next_gen_s, l_open_flags,
                                    tempinfo);

                            if (libOpenResults != null) {
                                lib_fileindex = libOpenResults.getFileHandle();
                            }

                        } catch (IOException e) {
                            conn.getRPCSrvErrorHandler().add(
                                    "MDHDMN451055E",
                                    "Error: Failed to open library file " +
                                            l_filename_s + " in library " + l_library_s,
                                    e);

                            MSGErrHandler errh = remoteCon.getErrorHandler();
                            if (errh != null) {
                                String errors = errh.get();
                                if (errors != null && errors.length() > 0) {
                                    conn.getRPCSrvErrorHandler().add(errors);
                                }
                            }
                        }
                    } else {
                        // It is a /.$library:$cache./ request: the file is
                        // fetched from the library cache on the remote node.
                        int pos = l_filename_s.indexOf("::");
                        if (pos != -1) {
                            l_filename_s = l_filename_s.substring(pos);
                        }
                        if ((l_open_flags & RPC.LIBOPEN_NOEXPAND) != 0) {
                            // we don't need to pass this flag to RFOpenWriteClose
                            // remove the flag.
                            l_open_flags = (l_open_flags & ~RPC.LIBOPEN_NOEXPAND);
                        }
                        fetch_back_from_user_node = true;
                        lib_fileindex = 1; // Placeholder index; no library file is opened
                    }
                } else {
                    conn.getRPCSrvErrorHandler().add(
                            "MDHDMN451054E",
                            "Error: Failed to open file " + u_filename_s +
                                    " for writing");

                }
                int closeFlags = 0;
                if ((os_handle > 0) && (lib_fileindex > 0)) {
                    open_ok = true;
                    if (s_filemode == RPC.FILE_TEXT &&
                            (u_file_encoding_s == null || u_file_encoding_s.length() <= 0)
                            && ((!input_structured || (0 == (u_open_flags & RPC.RFOPEN_MVS))))) {
                        ou.kind = RPC.BUFKIND_DELIM;
                        if (fileinfo.file_format == RPC.RFFILEINFO_FORMAT_FIXED) {
                            in.kind = RPC.BUFKIND_FIXED;
                            in.lrecl = fileinfo.record_length;
                            if (!s_dont_strip) {
                                in.strip = 1;
                            }
                        } else {
                            if (fileinfo.file_format == RPC.RFFILEINFO_FORMAT_VARIABLE) {
                                in.kind = RPC.BUFKIND_VAR;
                                in.lrecl = fileinfo.record_length;
                                if (!s_dont_strip) {
                                    in.strip = 1;
                                }
                            } else {
                                in.kind = RPC.BUFKIND_DELIM;
                            }
                        }
                        in.ebcdic = l_cp_ebcdic;
                        ou.ebcdic = u_cp_ebcdic;

                    } else {
                        in.kind = RPC.BUFKIND_BIN;
                        ou.kind = RPC.BUFKIND_BIN;
                    }

                    try {
                        if (fetch_back_from_user_node) {
                            results = remoteCon.rpcRFDirectOpenCopyBackClose("",
                                    l_filename_s, l_open_flags,
                                    RPC.FILE_BINARY, tempinfo, "", "",
                                    closeFlags, os_handle, s_io_size, s_comp_level,
                                    in, ou, cp);
                        } else {
                            results = remoteCon.rpcRFDirectCopyBack(lib_fileindex, os_handle,
                                    s_io_size, s_comp_level, in, ou, cp);
                        }
                        if (results != null) {
                            ret = 1;
                        }

                    } catch (IOException e) {
                        conn.getRPCSrvErrorHandler().add(
                                "MDHDMN451056E",
                                "Error: Failed to get remote file " +
                                       l_filename_s + " in library " + l_library_s,
                                e);

                        MSGErrHandler errh = remoteCon.getErrorHandler();
                        if (errh != null) {
                            String errors = errh.get();
                            if (errors != null && errors.length() > 0) {
                                conn.getRPCSrvErrorHandler().add(errors);
                            }
                        }
                    }
                }
                if ((os_handle > 0)) {
                    if (!(open_ok && (ret == 1))) {
                        closemode = RPC.RFCLOSE_DELETE;
                    }
                    RFCloseSrv(conn, os_handle, closemode, conn.getRPCSrvErrorHandler());
                    if (closemode == RPC.RFCLOSE_DELETE) {
                       deleteMetadata(null, u_filename_s); 
                    }
                }
                if ((lib_fileindex > 0) && !fetch_back_from_user_node) {
                    try {
                        remoteCon.rpcRFClose(lib_fileindex, closeFlags);

                    } catch (IOException e) {
                        conn.getRPCSrvErrorHandler().add(
                                "MDHDMN451057E",
                                "Error: Failed to close remote file " +
                                        l_filename_s + " in library " + l_library_s,
                                e);

                        MSGErrHandler errh = remoteCon.getErrorHandler();
                        if (errh != null) {
                            String errors = errh.get();
                            if (errors != null && errors.length() > 0) {
                                conn.getRPCSrvErrorHandler().add(errors);
                            }
                        }
                    }
                }
                
            }
            MSGErrHandler errh = remoteCon.getErrorHandler();
            if (errh != null) {
                String errors = errh.get();
                if (errors != null && errors.length() > 0) {
                    conn.getRPCSrvErrorHandler().add(errors);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } finally {
            remoteCon.setRPCReqHandler(origHandler);
        }

        if ((ret == 1) && open_ok && (results != null)) {
            // Success
            ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = 0;
            ((int[]) ((RPCArg) outArgs.get(1)).getVals().get(0))[0] = results.getCrc();
            ((int[]) ((RPCArg) outArgs.get(2)).getVals().get(0))[0] = results.getLen();
            if ((u_open_flags & RPC.RFOPEN_WRITE) == 0) {
                // Only return file info for read operations
                RFFileInfo fileinfo_out = results.getFileInfo();
                if (fileinfo_out != null) {
                    byte[] fileinfo_bytes = fileinfo_out.toBuffer();
                    ((RPCArg) outArgs.get(3)).getVals().set(0, fileinfo_bytes);
                    ((RPCArg) outArgs.get(3)).setTotal(fileinfo_bytes.length);
                }
            }
        } else {
            ((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] = -1;
        }

        return 1;
    }

    /**
     * Report the download progress information from the client
     * 
     * @param conn LCNetConnection object for this RPC call.
     * @param inArgs List of RPCArg objects corresponding to incoming
     *            parameters.
     * @return 1 if RPC completed successfully or -1 if the server encountered
     *         an error.
     */
    public int RFDownloadProgressSrv (LCNetConnection conn, java.util.List inArgs) {

        final int[] expectedInTypes = new int[] { RPC.ARG_INT_L, // Version
                RPC.ARG_INT_L, // Op stage
                RPC.ARG_INT_L,
                RPC.ARG_UINT_L, // total LSW (= op stage 1)
                RPC.ARG_UINT_L, // total MSW (= op stage 1)
                RPC.ARG_STRINGLIT, // filename (=op stage 2, 3)
                RPC.ARG_UINT_L, // file size (file length) LSW (= op stage 2, 3)
                RPC.ARG_UINT_L, // file size (file length) MSW (= op stage 2, 3) 
                RPC.ARG_INT_L, // file status (=op stage 2, 3)
        };

        if (!RPCArg.check(inArgs, new ArrayList(), expectedInTypes, new int[0],
                conn.getRPCSrvErrorHandler(), "ASYNCRPC_DOWNLOAD_PROGRESS")) {
            return -1;
        }

           DownloadProgressListener progressListener = conn.getProgressListener();
           if (progressListener != null) {

               int operationStage   = ((RPCArg) inArgs.get(1)).getInt(0);
               int totalLo          = ((RPCArg) inArgs.get(3)).getInt(0);
               int totalHi          = ((RPCArg) inArgs.get(4)).getInt(0);
               long total             = (((long)totalLo) & 0xffffffffL) | ((((long)totalHi) & 0xffffffffL) << 32);
               
               String fileName = ((RPCArg) inArgs.get(5)).getString(0);
               int filesizeLo   = ((RPCArg) inArgs.get(6)).getInt(0);
               int filesizeHi   = ((RPCArg) inArgs.get(7)).getInt(0);
               long fileSize      = (((long)filesizeLo) & 0xffffffffL) | ((((long)filesizeHi) & 0xffffffffL) << 32);              
               
               int fileStatus   = ((RPCArg) inArgs.get(8)).getInt(0);

               boolean enabled = conn.isProgressListenerEnabled();

               if (operationStage == RPC.PROGRESS_OP_STAGE_START) {
                   conn.setProgressListenerState(true); // need to enable progress listener
                   progressListener.start(total);
               
               } else if (operationStage == RPC.PROGRESS_OP_STAGE_END) {
                   progressListener.end();
                   conn.setProgressListenerState(false); // listener is done
               
               } else if (operationStage == RPC.PROGRESS_OP_STAGE_START_WORK_UNIT) {
                   if (enabled)  {
                       progressListener.startFile(fileName);
                       if (fileStatus != 0) {
                           // The file is already complete; report it as finished
                           progressListener.processed(fileSize); 
                           progressListener.endFile(fileName,  fileStatus);
                       }
                   }
               } else if (operationStage == RPC.PROGRESS_OP_STAGE_END_WORK_UNIT) {
                   if (enabled)  {
                       progressListener.processed(fileSize); 
                       progressListener.endFile(fileName,  fileStatus);
                   }
               }
           }
       
        return 1;
    }
    
    private static class FileIsWritableException extends FileNotFoundException {

        public FileIsWritableException(String filename) {
            super("Writeable file " + filename + " already exists");
        }
    }

    private class RFOpenWriteClose_FileWriter implements StreamedDataHandler {

        private LCNetConnection m_conn;
        private int m_handle;
        private FileInfo m_fileinfo;
        private String m_dirname;
        private String m_filename;
        private int m_file_mode;
        private int m_read_write;
        private int m_close_flags;
        private String m_fileEncoding;
        private boolean m_useMetadata;
        private String m_metadata;
        private RFFileInfo m_rffileinfoIn;
        private int m_blockSize;
        private MSGErrHandler errH;

        private int m_phase;

        RFOpenWriteClose_FileWriter(LCNetConnection conn, String dirname, String filename, int file_mode,
                int read_write, int close_flags, String fileEncoding, boolean useMetadata, String metadata, 
                RFFileInfo rffileinfoIn, int blockSize, MSGErrHandler errH) {
            m_conn = conn;
            m_handle = -1;
            m_dirname = dirname;
            m_filename = filename;
            m_file_mode = file_mode;
            m_read_write = read_write;
            m_close_flags = close_flags;
            m_fileEncoding = fileEncoding;
            m_useMetadata = useMetadata;
            m_metadata = metadata;
            m_rffileinfoIn = rffileinfoIn;
            m_blockSize = blockSize;
            this.errH = errH;

            m_phase = 1;
        }

        public boolean isValid() {
            return m_handle != -1 && m_fileinfo != null;
        }

        public int getBlockSize() {
            return m_blockSize;
        }

        public int getHandle() {
            return m_handle;
        }

        public int write(int reason, byte[] buffer, int offset, int length) {
            int ret = 1; // default

            if (m_phase == 1) { // need to open
                m_handle = RFOpenSrv(m_conn, m_dirname, m_filename, m_file_mode, m_read_write,
                        m_fileEncoding, m_useMetadata, m_metadata, m_rffileinfoIn, errH, null);
                m_fileinfo = getFileInfo(m_handle);

                if (!isValid()) {
                    m_phase = 3;
                    log.debug("RFOpenWriteClose_FileWriter/Open failed for handle "
                            + m_handle);

                    return 0;
                } else {
                    m_phase = 2;
                }
            }

            if (m_phase == 2) {
                if (1 == reason) {
                    // Write data
                    Object fileStream = m_fileinfo.fileStream;
                    if ((null != fileStream) && (fileStream instanceof OutputStream)) {

                        try {
                            if (length == 0) {
                                length = buffer.length;
                            }
                            RFWriteSrv(m_conn, m_fileinfo, (OutputStream) fileStream,
                                    buffer, offset, length);

                        } catch (Exception e) {
                            FileInfo fi = getFileInfo(m_handle);
                            errH.add("MDHDMN451029E",
                                    "Error: Failure writing to file " + fi.pathname
                                            + ", file handle " + m_handle,
                                    e);
                            ret = 0;
                            m_phase = 3;
                        }
                    } else {
                        errH.add("MDHDMN451028E", "Error: Invalid stream for file "
                                + m_fileinfo.pathname + ", file handle " + m_handle);
                        ret = 0;
                        m_phase = 3;
                    }

                } else {
                    m_phase = 3;
                }
            }

            if (m_phase == 3) {
                boolean cleanup = false;
                if (isValid()) {
                    if (ret != 1) {
                        // On failure, close and delete the partial file
                        cleanup = true;
                        m_close_flags = RPC.RFCLOSE_DELETE;
                    }
                    int closeResult = RFCloseSrv(m_conn, m_handle, m_close_flags, errH);
                    if (cleanup){ 
                        deleteMetadata(m_dirname, m_filename);
                    }
                    if (closeResult != 1) {
                        ret = 0;
                    }
                } else {
                    ret = 0;
                }
                m_phase = 4;
            }
            return ret;
        }

        /*
         * Don't actually do anything here; cleanup is done in write (with a reason other than 1).
         */
        public int close() {
            return 1;
        }

    }

    private class RFWriteFiles_FileWriter implements StreamedDataHandler {

        private LCNetConnection m_conn;

        private int m_noFiles;
        private int m_io_size;

        private int m_curFile;
        private int m_curFilePhase;
        private int m_curFileLength;

        private StreamedDataHandler m_handler;
        private CompressedStream_FileWriter m_compressedHandler;
        private byte[] m_output_buffer;

        /*
         * RPC Input arrays
         */

        private String[] dirnames;
        private String[] filenames;
        private int[] file_mode_flags;
        private int[] read_write_flags;

        private int[] file_close_flags;
        private int[] io_sizes;
        private String[] file_encodings;

        private String[] metadatas;
        private int[] file_lengths;
        private RFFileInfo[] fileinfo_ins;

        private int[] ret_codes; // retcode output array

        private MSGErrHandler errH;

        RFWriteFiles_FileWriter(LCNetConnection conn, String[] dirnames, String[] filenames, 
                                int[] file_mode_flags, int[] read_write_flags, 
                                int[] file_close_flags, int[] io_sizes, String[] file_encodings, 
                                String[] metadatas, int[] file_lengths, RFFileInfo[] fileinfo_ins,
                                int[] ret_codes, MSGErrHandler errH) {

            m_conn = conn;

            this.dirnames = dirnames;
            this.filenames = filenames;
            this.file_mode_flags = file_mode_flags;
            this.read_write_flags = read_write_flags;

            this.file_close_flags = file_close_flags;
            this.io_sizes = io_sizes;
            this.file_encodings = file_encodings;

            this.metadatas = metadatas;
            this.file_lengths = file_lengths;
            this.fileinfo_ins = fileinfo_ins;

            this.ret_codes = ret_codes;

            this.errH = errH;

            m_noFiles = this.filenames.length;
            m_curFile = 0;
            m_curFilePhase = 1;
            m_curFileLength = 0;
            m_io_size = 0;

            m_compressedHandler = null;
            m_handler = null;
            m_output_buffer = null;
        }

        public boolean isValid() {
            return m_handler != null && m_handler.isValid();
        }

        public int getBlockSize() {
            return m_io_size;
        }

        public int getHandle() {
            return m_handler != null ? m_handler.getHandle() : -1;
        }

        public int write(int reason, byte[] buffer, int offset, int length) {

            int ret = 1; // default

            boolean empty_file = false;
            int curFile = 0;
            int iret = 0;


            if (0 == reason) { // On empty block
                if (m_curFile == m_noFiles) { // No files
                    return 1;
                }

                if (file_lengths[m_curFile] != 0) { // For any other file
                    return 0;
                }

                reason = 1; // Write a single empty block for current file
                empty_file = true;
            }
            do {
                curFile = m_curFile;
                empty_file = false;

                if (m_curFilePhase == 1) { // need to open
                    if (1 != reason) { // Incorrect sequence (file header
                                        // preceeded by two empty blocks, etc)
                        return 0;
                    }

                    String dirname = dirnames[curFile];
                    String filename = filenames[curFile];
                    int file_mode = file_mode_flags[curFile];
                    int read_write = read_write_flags[curFile];
                    int close_flags = file_close_flags[curFile];
                    m_io_size = io_sizes[curFile];
                    String file_encoding = file_encodings[curFile];
                    String metadata = metadatas[curFile];
                    if (null != metadata && 0 == metadata.length()) {
                        // Metadata is optional, even though an empty string
                        // should not be passed
                        metadata = null;
                    }

                    boolean useMetadata = (metadata != null);
                    RFFileInfo rffileinfo = null;

                    if ((read_write & RPC.RFOPEN_WRITE) > 0) {
                        rffileinfo = fileinfo_ins[curFile];
                    }

                    m_curFileLength = file_lengths[curFile];
                    
                    m_compressedHandler = null;
                    m_handler = new RFOpenWriteClose_FileWriter(m_conn, dirname, filename,
                                                                file_mode, read_write, close_flags,
                                                                file_encoding, useMetadata, metadata,
                                                                rffileinfo, m_io_size,
                                                                errH);
                    if (0 != (read_write & RPC.RFOPEN_ZLIB_COMPRESSED)) {

                        if (null == m_output_buffer) {
                            m_output_buffer = new byte[m_io_size];
                        } else if (m_io_size > m_output_buffer.length) {
                            m_output_buffer = new byte[m_io_size];
                        }
                        m_compressedHandler = new CompressedStream_FileWriter(m_handler, m_output_buffer,
                                                                     errH);
                        m_handler = m_compressedHandler;
                    }
                    m_curFilePhase = 2;

                }

                if (m_curFilePhase == 2) { // Open was successful, now stream
                                            // stuff

                    if (1 == reason) {
                        if (length > 0) { // not last empty block

                            int my_data_len = length;
                            // Copy only bytes for current file. Remaining bytes are for the next file
                            if (m_curFileLength < my_data_len) {
                                my_data_len = m_curFileLength;
                            }

                            if (my_data_len > 0) { // pass to the
                                // RFOpenWriteClose_FileWriter
                                // when not empty
                                ret = m_handler.write(reason, buffer, offset, my_data_len);
                                offset += my_data_len; // Shift to output a chunk
                                                        // of data
                                length -= my_data_len; // Reduce the block size
                                m_curFileLength -= my_data_len; // Reduce the
                                                                // file length
                            }

                        }

                        if (m_curFileLength <= 0) { // Buffer is empty or read
                                                    // all file data from buffer
                            m_curFilePhase = 3;
                            reason = 0; // Convert "good write" reason into
                                        // final block and close the file
                        }
                    } else { // Error indicator and close file
                        m_curFilePhase = 3;
                        buffer = null;
                        length = 0;
                    }

                }

                if (m_curFilePhase == 3) { // All data streamed for current file
                                            // - close it
                    iret = m_handler.write(reason, null, 0, 0);
                    ret_codes[curFile] = reason;

                    if (1 != iret) {
                        ret_codes[curFile] = -2;
                        ret = 0;
                        break;
                    }
                    m_curFile++;  // Go to the next file
                    m_curFilePhase = 1;

                    if (length > 0) { // Repeat the process for the next file
                        reason = 1; // Perform the normal "write" mode

                    } else { // There is no more data

                        if ((m_curFile < m_noFiles) && (file_lengths[m_curFile] == 0)) {
                            // Current file is empty - simulate new file
                            reason = 1; // Perform the normal "write" mode
                            empty_file = true; // Just one more iteration
                        }
                    }
                }

            } while ((length > 0) || (empty_file));

            return ret;
        }

        public int close() {
            return 1;
        }

    }

    private class RFWriteEx_FileWriter implements StreamedDataHandler {

        private LCNetConnection m_conn;
        private int m_handle;
        private int m_blockSize;
        private FileInfo m_fileinfo;
        private MSGErrHandler errH;

        RFWriteEx_FileWriter(LCNetConnection conn, int handle, int blockSize,
                MSGErrHandler errH) {
            m_conn = conn;
            m_handle = handle;
            m_blockSize = blockSize;
            m_fileinfo = getFileInfo(m_handle);
            this.errH = errH;
        }

        public int getHandle() {
            return m_handle;
        }

        public boolean isValid() {
            return m_handle != -1 && m_fileinfo != null;
        }

        public int getBlockSize() {
            return m_blockSize;
        }

        public int write(int reason, byte[] buffer, int offset, int length) {
            if (1 != reason) { // Only data blocks are written
                return 1;
            }

            if (!isValid()) {
                errH.add("MDHDMN451017E", "Error: Invalid file handle " + m_handle);
                return 0;

            }

            Object fileStream = m_fileinfo.fileStream;

            if ((null != fileStream) && (fileStream instanceof OutputStream)) {
                try {

                    if (length == 0) {
                        length = buffer.length;
                    }
                    RFWriteSrv(m_conn, m_fileinfo, (OutputStream) fileStream, buffer, offset,
                            length);
                    return 1;
                } catch (Exception e) {
                    FileInfo fi = getFileInfo(m_handle);
                    errH.add("MDHDMN451019E",
                            "Error: Failure writing to file " + fi.pathname +
                                    ", file handle " + m_handle,
                            e);
                    return 0;
                }
            }
            errH.add("MDHDMN451018E", "Error: Invalid stream for file " + m_fileinfo.pathname +
                    ", file handle " + m_handle);
            return 0;
        }

        public int close() {
            return 1;
        }

    }

    private class CompressedStream_FileWriter implements StreamedDataHandler {

        private final static int INFLATE_STATE_UNKNOWN = 0;
        private final static int INFLATE_STATE_INITED = 1;
        private final static int INFLATE_STATE_EOF = 2;
        private final static int INFLATE_STATE_ENDED = 3;

        private int m_handle;
        private int m_blockSize;
        private Inflater m_inflater;
        private StreamedDataHandler m_childHandler;
        private byte[] m_output_buffer;
        private int m_inflaterState = INFLATE_STATE_UNKNOWN;
        private MSGErrHandler errH;

        CompressedStream_FileWriter(int blockSize, StreamedDataHandler childHandler,
                MSGErrHandler errH) {
            m_handle = -1; // Use child handle
            m_blockSize = blockSize;
            m_childHandler = childHandler;
            m_output_buffer = new byte[m_blockSize];
            m_inflater = new Inflater();
            m_inflaterState = INFLATE_STATE_INITED;
            this.errH = errH;
        }

        CompressedStream_FileWriter(StreamedDataHandler childHandler, byte[] output_buffer,
                MSGErrHandler errH) {
            m_handle = -1; // Use child handle for init
            m_blockSize = output_buffer.length;
            m_childHandler = childHandler;
            m_output_buffer = output_buffer;
            m_inflater = new Inflater();
            m_inflaterState = INFLATE_STATE_INITED;
            this.errH = errH;
        }

        public boolean isValid() {
            return m_handle != -1 && m_childHandler.isValid();
        }

        public int getBlockSize() {
            return m_blockSize;
        }

        public int getHandle() {
            if (m_handle == -1) {
                m_handle = m_childHandler.getHandle();
            }
            return m_handle;
        }

        public int write(int reason, byte[] buffer, int offset, int length) {
            if (INFLATE_STATE_INITED == m_inflaterState
                    || INFLATE_STATE_EOF == m_inflaterState) {
                if (1 == reason && length != 0) {
                    if (INFLATE_STATE_EOF == m_inflaterState) {
                        end();
                        errH.add("MDHDMN451021E",
                                "Error: Invalid compressed stream for file handle "
                                        + getHandle());
                        return 0;
                    }
                    m_inflater.setInput(buffer, offset, length);
                    int bytes_decompressed = 0;
                    // Decompress as much data as possible
                    do {
                        try {
                            bytes_decompressed = m_inflater.inflate(m_output_buffer, 0,
                                    m_output_buffer.length);
                        } catch (DataFormatException e) {
                            end();
                            errH.add("MDHDMN451022E",
                                    "Error: Invalid compressed stream for file handle "
                                            + getHandle(),
                                    e);
                            return 0;

                        }
                        if (0 == bytes_decompressed) {
                            if (m_inflater.needsDictionary()) {
                                end();
                                errH.add("MDHDMN451023E",
                                        "Error: Invalid compressed stream for file handle "
                                                + getHandle());
                                return 0;
                            }
                        } else {
                            if (m_inflater.finished()) {
                                m_inflaterState = INFLATE_STATE_EOF;
                            }
                            int childRet = m_childHandler.write(reason, m_output_buffer, 0,
                                    bytes_decompressed);
                            if (1 != childRet) {
                                end();
                                return childRet;
                            }
                        }
                    } while (bytes_decompressed == m_output_buffer.length);

                    if (m_inflater.needsInput() || m_inflater.finished()) {
                        return 1;
                    } else {
                        end();
                        errH.add("MDHDMN451024E",
                                "Error: Invalid compressed stream for file handle "
                                        + getHandle());
                        return 0;
                    }

                } else { // Handle error/final block cases here

                    end();
                    // Pass through the error indicator so the child can handle
                    // it and the same rules apply.
                    return m_childHandler.write(reason, null, 0, 0);
                }
            }
            return 0;
        }

        private void end() {
            if (INFLATE_STATE_ENDED != m_inflaterState) {

                m_inflater.end();
                m_inflaterState = INFLATE_STATE_ENDED;
            }
        }

        public int close() {
            end();
            return m_childHandler.close();
        }

    }

    private class Invalid_FileWriter implements StreamedDataHandler {

        Invalid_FileWriter() {

        }

        public int getHandle() {
            return -1;
        }

        public boolean isValid() {
            return false;
        }

        public int getBlockSize() {
            return 65535;
        }

        public int write(int reason, byte[] buffer, int offset, int length) {
            return 0;
        }

        public int close() {
            return 1;
        }

    }

}
