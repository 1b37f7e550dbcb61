/*
 * Splits a string into fields by moving one shared cursor, cur, forward through it. Each read
 * returns the text up to a delimiter and leaves cur on that delimiter, so a caller alternates a
 * read with stepOver() (or peek() to inspect it) and checks Finished() before reading again; the
 * order of calls decides which field each read gets.
 */
package com.fenmemex.dmnet;

class ParseObject {
    String s;
    int cur;
    int len;
    boolean trace;
    /**
     * Set by GetNextValue3 to 0, 1 or 2 for whichever of its three delimiters stopped the scan, or
     * -1 if none did.
     */
    int MatchIndex;
    boolean bError;
    String ErrorMessage;

    ParseObject(String ParseThis) {
        s = ParseThis;
        cur = 0;
        len = ParseThis.length();
        trace = false;
        bError = false;
        ErrorMessage = "";
    }

    void SetTrace() {
        trace = true;
    }

    int GetIndex() {
        return MatchIndex;
    }

    // will return once one of the delimiters is found.
    // given that the syntax of the parse is:
    // word := <anything> delimiters
    // return will include:
    // anything!
    //
    // The delimiter itself is not consumed; GetIndex() tells
    // which of the three was hit (-1 if none).
    //
    String GetNextValue3(char chr1, char chr2, char chr3) {
        String res = "";
        int orgcur = cur;
        boolean AllDone = false;
        char thisChr = 0;
        MatchIndex = -1;

        while (!AllDone && (cur < len)) {
            thisChr = s.charAt(cur);
            if (thisChr == chr1) {
                AllDone = true;
                MatchIndex = 0;
            } else if (thisChr == chr2) {
                AllDone = true;
                MatchIndex = 1;
            } else if (thisChr == chr3) {
                AllDone = true;
                MatchIndex = 2;
            } else {
                cur++;
            }
        }
        // If no delimiter occurs before the end, cur is left at len and the empty string is
        // returned, so the scanned text is not handed back.
        if (AllDone) {
            res += s.substring(orgcur, cur);
        }
        if (trace) {
            System.out.println("returning object " + res);
        }
        return res;
    }

    String GetNextValue(char chr) {
        String res = "";
        int orgcur = cur;
        boolean AllDone = false;

        if (trace) {
            System.out.println("Seeking string term by " + chr);
        }
        while (!AllDone) {
            // handle the case of the doubled key
            if (chr == '&') {
                while (cur < len && s.charAt(cur) != chr) {
                    cur++;
                }
                if ((cur + 1 < len) && (s.charAt(cur + 1) == chr)) {
                    // gobble up the doubled character.
                    res += s.substring(orgcur, cur) + chr;
                    cur += 2;
                    orgcur = cur;
                } else {
                    res += s.substring(orgcur, cur);
                    AllDone = true;
                }
            } else {
                while (cur < len && s.charAt(cur) != chr) {
                    cur++;
                }
                res += s.substring(orgcur, cur);
                AllDone = true;
            }
        }
        if (trace) {
            System.out.println("returning object " + res);
        }
        return res;
    }

    boolean Finished() {
        boolean res = cur >= len;

        if (trace) {
            System.out.println("Finished is returning " + (res ? "true" : "false"));
        }
        return res;
    }

    int GetNextInt(char delim) {
        int res = 0;
        String num = GetNextValue(delim);

        try {
            // Text that is not a base-10 int, including an empty field, yields 0, so a real 0 and
            // a bad field look the same.
            res = Integer.valueOf(num, 10).intValue();
        } catch (Exception e) {
            res = 0;
        }
        if (trace) {
            System.out.println("GetNextInt is returning " + res);
        }
        return res;
    }

    void stepOver() {
        if (trace) {
            System.out.println("Stepping over one place");
        }
        cur++;
    }

    char peek() {
        // charAt throws StringIndexOutOfBoundsException once cur has reached len, so test
        // Finished() before calling this.
        char chr = s.charAt(cur);

        if (trace) {
            System.out.println("Returning '" + chr + "' from peek");
        }
        return chr;
    }
}
