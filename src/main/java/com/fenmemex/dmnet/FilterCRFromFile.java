package com.fenmemex.dmnet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads CR LF as LF; a CR not followed by LF stays. A CR that ends a chunk is held back until the
 * next byte is known.
 */
class FilterCRFromFile extends FilterInputStream {
  private int pending = -1; // a byte read ahead, or -1

  FilterCRFromFile(InputStream in)
  {
    super(in);
  }

  public int read() throws IOException
  {
    int b = pending != -1 ? pending : in.read();
    pending = -1;
    if ( b == '\r' )
    {
      int next = in.read();
      if ( next == '\n' )
        return next;
      pending = next;
    }
    return b;
  }

  public int read(byte[] buf, int off, int len) throws IOException
  {
    if ( len <= 1 )
    {
      if ( len == 0 )
        return 0;
      int b = read();
      if ( b == -1 )
        return -1;
      buf[off] = (byte) b;
      return 1;
    }
    int n;
    do
    {
      n = 0;
      if ( pending != -1 )
      {
        buf[off] = (byte) pending;
        pending = -1;
        n = 1;
      }
      int r = in.read(buf, off + n, len - n);
      if ( r == -1 && n == 0 )
        return -1;
      if ( r > 0 )
        n += r;
      int w = off;
      for ( int i = off; i < off + n; i++ )
      {
        if ( buf[i] == '\r' )
        {
          if ( i + 1 < off + n && buf[i + 1] == '\n' )
            continue;
          if ( i + 1 == off + n && r != -1 )
          {
            pending = '\r';
            continue;
          }
        }
        buf[w++] = buf[i];
      }
      n = w - off;
    } while ( n == 0 );
    return n;
  }
}
