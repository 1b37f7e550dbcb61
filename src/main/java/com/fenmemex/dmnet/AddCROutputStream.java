/*
 * Rewrites line endings as CR LF while bytes pass through to the wrapped stream. The constructor
 * reads the CR and LF byte sequences from the DimensionsFileEncoding. It then picks one of three
 * inner filters by the CR sequence's length of 1, 2 or 4 bytes, and write and close just delegate
 * to that filter. Each filter holds a window of two code units and decides the first one only when
 * a further byte arrives or the stream closes, so a CR written in one call still pairs with an LF
 * written in the next. A lone CR, a lone LF and a CR LF pair each become one CR LF, and other
 * units pass through unchanged.
 */
package com.fenmemex.dmnet;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AddCROutputStream extends FilterOutputStream {
  private DimensionsFileEncoding fileEncoding = null;
  /**
   * Receives every byte; chosen once in the constructor.
   */
  private AddRemoveCRLFFilter impl;
  /**
   * CR and LF sequences of the encoding, one byte per element; the two- and four-byte filters
   * compare and emit these, while the single-byte filter uses the literal '\r' and '\n'.
   */
  private int[] crBytes;
  private int[] lfBytes;

  /**
   * FilterOutputStream routes its array writes through this method one byte at a time, so every
   * byte passes the filter.
   */
  public void write(int b) throws IOException
  {
    impl.write(b);
  }
  /**
   * Emits what the filter still buffers before closing the wrapped stream; flush is not
   * overridden, so bytes held in the window reach the stream only on a later write or here.
   */
  public void close() throws IOException
  {
    impl.close();
  }

  public AddCROutputStream(OutputStream out, DimensionsFileEncoding fileEncoding)
  {
    super(out);
    this.fileEncoding = fileEncoding;
    crBytes = fileEncoding.getCRbytes();
    lfBytes = fileEncoding.getLFbytes();
    if ( crBytes.length == 1 )
       impl = new SingleByteFilterCRIntoFileImpl();
    else
    if ( crBytes.length == 2 )
       impl = new DoubleByteFilterCRIntoFileImpl();
    else
    if ( crBytes.length == 4 )
       impl = new QuadByteFilterCRIntoFileImpl();
  }

//-------------------------------------------------------------
  private class SingleByteFilterCRIntoFileImpl implements AddRemoveCRLFFilter {
    private int[] buf = new int[2];
    private int no = 0;
    public SingleByteFilterCRIntoFileImpl()
    {
      no = 0;
    }
    public void write(int b) throws IOException
    {
      // A full window is resolved before the new byte is stored, leaving zero or one byte in it,
      // so no never exceeds 2.
      if ( no == 2 ) twobytes();
      buf[no] = b;
      no++;
    }

    public void close() throws IOException
    {
      if ( no == 2 ) twobytes();
      if ( no > 0 )
      {
        // After a full window is resolved at most one byte remains, and a trailing CR or LF is
        // still expanded to CR LF.
        if ( buf[0] == '\n' || buf[0] == '\r' )
          writeCrLf();
        else
          out.write(buf[0]);
        no = 0;
      }
      out.close();
    }
    private void writeCrLf() throws IOException
    {
      out.write('\r');
      out.write('\n');
    }

    /**
     * Decides the first byte of the window and keeps what is unresolved. For input a, \n, b:
     * writing b finds [a, \n], emits a and keeps \n; at close [\n, b] emits CR LF and keeps b,
     * which is then written, giving a CR LF b.
     */
    private void twobytes() throws IOException
    {
      if ( buf[0] == '\r' )
      {
        if ( buf[1] == '\n' )
        {
          // normal CR LF
          writeCrLf();
          no = 0;
        }
        else
        {
          // CR x
          writeCrLf();
          buf[0] = buf[1];
          no = 1;
        }
      }
      else
      if ( buf[0] == '\n' )
      {
        writeCrLf();
        if ( buf[1] == '\n' )
        {
          // LF LF
          writeCrLf();
          no = 0;
        }
        else
        {
          // LF x
          buf[0] = buf[1];
          no = 1;
        }
      }
      else
      {
        // x y
        out.write(buf[0]);
        buf[0] = buf[1];
        no = 1;
      }
    }
  }
//-------------------------------------------------------------
  private class DoubleByteFilterCRIntoFileImpl implements AddRemoveCRLFFilter {
    /**
     * Two 16-bit code units held as four bytes; no counts filled bytes, so an odd count at close
     * means an incomplete unit.
     */
    private int[] buf = new int[4];
    private int no = 0;

    public DoubleByteFilterCRIntoFileImpl()
    {
      no = 0;
    }

    public void write(int b) throws IOException
    {
      if ( no == 4 ) fourbytes();
      buf[no] = b;
      no++;
    }

    public void close() throws IOException
    {
      // At close no is 1 to 4. A full window is resolved first, and a single whole unit goes
      // through twobytes. A unit plus one stray byte has its unit resolved and the stray byte
      // copied, while a lone byte is copied raw.
      if ( no == 4 ) fourbytes();
      if ( no == 2 ) twobytes();
      if ( no > 0 )
      {
        if ( no == 3 )
        {
           twobytes();
           out.write(buf[2]);
        }
        else
           if ( no == 1 )
              out.write(buf[0]);
        no = 0;
      }
      out.close();
    }
    /**
     * Same decisions as the single-byte window, but it compares two-byte units with crBytes and
     * lfBytes; for UTF-16LE a CR unit is the bytes 0x0d, 0x00.
     */
    private void fourbytes() throws IOException
    {
      if ( isCR(buf[0],buf[1]) )
       {
        if ( isLF(buf[2],buf[3]) )
        {
          // normal CR LF
          writeCrLf();
          no = 0;
        }
        else
        {
          // CR x
          writeCrLf();
          buf[0] = buf[2];
          buf[1] = buf[3];
          no = 2;
        }
      }
      else
        if ( isLF(buf[0],buf[1]) )
        {
          writeCrLf();
          if ( isLF(buf[2],buf[3]) )
          {
            // LF LF
            writeCrLf();
            no = 0;
          }
          else
          {
            // LF x
            buf[0] = buf[2];
            buf[1] = buf[3];
            no = 2;
          }
        }
        else
        {
          // x y
          out.write(buf[0]);
          out.write(buf[1]);
          buf[0] = buf[2];
          buf[1] = buf[3];
          no = 2;
        }
    }

    /**
     * Resolves one unit left at close: CR or LF becomes a full CR LF pair and anything else is
     * copied. It always empties the window.
     */
    private void twobytes() throws IOException
    {
      if ( isCR(buf[0],buf[1]) || isLF(buf[0],buf[1]) )
        writeCrLf();
      else
      {
        out.write(buf[0]);
        out.write(buf[1]);
      }
      no = 0;
    }
    private void writeCrLf() throws IOException
    {
      out.write(crBytes[0]);
      out.write(crBytes[1]);
      out.write(lfBytes[0]);
      out.write(lfBytes[1]);
    }
    private boolean isCR(int buf0, int buf1)
    {
      return (buf0 == crBytes[0]) && (buf1 == crBytes[1]);
    }
    private boolean isLF(int buf0, int buf1)
    {
      return (buf0 == lfBytes[0]) && (buf1 == lfBytes[1]);
    }

  }

//-------------------------------------------------------------
  private class QuadByteFilterCRIntoFileImpl implements AddRemoveCRLFFilter {
    /**
     * Two 32-bit code units held as eight bytes; resolving leaves 0 or 4 bytes, so no stays within
     * 1..8 after each write.
     */
    private int[] buf = new int[8];
    private int no = 0;

    public QuadByteFilterCRIntoFileImpl()
    {
      no = 0;
    }

    public void write(int b) throws IOException
    {
      if ( no == 8 ) eightbytes();
      buf[no] = b;
      no++;
    }

    public void close() throws IOException
    {
      // At close a whole unit goes through fourbytes, while 1 to 3 trailing bytes of an incomplete
      // unit are copied unchanged after any complete unit.
      if ( no == 8 ) eightbytes();
      if ( no == 4 ) fourbytes(buf[0],buf[1],buf[2],buf[3]);

      if ( no > 0 )
      {
        if ( no == 1 )
           out.write(buf[0]);
        else
        if ( no == 2 ) {
          out.write(buf[0]);out.write(buf[1]);
        }
        else
        if ( no == 3 ) {
          out.write(buf[0]);out.write(buf[1]);out.write(buf[2]);
        }
        else
        if ( no == 5 ) {
           fourbytes(buf[0],buf[1],buf[2],buf[3]);out.write(buf[4]);
        }
        else
        if ( no == 6 ) {
           fourbytes(buf[0],buf[1],buf[2],buf[3]);out.write(buf[4]);out.write(buf[5]);
        }
        else
        if ( no == 7 ) {
           fourbytes(buf[0],buf[1],buf[2],buf[3]);out.write(buf[4]);out.write(buf[5]);out.write(buf[6]);
        }

        no = 0;
      }
      out.close();
    }
    private void writeCrLf() throws IOException
    {
      out.write(crBytes[0]);
      out.write(crBytes[1]);
      out.write(crBytes[2]);
      out.write(crBytes[3]);
      out.write(lfBytes[0]);
      out.write(lfBytes[1]);
      out.write(lfBytes[2]);
      out.write(lfBytes[3]);
    }

    private boolean isCR(int buf0, int buf1, int buf2, int buf3)
    {
      return (buf0 == crBytes[0]) && (buf1 == crBytes[1]) &&
             (buf2 == crBytes[2]) && (buf3 == crBytes[3]);
    }

    private boolean isLF(int buf0, int buf1, int buf2, int buf3)
    {
      return (buf0 == lfBytes[0]) && (buf1 == lfBytes[1]) &&
             (buf2 == lfBytes[2]) && (buf3 == lfBytes[3]);
    }

    /**
     * Eight-byte form of the window step, comparing four-byte units; the unit kept for the next
     * step is shifted into buf[0..3].
     */
    private void eightbytes() throws IOException
    {
      if ( isCR(buf[0],buf[1],buf[2],buf[3]) )
      {
        if ( isLF(buf[4],buf[5],buf[6],buf[7]) )
        {
          // normal CR LF
          writeCrLf();
          no = 0;
        }
        else
        {
          // CR x
          writeCrLf();
          buf[0] = buf[4];buf[1] = buf[5];buf[2] = buf[6];buf[3] = buf[7];
          no = 4;
        }
      }
      else
        if ( isLF(buf[0],buf[1],buf[2],buf[3]) )
        {
          writeCrLf();
          if ( isLF(buf[4],buf[5],buf[6],buf[7]) )
          {
            // LF LF
            writeCrLf();
            no = 0;
          }
          else
          {
            // LF x
            buf[0] = buf[4];buf[1] = buf[5];buf[2] = buf[6];buf[3] = buf[7];
            no = 4;
          }
        }
        else
        {
          // x y
          out.write(buf[0]);
          out.write(buf[1]);
          out.write(buf[2]);
          out.write(buf[3]);

          buf[0] = buf[4];buf[1] = buf[5];buf[2] = buf[6];buf[3] = buf[7];
          no = 4;
        }
    }


    /**
     * Every caller passes buf[0..3]; it resets no to 0.
     */
    private void fourbytes(int buf0,int buf1,int buf2,int buf3) throws IOException
    {
      if ( isCR(buf0,buf1,buf2,buf3) || isLF(buf0,buf1,buf2,buf3) )
        writeCrLf();
      else
      {
        out.write(buf0);
        out.write(buf1);
        out.write(buf2);
        out.write(buf3);
      }
      no = 0;
    }

  }

}
