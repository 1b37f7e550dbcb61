package com.fenmemex.dmfile;

import java.util.Map;
import java.util.TreeMap;

/**
 * A metadata record: named string values. The subclasses give typed access to the keys they know;
 * any other key (such as the server's "userfile-*" values) is kept as it comes.
 */
public abstract class BaseMetadata {
    public static final int MD_SUCCESS = 0;
    public static final int MD_NO_METADATA = 1;
    public static final int MD_INVALID_FILENAME = 2;
    public static final int MD_READ_ERROR = 3;
    public static final int MD_WRITE_ERROR = 4;

    Map values = new TreeMap();

    abstract String type();

    public String get(String key) {
        return (String) values.get(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public String getMovedFrom() {
        return get("moved-from");
    }

    public void setRelPath(String relPath) {
        set("rel-path", relPath);
    }

    void set(String key, String value) {
        if (value == null)
            values.remove(key);
        else
            values.put(key, value);
    }
}
