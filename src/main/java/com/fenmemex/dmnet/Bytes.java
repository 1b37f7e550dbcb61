/*
 * Static helpers for moving values in and out of byte arrays. They cover NUL-terminated text,
 * where a named charset falls back to the platform default, and big-endian 32- and 16-bit
 * integers. They also cover fixed-width right-aligned ASCII decimal fields, seven-byte date
 * records rendered as text, and hex dumps with a printable column.
 */
package com.fenmemex.dmnet;

import java.io.UnsupportedEncodingException;

public class Bytes {
  
  /**
   * Counts bytes before the first zero in the range, clamped to the array end; {65,66,0,67} from
   * offset 0 gives 2, and with no zero the clamped range length is returned.
   */
  public static int strlen (byte [] data, int offset, int len)
  {
    int n = (data.length > offset + len ? offset + len : data.length);
    for (int i = offset; i < n; i++)
      if (data[i] == 0) return i-offset;
    return n-offset;    
  }
  
  /**
   * Decodes only up to the first zero byte; a null, empty or "_DEFAULT" encoding and an
   * unsupported charset name all use the platform default.
   */
  public static String toString (byte [] data, String encoding)
  {
    if ( encoding == null || encoding.length() == 0 || encoding.equals("_DEFAULT") ) 
       return new String(data,0,strlen(data,0,data.length));
    try {
       return new String(data,0,strlen(data,0,data.length),encoding);
    }
    catch ( UnsupportedEncodingException uee ) {
       return new String(data,0,strlen(data,0,data.length));
    }
  }

  /**
   * Unlike the two-argument form, decodes the whole range including zero bytes and has no
   * "_DEFAULT" case.
   */
  public static String toString (byte [] data, int offset, int len, String encoding)
  {
    if ( encoding == null || encoding.length() == 0 ) return new String(data,offset,len);
    try {
       return new String(data,offset,len,encoding);
    }
    catch ( UnsupportedEncodingException uee ) {
       return new String(data,offset,len);
    }
  }

  /**
   * Encodes without a terminator; a null or empty encoding or an unsupported name gives the
   * platform default.
   */
  public static byte[] getBytes (String text, String encoding)
  {
    if ( encoding == null || encoding.length() == 0 ) return text.getBytes();
    try { return text.getBytes(encoding); 
    } catch ( UnsupportedEncodingException uee ){ return text.getBytes(); }
  }

  /**
   * Big-endian: bytes 00 00 01 02 give 258; the 0xFF masks stop negative bytes from
   * sign-extending.
   */
  public static int readInt (byte [] data, int offset)
  {
    return ((data[offset]  &0xFF)<<24)|((data[offset+1]&0xFF)<<16)|
           ((data[offset+2]&0xFF)<<8)|(data[offset+3]&0xFF);
  }
  
  public static void writeInt (int val, byte [] data, int offset)
  {
    data[offset]   = (byte)((val>>>24)&0xFF);
    data[offset+1] = (byte)((val>>>16)&0xFF);
    data[offset+2] = (byte)((val>>>8)&0xFF);
    data[offset+3] = (byte)(val&0xFF);
  }
  
  /**
   * Big-endian 16 bits; bytes FF FE give -2 after the cast.
   */
  public static short readShort (byte [] data, int offset)
  {
    return (short)(((data[offset]&0xFF)<<8)|(data[offset+1]&0xFF));    
  }

  public static void writeShort (short val, byte [] data, int offset)
  {
    data[offset]   = (byte)((val>>8)&0xFF);
    data[offset+1] = (byte)(val&0xFF);
  }

  // write ASCII representation of int field in given format
  public static void writeAscInt (int val, byte [] data, int offset, int len)
  {
    // Fills data[offset..offset+len) right-aligned: digits from the right, then '-', then spaces.
    // -42 in len 5 gives "  -42"; 12345 in len 3 keeps only "345", and a sign with no room left is
    // dropped.
    boolean neg = false;
    if ( val < 0 ) { neg = true; val = -val; }
    // do at least one iteration !!!
    do {
       if ( len <= 0 ) break;
       data[offset+(--len)] = (byte)('0'+val%10);
       val = val/10;  
    } while ( val != 0 ); 
    if ( neg && len > 0 ) data[offset+(--len)] = (byte)'-';
    while ( len > 0 ) data[offset+(--len)] = (byte)' ';
  }
  
  // read ASCII representation of int field from given format
  public static int readAscInt (byte [] data, int offset, int len)
  {
    // Skips leading spaces, toggles the sign for each '-', then reads digits up to the first other
    // byte or the field end; "  -42" gives -42 and an all-space field gives 0.
    int val = 0;
    boolean neg = false;
    while ( len > 0 && (data[offset]&0xFF) == ' ' ) { offset++; len--; }
    while ( len > 0 && (data[offset]&0xFF) == '-' ) { offset++; len--; neg = !neg; }
    while ( len > 0 && ((data[offset]&0xFF) >= '0') && ((data[offset]&0xFF) <= '9') ) 
    { val = 10*val + (data[offset]&0xFF) - '0'; offset++; len--; }
    return neg ? -val : val;
  }

  private static String mon [] = new String [] {"-Jan-","-Feb-","-Mar-","-Apr-","-May-","-Jun-",
                                                "-Jul-","-Aug-","-Sep-","-Oct-","-Nov-","-Dec-"};     
  
  public static String readOraDate(byte [] data, int offset)
  {
    // all seven date bytes must be present and non-zero
    if ( offset + 7 > data.length || data[offset] == 0 || data[offset+1] == 0 || 
         data[offset+2] == 0 || data[offset+3] == 0 || data[offset+4] == 0 || 
         data[offset+5] == 0 || data[offset+6] == 0 ) return null;
         
    // The first two bytes each carry 100 above their two-digit value, and hour, minute and second
    // carry 1 above theirs, so a byte 4 of 11 gives hour 10.
    int cc = (data[offset]&0xFF)-100;
    int yy = (data[offset+1]&0xFF)-100;
    int mo = data[offset+2]&0xFF;
    int dd = data[offset+3]&0xFF;
    int h2 = (data[offset+4]&0xFF)-1;
    int mi = (data[offset+5]&0xFF)-1;
    int ss = (data[offset+6]&0xFF)-1;
    
    // Out-of-range fields are replaced rather than rejected, so the month index into mon stays
    // within 0..11.
    if ( mo < 1 || mo > 12 ) mo = 1;
    if ( dd < 1 || dd > 31 ) dd = 1;
    if ( h2 < 0 || h2 > 23 ) h2 = 0;
    if ( mi < 0 || mi > 59 ) mi = 0;
    if ( ss < 0 || ss > 60 ) ss = 0;
    
    StringBuffer buf = new StringBuffer();
    appendDec2(buf, dd);
    buf.append(mon[mo-1]);
    appendDec2(buf, cc);
    appendDec2(buf, yy);
    buf.append(' ');
    appendDec2(buf, h2);
    buf.append(':');
    appendDec2(buf, mi);
    buf.append(':');
    appendDec2(buf, ss);
    return buf.toString();
  }
  
  public static String toHexDump (byte [] data)
  {
    return toHexDump (data, 0, data.length);
  }

  /**
   * Rows start at multiples of 16 with an eight-digit hex address, and the first row is padded up
   * to offset. Offset 20 with len 8 gives one row at 00000010: four blank columns, eight bytes,
   * then four blanks.
   */
  public static String toHexDump (byte [] data, int offset, int len)
  {
    int col = offset % 16;
    StringBuffer buf = new StringBuffer();
    for (int row = offset - col; row < offset + len; row += 16)
    {
      // 8 digit hex address
      appendHex (buf, (byte)((row >>> 24) & 0xFF));
      appendHex (buf, (byte)((row >>> 16) & 0xFF));
      appendHex (buf, (byte)((row >>> 8) & 0xFF));
      appendHex (buf, (byte)(row & 0xFF));
      buf.append(':');
      
      // hexdump
      int i;
      for (i = 0; i < col; i++) buf.append("   ");
      for (; i < 16 && row+i < offset+len; i++)
      {
         buf.append(' ');
         appendHex (buf, data [row+i]);
      }
      for (; i < 16; i++) buf.append ("   ");
      
      buf.append(' ');
      
      // printable representation
      for (i = 0; i < col; i++) buf.append(' ');
      for (; i < 16 && row+i < offset+len; i++)
         appendPrn (buf, data [row+i]);
      for (; i < 16; i++) buf.append(' ');
      buf.append('\n');
      
      // Only the first row is indented; later rows start at column 0.
      col = 0;
    }
    return buf.toString();
  }

  // private constructor to prevent instantiation
  private Bytes()
  {
  }
  
  private static void appendHex (StringBuffer buf, byte val)
  {
    // Character.forDigit yields lowercase hex digits.
    buf.append(Character.forDigit((val & 0xF0) >>> 4, 16));
    buf.append(Character.forDigit(val & 0xF, 16));
  }
  
  /**
   * Zero prints '.', other control bytes '+', printable ASCII itself, and bytes from 0x7F up '*'.
   */
  private static void appendPrn (StringBuffer buf, byte val)
  {
    if ( val == 0 ) buf.append ('.');
    else if ( (val & 0xFF) > 0 && (val & 0xFF) < 0x20 ) buf.append('+');
    else if ( (val & 0xFF) >= 0x20 && (val & 0xFF) < 0x7F ) buf.append((char)(val & 0xFF));
    else buf.append ('*');
  }
  
  /**
   * Keeps only the last two decimal digits of the absolute value, so 20 prints "20" and 105 prints
   * "05".
   */
  private static void appendDec2 (StringBuffer buf, int val)
  {
    buf.append(Character.forDigit (Math.abs(val/10) % 10, 10));
    buf.append(Character.forDigit (Math.abs(val) % 10, 10));
  }  
  
}
