/*
 * Unit tests for the connection core that need no server, using in-memory streams. One test
 * encodes an RFFileInfo and decodes it through RPCArg. The other checks three things: the size of
 * a tick frame, how an encrypted character argument is copied out, and how recvMsgEx reports a
 * stream that ends mid-message.
 */
package com.fenmemex.dmnet;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConnectionCoreTest {

  /**
   * Builds a connection over an in-memory input and a caller-owned output. The block size,
   * encoding, seed and null key are fixed, and the OOB, reconnect and close calls do nothing. Each
   * call wraps a new input stream, but the tests pass the same output stream every time, so its
   * bytes pile up across calls.
   */
  private static LCNetConnection over(byte[] in, final OutputStream out) {
    final InputStream is = new ByteArrayInputStream(in);
    return new LCNetConnection() {
      int getBlockSize() { return 4096; }
      String getCharEncoding() { return "UTF-8"; }
      int getCodeSet() { return 0; }
      String getLocalAppName() { return "test"; }
      byte[] getEncryptKey() { return null; }
      int getEncryptSeed() { return 7; }
      InputStream getInputStream() { return is; }
      OutputStream getOutputStream() { return out; }
      void sendMsgOOB() { }
      void reconnect() { }
      public void close(boolean sendStop) { }
    };
  }

  @Test
  public void fileInfoReadsBackThroughRPCArg() {
    RFFileInfo fi = new RFFileInfo();
    fi.os_type = 6;
    fi.file_format = 2;
    fi.codepage = 819;
    fi.mode = 0x1A4;
    fi.dirent = "dir/name.txt";
    fi.setFileTimeInMillis(1700000000123L);
    byte[] b = fi.toBuffer();

    // The RPCArg is built with a null connection and only decodes the buffer from offset 0. Every
    // field must survive the round trip, and the time must keep its milliseconds.
    RFFileInfo back = new RPCArg(null, 4, 1, b.length, b.length, null).getRFFileInfo(b, 0);
    assertEquals(6, back.os_type);
    assertEquals(2, back.file_format);
    assertEquals(819, back.codepage);
    assertEquals(0x1A4, back.mode);
    assertEquals("dir/name.txt", back.dirent);
    assertEquals(1700000000123L, back.getFileTimeInMillis());
  }

  @Test
  public void framesWithoutDataEncryptedBinaryAndABrokenStream() throws Exception {
    ByteArrayOutputStream sent = new ByteArrayOutputStream();
    over(new byte[0], sent).sendMsgTick();
    // The output is empty before the tick, so all 20 bytes belong to that one frame.
    assertEquals(20, sent.size());

    RPCArg arg = over(new byte[0], sent).newInput(RPC.TYPE_ENCRYPTED | RPC.ARG_CHAR, new byte[] { 1, 2, 3 });
    arg.setTotal(3);
    byte[] dest = { 0, 0, 0, 9, 9 };
    // After setTotal(3), toBuffer copies exactly three bytes, so dest[3] keeps its 9.
    assertEquals(3, arg.toBuffer(dest, 0));
    assertEquals(9, dest[3]);

    // The input holds only 24 bytes, so the message runs out partway. The handler must see reason
    // 1 and then -1, and recvMsgEx must return -1.
    byte[] in = new byte[24];
    in[0] = 104;
    in[1] = '1';
    Bytes.writeInt(4, in, 15);
    final List reasons = new ArrayList();
    int ret = over(in, sent).recvMsgEx(new StreamedDataHandler() {
      public int getBlockSize() { return 1024; }
      public int write(int reason, byte[] buf, int off, int len) { reasons.add(reason); return 1; }
      public int close() { return 1; }
      public int getHandle() { return 1; }
      public boolean isValid() { return true; }
    });
    assertEquals(-1, ret);
    assertEquals(Arrays.asList(1, -1), reasons);
  }
}
