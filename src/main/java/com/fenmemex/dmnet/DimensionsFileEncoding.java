/*
 * Turns an encoding name into two flags and the byte sequences that encode CR and LF, which
 * AddCROutputStream uses to pick its filter width. UTF-8 keeps the one-byte defaults but counts as
 * Unicode. UTF-16 forms use two bytes and UTF-32 forms four, and unmarked UTF-16 and UTF-32 are
 * laid out little-endian. Any other name keeps single-byte CR and LF with both flags false.
 */
package com.fenmemex.dmnet;

class DimensionsFileEncoding {

  private static final String UTF8 = "UTF-8";
  private static final String UTF16 = "UTF-16";
  private static final String UTF16LE = "UTF-16LE";
  private static final String UTF16BE = "UTF-16BE";
  private static final String UTF32 = "UTF-32";
  private static final String UTF32LE = "UTF-32LE";
  private static final String UTF32BE = "UTF-32BE";

  private boolean bIsMultiByte = false;
  private boolean bIsUnicode = false;

  private String fileEncoding = null;
  final static int CR = 0xd;
  final static int LF = 0xa;
  private int[] bytesCR = { CR };
  private int[] bytesLF = { LF };

  DimensionsFileEncoding(String fileEncoding)
  {
    if (fileEncoding != null) {
      // Matching ignores case and surrounding spaces, so " utf-16be " selects the big-endian
      // layout; this normalized name is what getName returns, and a null name leaves it null.
      String fe = fileEncoding.trim().toUpperCase();
      if (UTF8.equals(fe)) {
        bIsUnicode = true;
      } else if (UTF16.equals(fe) || UTF16LE.equals(fe)) {
        bIsMultiByte = true;
        bIsUnicode = true;
        bytesCR = new int[] { CR, 0x0 };
        bytesLF = new int[] { LF, 0x0 };
      } else if (UTF16BE.equals(fe)) {
        bIsMultiByte = true;
        bIsUnicode = true;
        bytesCR = new int[] { 0x0, CR };
        bytesLF = new int[] { 0x0, LF };
      } else if (UTF32.equals(fe) || UTF32LE.equals(fe)) {
        bIsMultiByte = true;
        bIsUnicode = true;
        bytesCR = new int[] { CR, 0x0, 0x0, 0x0 };
        bytesLF = new int[] { LF, 0x0, 0x0, 0x0 };
      } else if (UTF32BE.equals(fe)) {
        bIsMultiByte = true;
        bIsUnicode = true;
        bytesCR = new int[] { 0x0, 0x0, 0x0, CR };
        bytesLF = new int[] { 0x0, 0x0, 0x0, LF };
      }
      this.fileEncoding = fe;
    }
  }

  boolean isMultiByte()
  {
    return bIsMultiByte;
  }

  boolean isUnicode()
  {
    return bIsUnicode;
  }

  /**
   * Returns the internal array itself, so every caller shares it.
   */
  int[] getCRbytes()
  {
    return bytesCR;
  }

  int[] getLFbytes()
  {
    return bytesLF;
  }

  String getName()
  {
    return fileEncoding;
  }
}
