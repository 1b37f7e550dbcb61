/*
 * Frames messages over a byte stream that subclasses supply, and runs a request/reply RPC protocol
 * on top of that framing. sendMsg splits each message into header-prefixed blocks and recvMsg
 * reassembles them, while recvMsgEx streams DATA blocks to a handler without assembling them.
 * rpcExecute packs arguments with buildRPCmessage, sends the request and waits for the DATA reply.
 * While it waits, it serves requests the peer interleaves through rpcSrv and asyncRpcSrv, then
 * decodes the reply with readRPCmessage. Caps, session ID and session timestamp parsed from each
 * reply are fed into the next request header, and two error handlers gather text for the caller
 * and for the peer. The newInput and newOutput factories build arguments with the len, total and
 * numvals values that buildRPCmessage expects.
 */
package com.fenmemex.dmnet;

import com.fenmemex.dmfile.progress.DownloadProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Subclasses supply the streams, block size, encoding, code set, encryption key, app name,
 * reconnect and close; every wire operation here goes through those.
 */
abstract class LCNetConnection
{

    /**
     * Installs the default handlers. errorHandler collects ERROR text the peer sends during
     * rpcExecute. rpcSrvErrorHandler collects problems met while serving the peer's requests, and
     * sendMessages sends that text back. rpcReqHandler carries out the requests.
     */
    LCNetConnection()
    {
        // Zero remote caps means no reply has been parsed yet, so getLocalCaps keeps the UTF-8 bit
        // until the peer has reported its caps.
        remoteCaps = 0;
        sessionID  = 0;

        errorHandler = new MSGErrHandlerImpl();
        rpcSrvErrorHandler = new MSGErrHandlerImpl(true);
        rpcReqHandler = new RPCReqHandlerImpl();
    }

    // These need to be implemented by subclasses

    abstract int getBlockSize();
    abstract String getCharEncoding();
    abstract int getCodeSet();
    abstract String getLocalAppName();

    int getRemoteCaps()
    {
        return remoteCaps;
    }

    /**
     * Clears bits in localCaps itself, so a dropped bit stays dropped for the rest of the
     * connection. For example, once a parsed reply reports non-zero caps without REMOTE_CAP_UTF8,
     * every later request header built by buildRPCmessage omits the UTF-8 bit.
     */
    int getLocalCaps()
    {
        if ( (remoteCaps != 0) && ((remoteCaps & RPC.REMOTE_CAP_UTF8) == 0) ) {
            if ((localCaps & RPC.REMOTE_CAP_UTF8) != 0)
                localCaps &= ~RPC.REMOTE_CAP_UTF8;
        }
        // The direct-filecopy bit is withheld whenever the local app name equals
        // DmClntConnectionSpec.INETORADMIN_APP_NAME; a null name leaves it set.
        if ( (getLocalAppName() != null) && (DmClntConnectionSpec.INETORADMIN_APP_NAME.equals(getLocalAppName())) ){
            localCaps &= ~RPC.REMOTE_CAP_DIRECT_FILECOPY;
        }
        return localCaps;
    }

    public int getClientOS()
    {
        return this.clientOS;
    }

    /**
     * The OS value is also pushed into the current request handler. A handler installed later with
     * setRPCReqHandler does not get it unless this is called again.
     */
    public void setClientOS(int os)
    {
      this.clientOS = os;
      this.rpcReqHandler.setClientOS(os);
    }

    public MSGErrHandler getErrorHandler()
    {
        return errorHandler;
    }

    MSGErrHandler getRPCSrvErrorHandler()
    {
        return rpcSrvErrorHandler;
    }

    public void setErrorHandler( MSGErrHandler handler )
    {
        this.errorHandler = handler;
    }

    void setRPCSrvErrorHandler( MSGErrHandler handler )
    {
        this.rpcSrvErrorHandler = handler;
    }

    public RPCReqHandler getRPCReqHandler()
    {
        return this.rpcReqHandler;
    }

    public void setRPCReqHandler( RPCReqHandler handler )
    {
       this.rpcReqHandler = handler;
    }

    public DownloadProgressListener getProgressListener() {
      return this.progressListener;
    }
    
    public void setDownloadProgressListener(DownloadProgressListener listener) {
      this.progressListener = listener;
    }
    
    boolean isProgressListenerEnabled() {
      return this.progressListenerState;
    }
    
    void setProgressListenerState(boolean state) {
      this.progressListenerState = state;
    }
    
    /**
     *
     * @return Null or the encryption key.
     */
    abstract byte[] getEncryptKey();

    /**
     * Return the 'encrypt seed'.
     * @return The value
     */
    abstract int getEncryptSeed();

    // All communication with the connection is done through these methods.

    public void write(byte[] buf, int off, int len) throws IOException {
        // getOutputStream is asked for again on every call rather than kept here.
        getOutputStream().write(buf, off, len);
    }

    /**
     * Blocks until buf is completely full, looping over short reads. A read that returns 0 bytes
     * is tolerated; ten in a row raise EOFException, and any progress resets the count. End of
     * stream also raises EOFException, so a partly filled buffer is never returned normally. An
     * empty buf returns 0 without reading.
     */
    public int read(byte[] buf) throws IOException{
        int   bcz = 0;
        int   bct = 0;

        int   bcr = 0;

        while (bct < buf.length) {
            bcr = getInputStream().read(buf, bct, buf.length-bct);
            if (bcr == 0){
                if (++bcz >= 10) {
                   throw new EOFException();
                }
            }
            else if (bcr < 0){
                throw new EOFException();
            }
            else{
                 bcz = 0;
                 bct += bcr;
            }
        }
        return bct;
    }

    /**
     * Fills only buf[pos, pos+len). len is first cut so the range ends at the buffer's end: pos 6
     * and len 10 on a 12-byte buffer read 6 bytes. The return value equals the clamped len.
     */
    public int read(byte[] buf, int pos, int len) throws IOException{
        int   bcz = 0;
        int   bct = 0;

        int   bcr = 0;

        if (pos + len > buf.length)
            len = buf.length - pos;

        while (bct < len) {
            bcr = getInputStream().read(buf, pos+bct, len-bct);
            if (bcr == 0){
                if (++bcz >= 10) {
                   throw new EOFException();
                }
            }
            else if (bcr < 0){
                throw new EOFException();
            }
            else{
                 bcz = 0;
                 bct += bcr;
            }
        }
        return bct;
    }

    // Reads a message body of the given length, growing the buffer only as
    // data actually arrives.
    private byte[] readBody(int len) throws IOException {
        // A block size of zero or less still gives a chunk of 1, so the loop below always makes
        // progress.
        int chunk = Math.max(getBlockSize(), 1);
        // Bodies up to one chunk are read straight into an exact-size array; a len of 0 yields an
        // empty array without waiting for data.
        if (len <= chunk) {
            byte[] b = new byte[len];
            read(b);
            return b;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte[] buf = new byte[chunk];
        // Larger bodies are read one chunk at a time. With chunk 4096 and len 10000 the reads are
        // 4096, 4096 and 1808 bytes, and only bytes already received are kept.
        while (len > 0) {
            int n = Math.min(len, chunk);
            read(buf, 0, n);
            out.write(buf, 0, n);
            len -= n;
        }
        return out.toByteArray();
    }

    abstract InputStream getInputStream() throws IOException;

    abstract OutputStream getOutputStream() throws IOException;

    /**
     * Send a 'abort transfer' out of bound message to the peer.
     * @throws IOException
     */
    abstract void sendMsgOOB() throws IOException;

    /**
     * Reconnect after an IOException has been received.
     * @throws IOException
     */
    abstract void reconnect() throws IOException;

    /**
     * Close connection, release resources.
     */
	public abstract void close(boolean sendStop);

    //
    // Methods for sending and receiving message
    //

    // This methods send data out over a connection
    void sendMsg(MSG m) throws IOException {
        // Each block on the wire is a header plus at most maxBody bytes, so no block exceeds
        // getBlockSize(). A block size no larger than the header leaves no room for data and is
        // rejected.
        int maxBody = getBlockSize() - MSG.HEADER_SIZE;

        if (maxBody < 1)
            throw new IllegalStateException();

        int offset = 0;
        int len = m.length();

        // MSG_ERROR messages are limited to maxBody
        if (m.msg() == MSG.ERROR) {
            // ERROR text longer than one block is cut to a single block rather than split across
            // several.
            if (len > maxBody)
               len = maxBody;
        }

        // These message types are sent without a body
        if ((m.msg() == MSG.TICK)  ||
            (m.msg() == MSG.EOF)  ||
            (m.msg() == MSG.RPC_FAIL)  ||
            (m.msg() == MSG.STOP_SERVER)) {
            // For these types any data in the MSG is ignored and only a header goes out.
            len = 0;
        }

        // Allocate buffer for first message block
        int blockBody = (len > maxBody) ? maxBody : len;
        if (len == 0)
            blockBody = 0;

        // The array is sized once for the largest block and reused; each write sends only its
        // first HEADER_SIZE + curBody bytes. With len 0 the loop still runs once and sends a lone
        // header marked as last.
        byte[] block = new byte[MSG.HEADER_SIZE+blockBody];

        do {
            // Calculate block size and offset

            int curBody = (len > blockBody) ? blockBody : len;

            // Header layout, which recvMsg also reads: byte 0 is the type, byte 1 the continuation
            // flag, byte 2 a space, bytes 3 to 13 the status written by Bytes.writeAscInt, byte 14
            // zero, bytes 15 to 18 this block's body length as a binary int, and byte 19 zero.
            block[0] = (byte)m.msg();
            // '1' = more blocks follow, '0' = last block
            block[1] = (byte)((len > blockBody) ? 49 : 48);
            block[2] = (byte)' ';

            Bytes.writeAscInt(m.status(), block, 3, 11);

            // A zero here tells the receiver that the length after it is binary. recvMsg reads a
            // 4-character ASCII length when this byte is non-zero.
            block[14] = 0;
            Bytes.writeInt(curBody, block, 15);

            block[19] = 0;
            if (curBody > 0) {
                // offset walks through m.data(), so each block carries the next slice of the body.
                System.arraycopy(m.data(), offset, block, MSG.HEADER_SIZE, curBody);
            }

            if (log.isTraceEnabled())
                log.trace("Data in sendMsg:\n" +
                    Bytes.toHexDump(block, 0, (MSG.HEADER_SIZE+curBody)));

            write(block, 0, MSG.HEADER_SIZE + curBody);

            offset += curBody;
            len -= curBody;

        }while(len > 0);

    }


    // This method read data that has been send from the server.

    MSG recvMsg() throws IOException {
        int   msg = -1;
        // Starts at '1' so the loop body runs. The type and status returned are those of the last
        // header read.
        int   code = 49;
        int   status = 0;
        int   curBody = 0;
        int   totBody = 0;

        // List buffer to store all blocks received before assembling
        // the complete message data
        List blocks = new LinkedList();

        // Loops until a header's continuation byte is '0' (48), the value sendMsg puts on the
        // final block.
        do {
            /* Read a header */
            byte[] hdr = new byte[MSG.HEADER_SIZE];
            // read(hdr) throws EOFException if the stream ends mid-header, so a partial header is
            // never parsed.
            read(hdr);

            msg = hdr[0] & 0xFF;
            code = hdr[1] & 0xFF;
            status = Bytes.readAscInt(hdr, 3, 11);

            // Body length is binary if byte 14 is zero, ASCII otherwise
            if ((hdr[14] & 0xFF) == 0)
                curBody = Bytes.readInt(hdr, 15);
            else
                curBody = Bytes.readAscInt(hdr, 15, 4);

            // A header that announces no body ends the message whatever its flag says. Bodiless
            // messages such as TICK therefore come back with a zero-length data array.
            if (curBody < 1)
                break;

            byte[] block = readBody(curBody);

            // The header and body are joined only for the hex dump, so trace output shows the
            // block exactly as it arrived.
            if (log.isTraceEnabled()) {
                byte[] data = new byte[hdr.length + block.length];
                System.arraycopy(hdr, 0, data, 0, hdr.length);
                System.arraycopy(block, 0, data, hdr.length, block.length);
                log.trace("Data in recvMsg:\n" +
                   Bytes.toHexDump(data));
            }
            // Blocks are kept whole and copied once into a single array after the last one, so the
            // total size is known before allocation.
            blocks.add(block);
            totBody += block.length;
        }
        while (code != 48);

        // Assemble the message body
        curBody = 0;

        byte[] data = new byte[totBody];
        for (Iterator i = blocks.iterator(); i.hasNext(); ) {
            byte[] block = (byte[])i.next();
            System.arraycopy(block, 0, data, curBody, block.length);
            curBody += block.length;
        }

        if (curBody != totBody)
            throw new IllegalStateException();

        return new MSG(msg, status, data);
    }

    /**
     * Streams a transfer to dataHandler block by block. Each DATA or EOF block that has a body is
     * passed as write(1, buf, 0, n), and the block flagged last is signalled with write(0, null,
     * 0, 0). Any other message type, or an IOException, stops the loop as a network failure.
     * Returns 0 on success, -1 after write(-1, ...) for a network failure, and -2 after write(-2,
     * ...) when the handler refused data.
     */
    int recvMsgEx(StreamedDataHandler dataHandler) throws IOException {
        byte[] hdr = new byte[MSG.HEADER_SIZE];
        // The handler's block size sets the first buffer. A block larger than that replaces
        // readBuf with a bigger array, which is reused for the rest of the transfer.
        int readBufSize = dataHandler.getBlockSize();
        byte[] readBuf = new byte[readBufSize];

        int curBody = 0;
        int networkStatus = 1;
        int callbackStatus = 1;
        boolean sinkData = false;
        boolean working = true;
        while (working) {

            // Reset on each pass: 1 means keep reading, 0 means the last block was seen, -1 means
            // failure.
            networkStatus = 1;

            try {
                read(hdr);

                int msg = hdr[0] & 0xFF;
                int code = hdr[1] & 0xFF;
                Bytes.readAscInt(hdr, 3, 11);

                // Body length is binary if byte 14 is zero, ASCII otherwise
                curBody = 0;
                if ((hdr[14] & 0xFF) == 0)
                    curBody = Bytes.readInt(hdr, 15);
                else
                    curBody = Bytes.readAscInt(hdr, 15, 4);

                // An unexpected type sends the out-of-band abort to the peer and ends the loop as
                // a failure; its body is drained after the checks below.
                if ((msg != MSG.DATA) && (msg != MSG.EOF)) {
                    networkStatus = -1;
                    sendMsgOOB();
                    sinkData = true;
                    if (sinkData == false)
                        log.debug("Unexpected message type while reading network stream: " + msg);
                } else if (code == 48) {
                    // The final block is recognised from its header before any body is read; a
                    // body on that block is read after the loop and not passed to the handler.
                    networkStatus = 0;
                } else if (curBody > 0) {
                    if (curBody > readBufSize) {
                        readBuf = readBody(curBody);
                        readBufSize = curBody;
                    } else {
                        read(readBuf, 0, curBody);
                    }
                }
            } catch (IOException ioe) {
                networkStatus = -1;
                curBody = 0;
                if (sinkData == false)
                  log.debug("Failed to read network stream", ioe);
            }

            if (networkStatus == 0) {
                if (sinkData == false)
                    callbackStatus = dataHandler.write(0, null, 0, 0);
                networkStatus = 1;
                working = false;
            } else if (networkStatus == -1) {
                // Network error
                working = false;
            } else if (sinkData == false) {
                // A handler result other than 1 asks the peer to abort through sendMsgOOB and
                // switches to sinking. Later blocks are still read off the stream but are no
                // longer passed to the handler, until the final block arrives.
                callbackStatus = dataHandler.write(1, readBuf, 0, curBody);
                if (callbackStatus != 1) {
                    sendMsgOOB();
                    sinkData = true;
                }
            }
            
            // Drains a body whose header was read but whose data was not, so the next message read
            // starts on a header.
            if (working == false && curBody != 0) { // Normal reads still not done.
                readBody(curBody);
            }
        } // End while

        int ret = 0;
        // A network failure takes precedence over a refused callback when both occurred. The
        // values returned by these closing handler calls are not used.
        if (networkStatus == -1) {
            ret = dataHandler.write(-1, null, 0, 0);
            ret = -1;
        } else if (callbackStatus != 1) {
            ret = dataHandler.write(-2, null, 0, 0);
            ret = -2;
        }

        return ret;
    }

    /**
     * Sends a header-only TICK, the same kind of message rpcExecute's reply loop skips when the
     * peer sends it.
     */
    void sendMsgTick() throws IOException
    {
        sendMsg(new MSG(MSG.TICK));
    }

    void sendMsgError(String errorText) throws IOException
    {
        // The text is encoded with the subclass's character encoding, and sendMsg then keeps only
        // as much as fits in one block.
        sendMsg(new MSG(MSG.ERROR, Bytes.getBytes(errorText, getCharEncoding())));
    }

    /**
     * Sends the text gathered in rpcSrvErrorHandler to the peer as one ERROR message; nothing is
     * sent when it is null or empty. rpcSrv and asyncRpcSrv call this before they finish, and
     * rpcExecute calls it after a failed rpcSrv.
     */
    void sendMessages() throws IOException
    {
        String errors = getRPCSrvErrorHandler().get();
        if (errors != null && errors.length() > 0) {
            sendMsgError(errors);
        }
    }

    void sendMsgData(byte[] data) throws IOException
    {
        sendMsg(new MSG(MSG.DATA, data));
    }

    void sendMsgRPCFail() throws IOException
    {
        // RPC_FAIL goes out as a header only, because sendMsg drops the body for this type.
        sendMsg(new MSG(MSG.RPC_FAIL, Bytes.getBytes("", getCharEncoding())));
    }


    /**
     * Decodes a reply into the caller's output arguments. Before checking the argument count, it
     * stores the peer's caps, session ID and session timestamp from offsets 28, 32 and 36. Even a
     * rejected reply therefore updates the state that getLocalCaps and the next buildRPCmessage
     * use. Returns false if the reply's argument count differs from outArgs.size() or if an
     * argument fails to decode.
     */
    private boolean readRPCmessage( byte[] buf, int start, int bufLen, List outArgs)
    {
       if (bufLen < RPC.HEADER_SIZE)
           throw new IllegalArgumentException("readRPCMessage: buffer too small");

       int noargs = Bytes.readInt(buf, start + 8);
       this.remoteCaps = Bytes.readInt(buf, start + 28);
       this.sessionID = Bytes.readInt(buf, start + 32);
       this.sessionTimestamp = Bytes.readInt(buf, start + 36);

       if (noargs != outArgs.size()) {
            log.debug("Inconsistent number of output arguments in readRPCmessage");
            return false;
       }

       // Each fromBuffer call starts where the previous one stopped and returns the next position,
       // or -1 on failure.
       start += RPC.HEADER_SIZE;
       for (int i=0; i<outArgs.size(); i++)
       {
           RPCArg arg = (RPCArg)(outArgs.get(i));
           start = arg.fromBuffer(buf, start);
           if (start == -1) {
               log.debug("Error decoding output argument " + i + " in readRPCmessage");
               return false;
           }
       }

       return true;
    }


    /**
     * Lays out a request: a header of RPC.HEADER_SIZE bytes, then a 16-byte descriptor (type, len,
     * total, numvals) and the data for each input, then a 16-byte descriptor with no data for each
     * output. Input totals are settled first so that one exact-size array can be allocated.
     */
    private byte[] buildRPCmessage( int func, int version, List inArgs, List outArgs )
    {
        int i;
        int noInArgs = 0;
        if (inArgs != null)
           noInArgs = inArgs.size();

        int noOutArgs = 0;
        if (outArgs != null)
           noOutArgs = outArgs.size();

        // Calculate buffer size
        int total = RPC.HEADER_SIZE;

        total += noInArgs * 16;
        for (i=0; i<noInArgs; i++)
        {
           RPCArg arg = (RPCArg)(inArgs.get(i));
           int argType = arg.getType() & ~RPC.TYPE_MASK;
           // For fixed-size types, total is recomputed as len times numvals, so three long ints
           // give 3 * NINT_LONG. Variable-length types keep the total set when they were created.
           if ((argType != RPC.ARG_VARCHAR) &&
               (argType != RPC.ARG_STRINGLIT) &&
               (argType != RPC.ARG_BLOB) &&
               (argType != RPC.ARG_CLOB) )
               arg.setTotal(arg.getLen() * arg.getNumVals());

           // Caller-checked strings, and any argument flagged TYPE_UNKNOWN_SIZE, get their total
           // measured from the actual values as each value's bytes plus one; values of 2 and 1
           // bytes give 5.
           if ((((argType == RPC.ARG_VARCHAR) || (argType == RPC.ARG_STRINGLIT)) && ((arg.getType() & RPC.TYPE_CALLER_CHECK) != 0)) ||
               ((arg.getType() & RPC.TYPE_UNKNOWN_SIZE) != 0))
           {
               int myTotal = 0;
               for (int t=0; t<arg.getNumVals(); t++)
                   myTotal += arg.getBytes(t).length + 1;
               arg.setTotal(myTotal);
           }

           total += arg.getTotal();
        }

        total += noOutArgs * 16;

        // Build buffer
        byte buffer[]  = new byte[total];

        // Header fields: function, version, input count and output count at offsets 0, 4, 8 and
        // 12, followed by the key slot at 16.
        Bytes.writeInt(func, buffer, 0);
        Bytes.writeInt(version, buffer, 4);
        Bytes.writeInt(noInArgs, buffer, 8);
        Bytes.writeInt(noOutArgs, buffer, 12);

        int pos = 16;
        // Without a key the slot is left as allocated but still skipped, so the fields after it
        // keep fixed offsets.
        if (getEncryptKey() != null)
            System.arraycopy(getEncryptKey(), 0, buffer, pos, RPC.ENCRYPT_KEY_LEN);

        pos += RPC.ENCRYPT_KEY_LEN;
        Bytes.writeInt(getCodeSet(), buffer, pos);
        // getLocalCaps may clear bits here as a side effect. sessionID and sessionTimestamp are
        // the values the last parsed reply carried, or zero before the first reply.
        Bytes.writeInt(getLocalCaps(), buffer, pos+4);
        Bytes.writeInt(this.sessionID, buffer, pos+8);
        Bytes.writeInt(this.sessionTimestamp, buffer, pos+12);

        pos = RPC.HEADER_SIZE;
        for (i=0; i<noInArgs; i++)
        {
           RPCArg arg = (RPCArg)(inArgs.get(i));
           Bytes.writeInt(arg.getType(), buffer, pos);
           Bytes.writeInt(arg.getLen(), buffer, pos+4);
           Bytes.writeInt(arg.getTotal(), buffer, pos+8);
           Bytes.writeInt(arg.getNumVals(), buffer, pos+12);
           pos += 16;
           // toBuffer returns the number of bytes it wrote. That count has to equal the total
           // measured above, or every later descriptor lands at the wrong place.
           pos += arg.toBuffer( buffer, pos);
        }

        // Outputs send only their descriptors, which tell the peer what types and sizes to return.
        for (i=0; i<noOutArgs; i++)
        {
           RPCArg arg = (RPCArg)(outArgs.get(i));
           Bytes.writeInt(arg.getType(), buffer, pos);
           Bytes.writeInt(arg.getLen(), buffer, pos+4);
           Bytes.writeInt(arg.getTotal(), buffer, pos+8);
           Bytes.writeInt(arg.getNumVals(), buffer, pos+12);
           pos += 16;
        }

        return buffer;
    }

    /**
     * Serves a one-way request from the peer that gets no reply message; only
     * ASYNC_DOWNLOAD_PROGRESS is dispatched, to RFDownloadProgressSrv. Unknown functions are
     * recorded on rpcSrvErrorHandler and refused unless flags carry RPC.OPT_IGNORE_INVALID, and
     * rpcExecute passes 0. Returns false on refusal, a decode failure, a runtime exception or a
     * handler result of -1. On success it only sends pending error text.
     */
    private boolean asyncRpcSrv(int flags, byte[] inBuffer) throws IOException
    {
        // Error text left over from earlier is fetched and logged at debug level before this
        // request records its own.
        String savedErrors = getRPCSrvErrorHandler().get();
        log.debug("Discarding errors in asyncRpcSrv: " + savedErrors);
        int i;

        // Unpack request (version and number of output args are not used)
        int funcNo   = Bytes.readInt(inBuffer, 0);
        Bytes.readInt(inBuffer, 4);
        int noInArgs = Bytes.readInt(inBuffer, 8);
        Bytes.readInt(inBuffer, 12);

        switch (funcNo)
        {
            case RPC.ASYNC_DOWNLOAD_PROGRESS :
                break;
            default:
                getRPCSrvErrorHandler().add("MDHDMN451065E", "Error: Unsupported ASYNC_RPC received, funcNo " + funcNo);
                if ((flags & RPC.OPT_IGNORE_INVALID) == 0)
                    return false;
                break;
        }

        // Encrypt token
        byte encrypt_token[] = new byte[RPC.ENCRYPT_KEY_LEN + 1];
        for (i=0; i<RPC.ENCRYPT_KEY_LEN; i++)
            encrypt_token[i] = inBuffer[16+i];
        encrypt_token[RPC.ENCRYPT_KEY_LEN] = 0;

        // Decode input args
        List inArgs = new ArrayList();
        int soFar = RPC.HEADER_SIZE;
        // Each input is rebuilt from its 16-byte descriptor, and fromBuffer then reads its data
        // and returns the offset of the next descriptor, or -1.
        for (i = 0; i < noInArgs; i++)
        {
            RPCArg inArg = newRPCArg(Bytes.readInt(inBuffer, soFar), Bytes.readInt(inBuffer, soFar+4), Bytes.readInt(inBuffer, soFar+8), Bytes.readInt(inBuffer, soFar+12));
            soFar = inArg.fromBuffer(inBuffer, soFar);
            if (soFar == -1) {
                getRPCSrvErrorHandler().add("MDHDMN451066E", "Error: Failed to decode output argument " + i);
                return false;
            }
            inArgs.add(inArg);
        }
        
        if (log.isTraceEnabled()) {
            log.trace("asyncRpcSrv, funcNo " + funcNo + ",noInArgs" + noInArgs);
        }

        int result = -1;
        try {
            // A function let through by OPT_IGNORE_INVALID reaches the default branch, leaves
            // result at -1, and is still refused below.
            switch (funcNo)
            {
                case RPC.ASYNC_DOWNLOAD_PROGRESS :
                    result = getRPCReqHandler().RFDownloadProgressSrv(this, inArgs);
                    if (log.isTraceEnabled()) {
                        log.trace("RFDownloadProgressSrv " + result);
                    }
                    break;
                default:
                    break;
            }
        } catch (RuntimeException re) {
            // If the handler throws, result stays -1, so the failure branch below records a second
            // message and returns false.
            getRPCSrvErrorHandler().add("MDHDMN451067E", "Error: A runtime exception occurred", re);
        }

        if (result == -1) {
            getRPCSrvErrorHandler().add("MDHDMN451068E", "Error: Failed to execute ASYNC_RPC " + funcNo);
            return false;
        }

        // Send up any error text saved in the error handler
        sendMessages();

        return true;
    }

    /**
     * Serves a request the peer sends while one of our calls waits for its reply. It decodes the
     * inputs, creates empty outputs from the output descriptors and dispatches on funcNo to the
     * matching RPCReqHandler method. It answers with a DATA message of status 1, built by
     * buildRPCmessage with the filled outputs in the input position so each is sent with its data.
     * On failure it returns false without replying, and rpcExecute then sends RPC_FAIL.
     */
    private boolean rpcSrv(int flags, byte[] inBuffer) throws IOException
    {
        String savedErrors = getRPCSrvErrorHandler().get();
        log.debug("Discarding errors in rpcSrv: " + savedErrors);
        int i;

        // Unpack request
        int funcNo   = Bytes.readInt(inBuffer, 0);
        // version is echoed unchanged in the reply header.
        int version  = Bytes.readInt(inBuffer, 4);
        int noInArgs = Bytes.readInt(inBuffer, 8);
        int noOutArgs = Bytes.readInt(inBuffer, 12);

        // Supported RPC functions
        switch (funcNo)
        {
            case RPC.RFOPEN :
            case RPC.RFREAD :
            case RPC.RFWRITE :
            case RPC.RFCLOSE :
            case RPC.RFREMOVEDIR :
            case RPC.RFREMOVEFILE :
            case RPC.PCMSGETOSTYPE :
            case RPC.PCMSGETSYMBOL :
            case RPC.AUTH_REQ :
            case RPC.WRITEFILES :
            case RPC.RFWRITEEX :
            case RPC.RFREADMETADATA :
            case RPC.DIRECTCOPY :
            case RPC.RFREADMETADATAEX :
            case RPC.RFWRITEMETADATA :
            case RPC.RFOPENWRITECLOSE :
                break;

            default:
                getRPCSrvErrorHandler().add("MDHDMN451000E", "Error: Unsupported RPC received, funcNo " + funcNo);
                if ((flags & RPC.OPT_IGNORE_INVALID) == 0)
                    return false;
                break;
        }

        // Encrypt token
        byte encrypt_token[] = new byte[RPC.ENCRYPT_KEY_LEN + 1];
        for (i=0; i<RPC.ENCRYPT_KEY_LEN; i++)
            encrypt_token[i] = inBuffer[16+i];
        encrypt_token[RPC.ENCRYPT_KEY_LEN] = 0;

        // Decode input args
        List inArgs = new ArrayList();
        int soFar = RPC.HEADER_SIZE;
        for (i = 0; i < noInArgs; i++)
        {
            RPCArg inArg = newRPCArg(Bytes.readInt(inBuffer, soFar), Bytes.readInt(inBuffer, soFar+4), Bytes.readInt(inBuffer, soFar+8), Bytes.readInt(inBuffer, soFar+12));
            soFar = inArg.fromBuffer(inBuffer, soFar);
            if (soFar == -1) {
                getRPCSrvErrorHandler().add("MDHDMN451001E", "Error: Failed to decode output argument " + i);
                return false;
            }
            inArgs.add(inArg);
        }

        // Create output args
        List outArgs = new ArrayList();
        // Output descriptors carry no data, so soFar advances by 16 for each. Storage is allocated
        // by type so the handler can fill results in place.
        for (i = 0; i < noOutArgs; i++)
        {
            RPCArg outArg = newRPCArg(Bytes.readInt(inBuffer, soFar), Bytes.readInt(inBuffer, soFar+4), Bytes.readInt(inBuffer, soFar+8), Bytes.readInt(inBuffer, soFar+12));
            soFar += 16;
            outArgs.add(outArg);

            int argType = outArg.getType() & ~RPC.TYPE_MASK;
            switch (argType)
            {
                case RPC.ARG_INT_S :
                case RPC.ARG_UINT_S :
                    // Integer outputs get one array with room for numvals values and a fixed
                    // element size; numvals 4 of ARG_INT_L gives an int[4].
                    outArg.getVals().add(new short[outArg.getNumVals()]);
                    outArg.setLen(RPCArg.NINT_SHORT);
                    break;
                case RPC.ARG_INT_L :
                case RPC.ARG_UINT_L :
                    outArg.getVals().add(new int[outArg.getNumVals()]);
                    outArg.setLen(RPCArg.NINT_LONG);
                    break;
                case RPC.ARG_CHAR :
                case RPC.ARG_VARCHAR :
                case RPC.ARG_STRINGLIT :
                    // Character outputs get a byte array of the requested total; a total of 0
                    // leaves the value list empty.
                    if (outArg.getTotal() > 0)
                        outArg.getVals().add(new byte[outArg.getTotal()]);
                    break;
                default    :
                    // Any other output type refuses the whole request before the handler runs.
                    getRPCSrvErrorHandler().add("MDHDMN451002E", "Error: Invalid RPC output argument type");
                    return false;
            }
        }
        
        if (log.isTraceEnabled()) {
            log.trace("rpcSrv, funcNo " + funcNo + ",noInArgs" +
                noInArgs + ", noOutArgs " + noOutArgs);
        }

        int result = -1;
        try {
            // As in asyncRpcSrv, a function allowed through by OPT_IGNORE_INVALID falls to
            // default, leaves result at -1 and is refused below.
            switch (funcNo)
            {
                case RPC.RFOPEN :
                    result = getRPCReqHandler().RFOpenSrv(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFOpenSrv " + result);
                    break;
                case RPC.RFREAD :
                    result = getRPCReqHandler().RFReadSrv(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFReadSrv " + result);
                    break;
                case RPC.RFWRITE :
                    result = getRPCReqHandler().RFWriteSrv(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFWriteSrv " + result);
                    break;
                case RPC.RFCLOSE :
                    result = getRPCReqHandler().RFCloseSrv(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFCloseSrv " + result);
                    break;
                case RPC.RFREMOVEDIR :
                    result = getRPCReqHandler().RFRemoveDir(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFRemoveDir " + result);
                    break;
                case RPC.RFREMOVEFILE :
                    result = getRPCReqHandler().RFRemoveFile(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFRemoveFile " + result);
                    break;
                case RPC.PCMSGETOSTYPE :
                    result = getRPCReqHandler().GetOSType(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("PCMSGETOSTYPE " + result);
                    break;
                case RPC.PCMSGETSYMBOL :
                    result = getRPCReqHandler().RFGetSymbol(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFGetSymbol " + result);
                    break;
                case RPC.AUTH_REQ :
                    result = getRPCReqHandler().authReq(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("AUTH_REQ " + result);
                    // The first int of the first output is read as the authentication result. A
                    // non-zero value records a failure on errorHandler, the handler rpcExecute
                    // fills from ERROR messages, not on the server-side handler.
                    if (((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] != 0) {
                        MSGErrHandler msgErrorHandler = this.getErrorHandler();
                        msgErrorHandler.add("User authentication failed");
                    }
                    break;
                case RPC.WRITEFILES :
                    result = getRPCReqHandler().RFWriteFilesSrv(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("WriteFiles" + result);
                    break;
                case RPC.RFWRITEEX :
                    result = getRPCReqHandler().RFWriteExSrv(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFWriteEx" + result);
                    break;
                case RPC.RFREADMETADATA :
                    result = getRPCReqHandler().RFReadMetadata(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFReadMetadata " + result);
                    break;
                case RPC.DIRECTCOPY :
                    result = getRPCReqHandler().RFDirectCopySrv(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFDirectCopy " + result);
                    break;
                case RPC.RFREADMETADATAEX :
                    result = getRPCReqHandler().RFReadMetadataEx(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFReadMetadataEx " + result);
                    break;
                case RPC.RFWRITEMETADATA :
                    result = getRPCReqHandler().RFWriteMetadata(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFWriteMetadata " + result);
                    break;
                case RPC.RFOPENWRITECLOSE :
                    result = getRPCReqHandler().RFOpenWriteCloseSrv(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFOpenWriteClose" + result);
                    break;
                default :
                    break;
            }
        } catch (RuntimeException re) {
            getRPCSrvErrorHandler().add("MDHDMN451064E", "Error: A runtime exception occurred", re);
        }

        if (result == -1) {
            getRPCSrvErrorHandler().add("MDHDMN451003E", "Error: Failed to execute RPC " + funcNo);
            return false;
        }

        // Build output message
        byte[] outputMsg = buildRPCmessage(funcNo, version, outArgs, null);
        if (outputMsg == null) {
            getRPCSrvErrorHandler().add("MDHDMN451004E", "Error: Failed to build output message");
            return false;
        }

        // Send up any error text saved in the error handler
        sendMessages();

        // Return the output message back to server.
        sendMsg(new MSG(MSG.DATA, 1, outputMsg));

        return true;
    }

    // Execute an RPC on the peer
    synchronized boolean rpcExecute(int func, int version, List inArgs, List outArgs)
        throws IOException
    {
        // The method is synchronized, so only one request per connection is in flight, and nested
        // requests from the peer are served on the calling thread in the wait loop. Pending error
        // text is fetched and logged first.
        String savedErrors = getErrorHandler().get();
        log.debug("Discarding errors in rpcExecute: " + savedErrors);

        boolean abortReconnect = false;
        // At most two attempts. An IOException on the first try leads to reconnect() and a resend,
        // except for the functions isRPCFuncSpecialCase lists or when serving a nested request
        // failed; those rethrow at once. Any other exception on the first try also retries. On the
        // second try it closes without a stop message and returns false.
        for (int tries = 0; tries < 2; tries++)
        {
            try {
                // The reconnect runs at the top of the second pass, and the request is then
                // rebuilt and resent.
                if (tries == 1 && abortReconnect == false)  {
                    if (isRPCFuncSpecialCase(func))
                         return false;
                    reconnect();
                }

                // Build a request
                byte[] reqbuf = buildRPCmessage(func, version, inArgs, outArgs);
                if (reqbuf == null) {
                    log.debug("Failed to package request in rpcExecute");
                    return false;
                }

                sendMsg(new MSG(MSG.RPC_REQ, reqbuf));

                boolean done = false;
                MSG m = null;
                byte[] respbuf = null;

                // Waits for the DATA reply. ERROR text is collected on errorHandler and TICKs are
                // skipped, so the peer may send any number of either before replying.
                while (!done)
                {
                    m = recvMsg();
                    respbuf = m.data();

                    switch (m.msg())
                    {
                    case MSG.DATA:
                        log.trace("MSG_DATA received in rpcExecute");
                        done = true;
                        break;
                    case MSG.ERROR:
                        log.trace("MSG_ERROR received in rpcExecute");
                        getErrorHandler().add(Bytes.toString(respbuf, getCharEncoding()));
                        break;
                    case MSG.TICK:
                        log.trace("MSG_TICK received in rpcExecute");
                        break;
                    case MSG.RPC_FAIL:
                        log.trace("MSG_RPC_FAIL received in rpcExecute");
                        return false;
                    case MSG.RPC_REQ:
                        // Our RPC calls may be interrupted by callbacks from
                        // the DMserver; so execute them when they come.
                        log.trace("MSG_RPC_REQ received in rpcExecute");
                        // A nested request is served before waiting further. If serving fails,
                        // pending error text goes out first and RPC_FAIL follows.
                        try {
                            if (rpcSrv(0, respbuf) == false) {
                                sendMessages();
                                sendMsgRPCFail();
                            }
                        } catch (IOException ioe) {
                            // Marks the connection as unfit for a resend, so the outer catch
                            // rethrows instead of reconnecting.
                            abortReconnect = true;
                            log.debug("io exception in rpcSrv in rpcExecute, tries = " + tries, ioe);
                            log.debug("rethrow");
                            throw ioe;
                        }
                        break;
                        
                    case MSG.ASYNC_RPC_REQ:
                        log.trace("MSG_ASYNC_RPC_REQ received in rpcExecute");
                        try {
                            // A failed async request gets no RPC_FAIL, only the pending error
                            // text.
                            if (asyncRpcSrv(0, respbuf) == false) {
                                sendMessages();
                            }
                        } catch (IOException ioe) {
                            abortReconnect = true;
                            log.debug("io exception in rpcSrv in rpcExecute, tries = " + tries, ioe);
                            log.debug("rethrow");
                            throw ioe;
                        }
                        break;
                    default:
                        log.trace("MSG_#" + m.msg() + " received in rpcExecute");
                        // Any other message type ends the call with false and leaves outArgs
                        // undecoded.
                        return false;
                    }
                }

                // The DATA body is the reply in buildRPCmessage layout; decoding it also updates
                // the caps and session state.
                if (!readRPCmessage(respbuf, 0, respbuf.length, outArgs)) {
                    log.debug("Failed to parse response in rpcExecute");
                    return false;
                }
                return true;
            } catch (IOException ioe) {
                log.debug("io exception rpcexecute tries = " + tries, ioe);
                if (tries == 1 || isRPCFuncSpecialCase(func) || abortReconnect)
                {
                    log.debug("rethrow");
                    throw ioe;
                }
            } catch (Exception e) {
                log.debug("exception rpcexecute tries = " + tries, e);
                if (tries == 1)
                {
                    log.debug("closing");
                    close(false);
                    return false;
                }
            }
        }
        // NOT REACHED
        return false;
    }


    //
    // Methods to create RPCArg and RPCArgs objects
    //

    private RPCArg newRPCArg(int type, int len, int total, int numvals)
    {
        // Reserves space for at least one value, even when numvals is zero or negative.
        List vals = new ArrayList(numvals > 0 ? numvals : 1);
        return new RPCArg(this, type, len, total, numvals, vals);
    }


    /**
     * Create a RPC input
     *
     * @param type RPC type code
     * @param val  Input value
     * @return An RPCArg object suitable for rpcExecute().
     */
    public RPCArg newInput(int type, String val)
    {
        // CLOB values are stored as encoded bytes, with len and total both 4 more than the byte
        // count. VARCHAR and STRINGLIT keep the String itself with numvals 0, and total is the
        // encoded length, plus one for STRINGLIT or when TYPE_NOTRANSLATE is clear. A value
        // encoding to 3 bytes as plain VARCHAR gives total 4.
        int realType = type & ~RPC.TYPE_MASK;
        if (realType != RPC.ARG_VARCHAR &&
            realType != RPC.ARG_STRINGLIT &&
            realType != RPC.ARG_CLOB)
            throw new IllegalArgumentException();

        List vals = new ArrayList(1);

        byte b[] = Bytes.getBytes(val, getCharEncoding());
        int total = b.length;

        RPCArg arg;
        if (realType == RPC.ARG_CLOB) {
            vals.add(b);
            arg = new RPCArg(this, type, total+4, total+4, 1, vals);
        } else {
            vals.add(val);
            if (realType == RPC.ARG_STRINGLIT || ((type & RPC.TYPE_NOTRANSLATE) == 0))
                total++;
            arg = new RPCArg(this, type, 0, total, 0, vals);
        }

        return arg;
    }

    /**
     * Create a RPC input
     *
     * @param type RPC type code
     * @param val  Input value
     * @return An RPCArg object suitable for rpcExecute().
     */
    public RPCArg newInput(int type, String[] val)
    {
        // Only VARCHAR is accepted, and the result always has type TYPE_CALLER_CHECK |
        // ARG_VARCHAR, dropping any other flag bits in type.
        if ((type & ~RPC.TYPE_MASK) != RPC.ARG_VARCHAR)
            throw new IllegalArgumentException();

        if (val == null || val.length == 0)
            return newInput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR, "");

        List vals = new ArrayList(val.length);

        // total counts each encoded value plus one byte. Two values of 2 and 1 bytes give 5, which
        // matches the recount buildRPCmessage does for caller-checked strings.
        int total = 0;
        for (int i=0; i<val.length; i++)
        {
            byte[] b = Bytes.getBytes(val[i], getCharEncoding());
            total += b.length+1;
            vals.add(b);
        }
        return new RPCArg(this, RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR, 0, total, val.length, vals);
    }


    /**
     * Create a RPC input
     *
     * @param type RPC type code
     * @param val  Input value
     * @return An RPCArg object suitable for rpcExecute().
     */

    public RPCArg newInput(int type, byte val[])
    {
        int realType = type & ~RPC.TYPE_MASK;
        if (realType != RPC.ARG_VARCHAR &&
            realType != RPC.ARG_STRINGLIT &&
            realType != RPC.ARG_CHAR &&
            realType != RPC.ARG_BLOB &&
            realType != RPC.ARG_CLOB)
            throw new IllegalArgumentException();

        List vals = new ArrayList(1);
        vals.add(val);

        RPCArg arg;
        // A null value is accepted only for CHAR and VARCHAR, and gives an argument with no value
        // list and zero sizes.
        if ((realType != RPC.ARG_CHAR && realType != RPC.ARG_VARCHAR) || val != null)
        {
            int total = val.length;

            // The string types get one extra byte unless TYPE_NOTRANSLATE is set. BLOB and CLOB
            // instead get 4 added to len and total, so a 10-byte BLOB gives 14.
            if (realType != RPC.ARG_BLOB && realType != RPC.ARG_CLOB && ((type & RPC.TYPE_NOTRANSLATE) == 0))
                    total++;

            // CHAR is described as numvals single bytes with total 0; buildRPCmessage later sets
            // total to len * numvals, so 5 bytes give total 5.
            if (realType == RPC.ARG_BLOB || realType == RPC.ARG_CLOB)
                arg = new RPCArg(this, type, total+4, total+4, 1, vals);
            else if (realType == RPC.ARG_CHAR)
                arg = new RPCArg(this, type, 1, 0, val.length, vals);
                else
                    arg = new RPCArg(this, type, 0, total, 0, vals);
        }
        else
        {
            arg = new RPCArg(this, type, 0, 0, 0, null);
        }

        return arg;
    }


    /**
     * Create a RPC input
     *
     * @param type RPC type code
     * @param val  Input value
     * @return An RPCArg object suitable for rpcExecute().
     */
    public RPCArg newInput(int type, int val)
    {
        if ((type & ~RPC.TYPE_MASK) != RPC.ARG_INT_S &&
            (type & ~RPC.TYPE_MASK) != RPC.ARG_INT_L &&
            (type & ~RPC.TYPE_MASK) != RPC.ARG_UINT_S &&
            (type & ~RPC.TYPE_MASK) != RPC.ARG_UINT_L)
            throw new IllegalArgumentException();

        List vals = new ArrayList(1);

        int len = 0;

        // Short types keep only the low 16 bits, so 70000 is stored as 4464.
        if ((type & ~RPC.TYPE_MASK) == RPC.ARG_INT_S || (type & ~RPC.TYPE_MASK) == RPC.ARG_UINT_S)
        {
            len = RPCArg.NINT_SHORT;
            vals.add(new Short((short)val));
        }
        else {
            len = RPCArg.NINT_LONG;
            vals.add(new Integer(val));
        }
        return new RPCArg(this, type, len, len, 1, vals);
    }


    /**
     * Create a RPC input
     *
     * @param type RPC type code
     * @param val  Input value
     * @return An RPCArg object suitable for rpcExecute().
     */

    public RPCArg newInput(int type, int val[])
    {
        if ((type & ~RPC.TYPE_MASK) != RPC.ARG_INT_S &&
            (type & ~RPC.TYPE_MASK) != RPC.ARG_INT_L &&
            (type & ~RPC.TYPE_MASK) != RPC.ARG_UINT_S &&
            (type & ~RPC.TYPE_MASK) != RPC.ARG_UINT_L)
            throw new IllegalArgumentException();

        // total is the element size times the count, so three ARG_INT_L values give 3 * NINT_LONG;
        // an empty array gives total 0 and numvals 0.
        List vals = new ArrayList(val.length);
        int i = 0;
        RPCArg arg = null;

        if ((type & ~RPC.TYPE_MASK) == RPC.ARG_INT_S || (type & ~RPC.TYPE_MASK) == RPC.ARG_UINT_S)
        {
            int total = RPCArg.NINT_SHORT * val.length;

            for (i=0; i<val.length; i++)
                 vals.add(new Short((short)val[i]));

            arg = new RPCArg(this, type, RPCArg.NINT_SHORT, total, val.length, vals);
        }
        else
        {
            int total = RPCArg.NINT_LONG * val.length;

            for (i=0; i<val.length; i++)
                vals.add(new Integer(val[i]));

             arg = new RPCArg(this, type, RPCArg.NINT_LONG, total, val.length, vals);
        }
        return arg;
    }


    /**
     * Creates output argument.
     *
     * @param type RPC type code
     * @return An RPCArg object suitable for rpcExecute().
     */

    RPCArg newOutput(int type)
    {
        // Passes zero for both maxLength and nvals, so the descriptor announces numvals 0 and
        // total 0.
        return newOutput(type, 0, 0);
    }

    /**
     * Creates output argument
     *
     * @param type      RPC type code
     * @param maxLength Max length of string or byte array output
     * @return An RPCArg object suitable for rpcExecute().
     */

    public RPCArg newOutput(int type, int maxLength)
    {
        // Asks for a single value of at most maxLength bytes.
        return newOutput(type, maxLength, 1);
    }

    /**
     * Creates output argument
     *
     * @param type      RPC type code
     * @param maxLength Max value size in bytes
     * @param nvals     Number of values expected
     * @return An RPCArg object suitable for rpcExecute().
     */

    RPCArg newOutput(int type, int maxLength, int nvals)
    {
        // Stores a placeholder of the right kind, which readRPCmessage later decodes the reply
        // into.
        List vals = new ArrayList(1);

        int len = 0;
        switch (type & ~RPC.TYPE_MASK)
        {
        case RPC.ARG_INT_S :
        case RPC.ARG_UINT_S :
            vals.add(RPCArg.SHORT_0);
            len = RPCArg.NINT_SHORT;
            break;
        case RPC.ARG_INT_L :
        case RPC.ARG_UINT_L :
            vals.add(RPCArg.INT_0);
            len = RPCArg.NINT_LONG;
            break;
        case RPC.ARG_CHAR :
            vals.add(RPCArg.CHAR_0);
            len = 1;
            break;
        case RPC.ARG_VARCHAR :
            vals.add("");
            len = 0;
            break;
        default :
            throw new IllegalArgumentException("LCNetConnection.newOutput: unknown type");
        }

        RPCArg arg = null;
        // Fixed-size types announce len * nvals either way. VARCHAR has len 0, so caller-checked
        // it announces total 0, and otherwise (maxLength + 1) * nvals; maxLength 255 with one
        // value gives 256.
        if ((type & RPC.TYPE_CALLER_CHECK) != 0) {
            // length of element is not limited to maxLength
            arg = new RPCArg(this, type, len, (len > 0 ? len : 0) * nvals, nvals, vals);
        } else {
            arg = new RPCArg(this, type, len, (len > 0 ? len : maxLength + 1) * nvals, nvals, vals);
        }

        return arg;
    }

    // Functions that are not retried after a reconnect
    private boolean isRPCFuncSpecialCase(int func)
    {
        // For these five functions, rpcExecute rethrows an IOException on the first attempt
        // instead of reconnecting.
        boolean ret = false;
        if (
            (func == RPC.AUTH_USER) ||
            (func == RPC.GET_ENCRYPT_CHALLENGE) ||
            (func == RPC.GET_ENCRYPT_TOKEN) ||
            (func == RPC.START) ||
            (func == RPC.SERVERHELLO)
           )
            ret = true;

        return ret;
    }

    static final int MAX_CONNECT_DELAY = 32;
    static final int MAX_CONNECT_RETRIES = 3;
    
    /**
     * Overwritten by every reply readRPCmessage parses; zero until the first one.
     */
    private int remoteCaps;
    /**
     * Starts as REMOTE_CAP_THIS, plus REMOTE_CAP_FETCH_ON_START when the system property
     * dm10.oldserver is true. getLocalCaps only ever clears bits from it.
     */
    private int localCaps = Boolean.getBoolean("dm10.oldserver") ? RPC.REMOTE_CAP_THIS | RPC.REMOTE_CAP_FETCH_ON_START : RPC.REMOTE_CAP_THIS;
    /**
     * Taken from each parsed reply and sent back in the next request header, as is
     * sessionTimestamp.
     */
    private int sessionID;
    private int sessionTimestamp;
    private MSGErrHandler errorHandler = null;
    private MSGErrHandler rpcSrvErrorHandler = null; 
    private RPCReqHandler rpcReqHandler = null;
    private int clientOS;
    private boolean progressListenerState;
    private DownloadProgressListener progressListener;

    private static Log log = LogFactory.getLog("com.fenmemex.dmnet");
}
