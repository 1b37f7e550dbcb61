/*
 * Package-private sink taking one byte per write call, plus close.
 */
package com.fenmemex.dmnet;

import java.io.IOException;

interface AddRemoveCRLFFilter {
  void write(int b) throws IOException;
  void close() throws IOException;
}
