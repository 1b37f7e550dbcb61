package com.fenmemex.dmnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class ConnectionCoreTest {

  @Test
  public void fileInfoReadsBackThroughRPCArg() {
    RFFileInfo fi = new RFFileInfo();
    fi.version = 1;
    fi.os_type = 6;
    fi.file_size_hi = 12345;
    fi.file_format = 2;
    fi.codepage = 819;
    fi.mode = 0x1A4;
    fi.dirent = "dir/name.txt";
    fi.setFileTimeInMillis(1700000000123L);
    byte[] b = fi.toBuffer();
    assertEquals(68 + 12, b.length);

    RFFileInfo back = new RPCArg(null, 4, 1, b.length, b.length, null).getRFFileInfo(b, 0);
    assertEquals(6, back.os_type);
    assertEquals(12345, back.file_size_hi);
    assertEquals(2, back.file_format);
    assertEquals(819, back.codepage);
    assertEquals(0x1A4, back.mode);
    assertEquals("dir/name.txt", back.dirent);
    assertEquals(1700000000123L, back.getFileTimeInMillis());
    assertEquals(11, back.m_time.month);
    assertEquals(-1L, new RFFileInfo().getFileTimeInMillis());
  }

  @Test
  public void encryptionIsUndoneInPlace() {
    int[] seeds = { 0, 1, -1, 0x9E3779B9, RPCCrypt.getSeed(RPCCrypt.createPrivateKey(), RPCCrypt.createEncryptKey()) };
    for (int s = 0; s < seeds.length; s++) {
      for (int len = 0; len < 40; len += 13) {
        byte[] plain = new byte[len + 4];
        for (int i = 0; i < plain.length; i++)
          plain[i] = (byte) (i * 7);
        byte[] d = plain.clone();
        RPCCrypt.encryptData(d, 2, len, seeds[s]);
        assertEquals(plain[0], d[0]);
        assertEquals(plain[len + 3], d[len + 3]);
        if (len > 0)
          assertFalse(Arrays.equals(plain, d));
        RPCCrypt.decryptData(d, 2, len, seeds[s]);
        assertArrayEquals(plain, d);
      }
    }
  }

  @Test
  public void crLfIsReadAsLf() throws Exception {
    byte[] text = "a\r\nb\r\nc\rd\r\n\r".getBytes("ISO-8859-1");
    // Hand the bytes out in chunks of two, so a CR ends a chunk and its LF starts the next.
    InputStream chunks = new ByteArrayInputStream(text) {
      public synchronized int read(byte[] b, int off, int len) {
        return super.read(b, off, Math.min(len, 2));
      }
    };
    FilterCRFromFile in = new FilterCRFromFile(chunks);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[3];
    int n;
    while ((n = in.read(buf)) != -1) {
      assertFalse(n == 0);
      out.write(buf, 0, n);
    }
    in.close();
    assertEquals("a\nb\nc\rd\n\r", out.toString("ISO-8859-1"));
  }
}
