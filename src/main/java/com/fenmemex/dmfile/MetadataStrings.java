package com.fenmemex.dmfile;

import java.util.Iterator;
import java.util.Map;

/**
 * The text form of a metadata record, used for the server's metadata strings and for the files
 * in the metadata folders alike: one "key=value" line each, "type=item" or "type=directory" first,
 * then "modified=N" when N is not -1 (0 no, 1 yes, 2 no metadata), then the record's values in key
 * order. In a value, a backslash is written as \\, a line feed as \n and a carriage return as \r.
 * A text without a type is read as an item. The old and the new format are the same.
 */
public class MetadataStrings {

    public static BaseMetadata read(String text) {
        BaseMetadata md = new ItemMetadata();
        String[] lines = text == null ? new String[0] : text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq < 0)
                continue;
            String key = lines[i].substring(0, eq);
            String value = unescape(lines[i].substring(eq + 1));
            if (key.equals("type")) {
                if (value.equals("directory"))
                    md = new DirectoryMetadata();
            } else if (!key.equals("modified")) {
                md.set(key, value);
            }
        }
        return md;
    }

    public static String write(BaseMetadata md, int modified) {
        return write(md, modified, true);
    }

    public static String write(BaseMetadata md, int modified, boolean newFormat) {
        StringBuffer sb = new StringBuffer("type=").append(md.type()).append('\n');
        if (modified != -1)
            sb.append("modified=").append(modified).append('\n');
        for (Iterator it = md.values.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            sb.append(e.getKey()).append('=').append(escape((String) e.getValue())).append('\n');
        }
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
