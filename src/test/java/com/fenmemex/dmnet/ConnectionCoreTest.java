package com.fenmemex.dmnet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConnectionCoreTest {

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

    RFFileInfo back = new RPCArg(null, 4, 1, b.length, b.length, null).getRFFileInfo(b, 0);
    assertEquals(6, back.os_type);
    assertEquals(2, back.file_format);
    assertEquals(819, back.codepage);
    assertEquals(0x1A4, back.mode);
    assertEquals("dir/name.txt", back.dirent);
    assertEquals(1700000000123L, back.getFileTimeInMillis());
  }
}
