package com.fenmemex.dmfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Metadata files hold a record in the text form of MetadataStrings, in UTF-8. The callers close
 * the streams.
 */
public class MetadataFiles {

    public static BaseMetadata read(InputStream is) throws IOException {
        return MetadataStrings.read(new String(is.readAllBytes(), "UTF-8"));
    }

    public static void write(BaseMetadata md, OutputStream os) throws IOException {
        os.write(MetadataStrings.write(md, -1).getBytes("UTF-8"));
        os.flush();
    }
}
