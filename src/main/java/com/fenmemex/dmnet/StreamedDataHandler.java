package com.fenmemex.dmnet;

/**
 * Receives a streamed message (LCNetConnection.recvMsgEx). reason is 1 for a data block, 0 at the
 * end, -1 on a network error and -2 when aborted; write returns 1 to go on.
 */
interface StreamedDataHandler {
    int getBlockSize();
    int write(int reason, byte[] buf, int off, int len);
    int close();
    int getHandle();
    boolean isValid();
}
