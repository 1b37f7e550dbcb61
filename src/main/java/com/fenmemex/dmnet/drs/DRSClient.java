/*
 * Declares execute, which runs a request and returns an output data extractor.
 */
package com.fenmemex.dmnet.drs;

import java.io.IOException;

public interface DRSClient {
    DRSOutputDataExtractor execute() throws IOException;
}
