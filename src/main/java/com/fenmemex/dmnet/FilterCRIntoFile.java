package com.fenmemex.dmnet;

import java.io.OutputStream;

/**
 * AddCROutputStream with the single-byte encoding.
 */
class FilterCRIntoFile extends AddCROutputStream {
  FilterCRIntoFile(OutputStream o)
  {
    super(o, new DimensionsFileEncoding(null));
  }
}
