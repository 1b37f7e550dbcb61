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

abstract class LCNetConnection
{

    LCNetConnection()
    {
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

    int getLocalCaps()
    {
        if ( (remoteCaps != 0) && ((remoteCaps & 0x4000) == 0) ) {
            if ((localCaps & 0x4000) != 0)
                localCaps &= ~(0x4000);
        }
        if ( (getLocalAppName() != null) && ("INETORADMIN".equals(getLocalAppName())) ){
            localCaps &= ~0x20;
        }
        return localCaps;
    }

    public int getClientOS()
    {
        return this.clientOS;
    }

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
        getOutputStream().write(buf, off, len);
    }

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
        int chunk = Math.max(getBlockSize(), 1);
        if (len <= chunk) {
            byte[] b = new byte[len];
            read(b);
            return b;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte[] buf = new byte[chunk];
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
	public abstract void close(boolean send_classid);

    //
    // Methods for sending and receiving message
    //

    // This methods send data out over a connection
    void sendMsg(MSG m) throws IOException {
        int maxBody = getBlockSize() - 20;

        if (maxBody < 1)
            throw new IllegalStateException();

        int offset = 0;
        int len = m.length();

        // MSG_ERROR messages are limited to maxBody
        if (m.msg() == 108) {
            if (len > maxBody)
               len = maxBody;
        }

        // These message types are sent without a body
        if ((m.msg() == 109)  ||   // MSG_TICK
            (m.msg() == 106)  ||
            (m.msg() == 115)  ||   // MSG_RPC_FAIL
            (m.msg() == 102)) {
            len = 0;
        }

        // Allocate buffer for first message block
        int blockBody = (len > maxBody) ? maxBody : len;
        if (len == 0)
            blockBody = 0;

        byte[] block = new byte[20+blockBody];

        do {
            // Calculate block size and offset

            int curBody = (len > blockBody) ? blockBody : len;

            block[0] = (byte)m.msg();
            // '1' = more blocks follow, '0' = last block
            block[1] = (byte)((len > blockBody) ? 49 : 48);
            block[2] = (byte)' ';

            Bytes.writeAscInt(m.status(), block, 3, 11);

            block[14] = 0;
            Bytes.writeInt(curBody, block, 15);

            block[19] = 0;
            if (curBody > 0) {
                System.arraycopy(m.data(), offset, block, 20, curBody);
            }

            if (log.isTraceEnabled())
                log.trace("Data in sendMsg:\n" +
                    Bytes.toHexDump(block, 0, (20+curBody)));

            write(block, 0, 20 + curBody);

            offset += curBody;
            len -= curBody;

        }while(len > 0);

    }


    // This method read data that has been send from the server.

    MSG recvMsg() throws IOException {
        int   msg = -1;
        int   code = 49;
        int   status = 0;
        int   curBody = 0;
        int   totBody = 0;

        // List buffer to store all blocks received before assembling
        // the complete message data
        List blocks = new LinkedList();

        do {
            /* Read a header */
            byte[] hdr = new byte[20];
            read(hdr);

            msg = hdr[0] & 0xFF;
            code = hdr[1] & 0xFF;
            status = Bytes.readAscInt(hdr, 3, 11);

            // Body length is binary if byte 14 is zero, ASCII otherwise
            if ((hdr[14] & 0xFF) == 0)
                curBody = Bytes.readInt(hdr, 15);
            else
                curBody = Bytes.readAscInt(hdr, 15, 4);

            if (curBody < 1)
                break;

            byte[] block = readBody(curBody);

            if (log.isTraceEnabled()) {
                byte[] data = new byte[hdr.length + block.length];
                System.arraycopy(hdr, 0, data, 0, hdr.length);
                System.arraycopy(block, 0, data, hdr.length, block.length);
                log.trace("Data in recvMsg:\n" +
                   Bytes.toHexDump(data));
            }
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

    int recvMsgEx(StreamedDataHandler dataHandler) throws IOException {
        byte[] hdr = new byte[20];
        int readBufSize = dataHandler.getBlockSize();
        byte[] readBuf = new byte[readBufSize];

        int curBody = 0;
        int networkStatus = 1;
        int callbackStatus = 1;
        boolean sinkData = false;
        boolean working = true;
        while (working) {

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

                if ((msg != 104) && (msg != 106)) {
                    networkStatus = -1;
                    sendMsgOOB();
                    sinkData = true;
                    if (sinkData == false)
                        log.debug("Unexpected message type while reading network stream: " + msg);
                } else if (code == 48) {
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
                callbackStatus = dataHandler.write(1, readBuf, 0, curBody);
                if (callbackStatus != 1) {
                    sendMsgOOB();
                    sinkData = true;
                }
            }
            
            if (working == false && curBody != 0) { // Normal reads still not done.
                readBody(curBody);
            }
        } // End while

        int ret = 0;
        if (networkStatus == -1) {
            ret = dataHandler.write(-1, null, 0, 0);
            ret = -1;
        } else if (callbackStatus != 1) {
            ret = dataHandler.write(-2, null, 0, 0);
            ret = -2;
        }

        return ret;
    }

    void sendMsgTick() throws IOException
    {
        sendMsg(new MSG(109));
    }

    void sendMsgError(String errorText) throws IOException
    {
        sendMsg(new MSG(108, Bytes.getBytes(errorText, getCharEncoding())));
    }

    void sendMessages() throws IOException
    {
        String errors = getRPCSrvErrorHandler().get();
        if (errors != null && errors.length() > 0) {
            sendMsgError(errors);
        }
    }

    void sendMsgData(byte[] data) throws IOException
    {
        sendMsg(new MSG(104, data));
    }

    void sendMsgRPCFail() throws IOException
    {
        sendMsg(new MSG(115, Bytes.getBytes("", getCharEncoding())));
    }


    private boolean readRPCmessage( byte[] buf, int start, int bufLen, List outArgs)
    {
       if (bufLen < 64)
           throw new IllegalArgumentException("readRPCMessage: buffer too small");

       int noargs = Bytes.readInt(buf, start + 8);
       this.remoteCaps = Bytes.readInt(buf, start + 28);
       this.sessionID = Bytes.readInt(buf, start + 32);
       this.sessionTimestamp = Bytes.readInt(buf, start + 36);

       if (noargs != outArgs.size()) {
            log.debug("Inconsistent number of output arguments in readRPCmessage");
            return false;
       }

       start += 64;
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
        int total = 64;

        total += noInArgs * 16;
        for (i=0; i<noInArgs; i++)
        {
           RPCArg arg = (RPCArg)(inArgs.get(i));
           int argType = arg.getType() & 0xfffffff;
           if ((argType != 6) &&
               (argType != 7) &&
               (argType != 9) &&
               (argType != 8) )
               arg.setTotal(arg.getLen() * arg.getNumVals());

           if ((((argType == 6) || (argType == 7)) && ((arg.getType() & 0x20000000) != 0)) ||
               ((arg.getType() & 0x10000000) != 0))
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

        Bytes.writeInt(func, buffer, 0);
        Bytes.writeInt(version, buffer, 4);
        Bytes.writeInt(noInArgs, buffer, 8);
        Bytes.writeInt(noOutArgs, buffer, 12);

        int pos = 16;
        if (getEncryptKey() != null)
            System.arraycopy(getEncryptKey(), 0, buffer, pos, 8);

        pos += 8;
        Bytes.writeInt(getCodeSet(), buffer, pos);
        Bytes.writeInt(getLocalCaps(), buffer, pos+4);
        Bytes.writeInt(this.sessionID, buffer, pos+8);
        Bytes.writeInt(this.sessionTimestamp, buffer, pos+12);

        pos = 64;
        for (i=0; i<noInArgs; i++)
        {
           RPCArg arg = (RPCArg)(inArgs.get(i));
           Bytes.writeInt(arg.getType(), buffer, pos);
           Bytes.writeInt(arg.getLen(), buffer, pos+4);
           Bytes.writeInt(arg.getTotal(), buffer, pos+8);
           Bytes.writeInt(arg.getNumVals(), buffer, pos+12);
           pos += 16;
           pos += arg.toBuffer( buffer, pos);
        }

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

    private boolean asyncRpcSrv(int flags, byte[] inBuffer) throws IOException
    {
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
            case 0 : // download progress
                break;
            default:
                getRPCSrvErrorHandler().add("MDHDMN451065E", "Error: Unsupported ASYNC_RPC received, funcNo " + funcNo);
                if ((flags & 0x0001) == 0)
                    return false;
                break;
        }

        // Encrypt token
        byte encrypt_token[] = new byte[9];
        for (i=0; i<8; i++)
            encrypt_token[i] = inBuffer[16+i];
        encrypt_token[8] = (byte)0;

        // Decode input args
        List inArgs = new ArrayList();
        int soFar = 64;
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
            switch (funcNo)
            {
                case 0 : // download progress
                    result = getRPCReqHandler().RFDownloadProgressSrv(this, inArgs);
                    if (log.isTraceEnabled()) {
                        log.trace("RFDownloadProgressSrv " + result);
                    }
                    break;
                default:
                    break;
            }
        } catch (RuntimeException re) {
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

    private boolean rpcSrv(int flags, byte[] inBuffer) throws IOException
    {
        String savedErrors = getRPCSrvErrorHandler().get();
        log.debug("Discarding errors in rpcSrv: " + savedErrors);
        int i;

        // Unpack request
        int funcNo   = Bytes.readInt(inBuffer, 0);
        int version  = Bytes.readInt(inBuffer, 4);
        int noInArgs = Bytes.readInt(inBuffer, 8);
        int noOutArgs = Bytes.readInt(inBuffer, 12);

        // Supported RPC functions
        switch (funcNo)
        {
            case 12 :
            case 13 :
            case 14 :
            case 15 :
            case 18 :
            case 19 :
            case 20 :
            case 21 :
            case 26 :
            case 61 :
            case 62 :
            case 80 :
            case 83 :
            case 85 :
            case 100 :
            case 102 :
                break;

            default:
                getRPCSrvErrorHandler().add("MDHDMN451000E", "Error: Unsupported RPC received, funcNo " + funcNo);
                if ((flags & 0x0001) == 0)
                    return false;
                break;
        }

        // Encrypt token
        byte encrypt_token[] = new byte[9];
        for (i=0; i<8; i++)
            encrypt_token[i] = inBuffer[16+i];
        encrypt_token[8] = (byte)0;

        // Decode input args
        List inArgs = new ArrayList();
        int soFar = 64;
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
        for (i = 0; i < noOutArgs; i++)
        {
            RPCArg outArg = newRPCArg(Bytes.readInt(inBuffer, soFar), Bytes.readInt(inBuffer, soFar+4), Bytes.readInt(inBuffer, soFar+8), Bytes.readInt(inBuffer, soFar+12));
            soFar += 16;
            outArgs.add(outArg);

            int argType = outArg.getType() & 0xfffffff;
            switch (argType)
            {
                case 1 :
                case 10 :
                    outArg.getVals().add(new short[outArg.getNumVals()]);
                    outArg.setLen(2);
                    break;
                case 2 :
                case 11 :
                    outArg.getVals().add(new int[outArg.getNumVals()]);
                    outArg.setLen(4);
                    break;
                case 4 :
                case 6 :
                case 7 :
                    if (outArg.getTotal() > 0)
                        outArg.getVals().add(new byte[outArg.getTotal()]);
                    break;
                default    :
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
            switch (funcNo)
            {
                case 12 :
                    result = getRPCReqHandler().RFOpenSrv(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFOpenSrv " + result);
                    break;
                case 13 :
                    result = getRPCReqHandler().RFReadSrv(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFReadSrv " + result);
                    break;
                case 14 :
                    result = getRPCReqHandler().RFWriteSrv(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFWriteSrv " + result);
                    break;
                case 15 :
                    result = getRPCReqHandler().RFCloseSrv(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFCloseSrv " + result);
                    break;
                case 18 :
                    result = getRPCReqHandler().RFRemoveDir(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFRemoveDir " + result);
                    break;
                case 19 :
                    result = getRPCReqHandler().RFRemoveFile(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFRemoveFile " + result);
                    break;
                case 20 :
                    result = getRPCReqHandler().GetOSType(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("PCMSGETOSTYPE " + result);
                    break;
                case 21 :
                    result = getRPCReqHandler().RFGetSymbol(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFGetSymbol " + result);
                    break;
                case 26 :
                    result = getRPCReqHandler().authReq(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("AUTH_REQ " + result);
                    if (((int[]) ((RPCArg) outArgs.get(0)).getVals().get(0))[0] != 0) {
                        MSGErrHandler msgErrorHandler = this.getErrorHandler();
                        msgErrorHandler.add("User authentication failed");
                    }
                    break;
                case 61 :
                    result = getRPCReqHandler().RFWriteFilesSrv(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("WriteFiles" + result);
                    break;
                case 62 :
                    result = getRPCReqHandler().RFWriteExSrv(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFWriteEx" + result);
                    break;
                case 80 :
                    result = getRPCReqHandler().RFReadMetadata(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFReadMetadata " + result);
                    break;
                case 83 :
                    result = getRPCReqHandler().RFDirectCopySrv(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFDirectCopy " + result);
                    break;
                case 85 :
                    result = getRPCReqHandler().RFReadMetadataEx(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFReadMetadataEx " + result);
                    break;
                case 100 :
                    result = getRPCReqHandler().RFWriteMetadata(this, inArgs, outArgs);
                    if (log.isTraceEnabled())
                        log.trace("RFWriteMetadata " + result);
                    break;
                case 102 :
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
        sendMsg(new MSG(104, 1, outputMsg));

        return true;
    }

    // Execute an RPC on the peer
    synchronized boolean rpcExecute(int func, int version, List inArgs, List outArgs)
        throws IOException
    {
        String savedErrors = getErrorHandler().get();
        log.debug("Discarding errors in rpcExecute: " + savedErrors);

        boolean abortReconnect = false;
        for (int tries = 0; tries < 2; tries++)
        {
            try {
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

                sendMsg(new MSG(111, reqbuf));

                boolean done = false;
                MSG m = null;
                byte[] respbuf = null;

                while (!done)
                {
                    m = recvMsg();
                    respbuf = m.data();

                    switch (m.msg())
                    {
                    case 104: // MSG_DATA
                        log.trace("MSG_DATA received in rpcExecute");
                        done = true;
                        break;
                    case 108: // MSG_ERROR
                        log.trace("MSG_ERROR received in rpcExecute");
                        getErrorHandler().add(Bytes.toString(respbuf, getCharEncoding()));
                        break;
                    case 109: // MSG_TICK
                        log.trace("MSG_TICK received in rpcExecute");
                        break;
                    case 115: // MSG_RPC_FAIL
                        log.trace("MSG_RPC_FAIL received in rpcExecute");
                        return false;
                    case 111: // MSG_RPC_REQ
                        // Our RPC calls may be interrupted by callbacks from
                        // the DMserver; so execute them when they come.
                        log.trace("MSG_RPC_REQ received in rpcExecute");
                        try {
                            if (rpcSrv(0, respbuf) == false) {
                                sendMessages();
                                sendMsgRPCFail();
                            }
                        } catch (IOException ioe) {
                            abortReconnect = true;
                            log.debug("io exception in rpcSrv in rpcExecute, tries = " + tries, ioe);
                            log.debug("rethrow");
                            throw ioe;
                        }
                        break;
                        
                    case 117: // MSG_ASYNC_RPC_REQ
                        log.trace("MSG_ASYNC_RPC_REQ received in rpcExecute");
                        try {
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
                        return false;
                    }
                }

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
        List vals = new ArrayList(numvals > 0 ? numvals : 1);
        RPCArg arg = new RPCArg(this, type, len, total, numvals, vals);
        return arg;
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
        int realType = type & 0xfffffff;
        if (realType != 6 &&
            realType != 7 &&
            realType != 8)
            throw new IllegalArgumentException();

        List vals = new ArrayList(1);

        byte b[] = Bytes.getBytes(val, getCharEncoding());
        int total = b.length;

        RPCArg arg;
        if (realType == 8) {
            vals.add(b);
            arg = new RPCArg(this, type, total+4, total+4, 1, vals);
        } else {
            vals.add(val);
            if (realType == 7 || ((type & 0x40000000) == 0))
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
        if ((type & 0xfffffff) != 6)
            throw new IllegalArgumentException();

        if (val == null || val.length == 0)
            return newInput(0x20000006, "");

        List vals = new ArrayList(val.length);

        int total = 0;
        for (int i=0; i<val.length; i++)
        {
            byte[] b = Bytes.getBytes(val[i], getCharEncoding());
            total += b.length+1;
            vals.add(b);
        }
        RPCArg arg = new RPCArg(this, 0x20000006, 0, total, val.length, vals);

        return arg;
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
        int realType = type & 0xfffffff;
        if (realType != 6 &&
            realType != 7 &&
            realType != 4 &&
            realType != 9 &&
            realType != 8)
            throw new IllegalArgumentException();

        List vals = new ArrayList(1);
        vals.add(val);

        RPCArg arg;
        if ((realType != 4 && realType != 6) || val != null)
        {
            int total = val.length;

            if (realType != 9 && realType != 8 && ((type & 0x40000000) == 0))
                    total++;

            if (realType == 9 || realType == 8)
                arg = new RPCArg(this, type, total+4, total+4, 1, vals);
            else if (realType == 4)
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
        if ((type & 0xfffffff) != 1 &&
            (type & 0xfffffff) != 2 &&
            (type & 0xfffffff) != 10 &&
            (type & 0xfffffff) != 11)
            throw new IllegalArgumentException();

        List vals = new ArrayList(1);

        int len = 0;

        if ((type & 0xfffffff) == 1 || (type & 0xfffffff) == 10)
        {
            len = 2;
            vals.add(new Short((short)val));
        }
        else {
            len = 4;
            vals.add(new Integer(val));
        }
        RPCArg arg = new RPCArg(this, type, len, len, 1, vals);

        return arg;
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
        if ((type & 0xfffffff) != 1 &&
            (type & 0xfffffff) != 2 &&
            (type & 0xfffffff) != 10 &&
            (type & 0xfffffff) != 11)
            throw new IllegalArgumentException();

        List vals = new ArrayList(val.length);
        int i = 0;
        RPCArg arg = null;

        if ((type & 0xfffffff) == 1 || (type & 0xfffffff) == 10)
        {
            int total = 2 * val.length;

            for (i=0; i<val.length; i++)
                 vals.add(new Short((short)val[i]));

            arg = new RPCArg(this, type, 2, total, val.length, vals);
        }
        else
        {
            int total = 4 * val.length;

            for (i=0; i<val.length; i++)
                vals.add(new Integer(val[i]));

             arg = new RPCArg(this, type, 4, total, val.length, vals);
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
        List vals = new ArrayList(1);

        int len = 0;
        switch (type & 0xfffffff)
        {
        case 1 :
        case 10 :
            vals.add(RPCArg.SHORT_0);
            len = 2;
            break;
        case 2 :
        case 11 :
            vals.add(RPCArg.INT_0);
            len = 4;
            break;
        case 4 :
            vals.add(RPCArg.CHAR_0);
            len = 1;
            break;
        case 6 :
            vals.add("");
            len = 0;
            break;
        default :
            throw new IllegalArgumentException("LCNetConnection.newOutput: unknown type");
        }

        RPCArg arg = null;
        if ((type & 0x20000000) != 0) {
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
        boolean ret = false;
        if (
            (func == 27) ||
            (func == 33) ||
            (func == 34) ||
            (func == 35) ||
            (func == 60)
           )
            ret = true;

        return ret;
    }

    static final int MAX_CONNECT_DELAY = 32;
    static final int MAX_CONNECT_RETRIES = 3;
    
    private int remoteCaps;
    private int localCaps = Boolean.getBoolean("dm10.oldserver") ? 258208 : 254112;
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
