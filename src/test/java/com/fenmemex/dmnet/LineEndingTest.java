/*
 * Checks both line-ending filters on input split across writes, where a CR that ends one write
 * meets the LF that starts the next.
 */
package com.fenmemex.dmnet;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.junit.Test;

public class LineEndingTest {

  /**
   * Closes the filter before reading the sink, so the expected text includes whatever closing
   * emits; ISO-8859-1 maps each char to exactly one byte both ways.
   */
  private static String through(OutputStream filter, ByteArrayOutputStream sink, String... writes) throws Exception {
    for (String w : writes)
      filter.write(w.getBytes("ISO-8859-1"));
    filter.close();
    return sink.toString("ISO-8859-1");
  }

  @Test
  public void addsAndRemovesCarriageReturns() throws Exception {
    ByteArrayOutputStream sink = new ByteArrayOutputStream();
    assertEquals("a\r\nb\r\nc\r\nd\r\n", through(new AddCROutputStream(sink, new DimensionsFileEncoding(null)), sink, "a\nb\rc\r", "\nd\n"));
    sink = new ByteArrayOutputStream();
    assertEquals("a\nb\nc", through(new RemoveCROutputStream(sink, new DimensionsFileEncoding(null)), sink, "a\r\nb\r", "\nc"));
  }
}
