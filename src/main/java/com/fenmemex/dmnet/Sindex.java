/*
 * Describes one operand of a symbol-table expression: either a plain integer constant or a
 * reference to a Symbol plus an occurrence subscript, where -1 marks a subscript not yet known.
 * The constructors fix the kind, and they turn -1 into 0 when the symbol occurs only once. Callers
 * test with Resolves or ResolvesAsInt before reading a value through ResolveAsInt or
 * ResolveAsSymbolTable, because those return 0 or null on failure. ApplySubscript makes a
 * subscripted reference from an unsubscripted one, using another Sindex as the subscript.
 */
package com.fenmemex.dmnet;

class Sindex {
    static final int SindexCONST =1;
    static final int SindexREF = 2;

    /**
     * Prints a diagnostic of this operand to standard output, headed by the caller's label. For a
     * reference it reports the symbol, whether the subscript is still -1, and otherwise the stored
     * value or why it cannot be shown.
     */
    void DumpSindex( String where) {
        System.out.println ( "---DumpSindex  @ "+where+" ---");
        switch (Stype ) {
            case SindexCONST:
                System.out.println ("Value is "+indx);
                break;
            case SindexREF:
                System.out.println ("Value is a symbol");
                if (sptr == null) {
                    System.out.println ("No such symbol");
                } else {
                    System.out.println ("Symbol is "+sptr.Name);
                };
                if ( indx == -1) {
                    System.out.println ("Subscript needs to be determined");
                } else   {
                    if ((indx >= 0 ) && (indx < sptr.Occurs )) {
                        Object o = sptr.Values.get(indx);
                        if (o == null) {
                            System.out.println ("Value for subscript "+indx+" has not been set" );
                        } else {
                            switch (sptr.Type ) {
                                case Symbol.VCHAR:
                                    System.out.println ("Symbol "+sptr.Name+"["+indx+"] = "+o);
                                    break;
                                case Symbol.VINT:
                                    System.out.println ("Symbol "+sptr.Name+"["+indx+"] = "+o);
                                    break;
                                case Symbol.VVOID:
                                    System.out.println ("Cannot handle void");
                                    break;
                                case Symbol.VVSH:
                                    System.out.println ("Resolved to a symbol table");
                                    break;
                            };
                        };
                    } else {
                        System.out.println ("Subscript "+indx+" is out of range for symbol");
                    };
                };
                break;
        };
        System.out.println ("---DumpSindex done ---");
    };

    /**
     * Builds a reference with an explicit subscript. A -1 (undetermined) subscript on a
     * single-occurrence symbol becomes 0, so Sindex(s,-1) on a symbol with Occurs 1 holds index 0,
     * while with Occurs 3 it stays -1.
     */
    Sindex ( Symbol s, int i) {
        Stype = SindexREF;
        sptr = s;
        if ( ( i == -1 ) && ( s.Occurs == 1)) {
            i = 0;
        };
        indx = i;
    };

    /**
     * Builds a constant operand: the integer is kept in indx and there is no symbol.
     */
    Sindex ( int i) {
        Stype = SindexCONST;
        sptr = null;
        indx = i;
    };

    /**
     * Builds a reference with no subscript given: the index is 0 when the symbol has one
     * occurrence, otherwise -1 until ApplySubscript supplies one.
     */
    Sindex ( Symbol s) {
        Stype = SindexREF;
        sptr = s;
        if ( s.Occurs == 1 ) {
            indx = 0;
        } else {
            indx = -1;
        };
    };

    Symbol GetSymbol() {
        return sptr;
    };

    int GetIndex() {
        return indx;
    };

    boolean IsReference() {
        return ( Stype == SindexREF );
    };

    /**
     * A constant always reports VINT; a reference reports its symbol's declared type.
     */
    int GetType() {
        if ( Stype == SindexREF ) {
            return sptr.Type;
        };
        return Symbol.VINT;
    };

    /**
     * True when the subscript is in 0..Occurs-1, or is still -1 on a single-occurrence symbol. It
     * reads the symbol's Occurs, so it is only meaningful for references.
     */
    boolean Resolves() {
        if ( ( indx == -1) && ( sptr.Occurs == 1 )) {
            return true;
        };
        if (( indx < sptr.Occurs ) && ( indx >= 0 ) ) {
            return true;
        };
        return false;
    };

    /**
     * Runs the same checks as ResolveAsInt, so callers can test first and tell a real 0 from the
     * failure value. A char value passes only if it is non-empty and all decimal digits.
     */
    boolean ResolvesAsInt() {
        if ( Stype == SindexCONST ) {
            return true;
        };
        if ( sptr.Type == Symbol.VVOID ) {
            return false;
        };
        if ( sptr.Type == Symbol.VVSH) {
            return false;
        };
        if ( ( indx == -1) && ( sptr.Occurs != 1 )) {
            return false;
        };
        if (( indx < sptr.Occurs ) && ( indx >= 0 )) {
            switch ( sptr.Type) {
                case Symbol.VCHAR:
                    String s = (String ) sptr.Values.get(indx);
                    if ((s == null ) || (s.length() == 0 )) {
                        return false;
                    };
                    // Only unsigned decimal digits pass, so "-5" or " 7" is refused.
                    if ( ! s.matches ( "[0-9]+" )) return false;
                    break;
                case Symbol.VINT:
                    Integer i = (Integer )sptr.Values.get(indx);
                    if (i == null ) {
                        return false;
                    };
                    break;
            };
            return true;
        };
        return false;
    };

    /**
     * Returns the constant itself, or the referenced occurrence converted from an int or from
     * digit-only text. Every failure case yields 0, so without ResolvesAsInt a stored 0 and a
     * failure look the same. Example: a char occurrence holding "42" yields 42, and one holding
     * "4a" yields 0.
     */
    int ResolveAsInt() {
        if ( Stype == SindexCONST ) {
            return indx;
        };
        switch ( sptr.Type ) {
            case Symbol.VVSH:
            case Symbol.VVOID:
                return 0;
        };
        if ( ( indx == -1) && ( sptr.Occurs != 1 ) ) {
            return 0;
        };

        if (( indx < sptr.Occurs ) && ( indx >= 0) ) {
            switch ( sptr.Type) {
                case Symbol.VCHAR: {
                    String s = (String ) sptr.Values.get(indx);
                    if ( ( s == null ) || ( s.length() == 0 ) ) {
                        return 0;
                    };
                    if ( ! s.matches ( "[0-9]+" )) return 0;
                    return Integer.parseInt( s );
                }
                case Symbol.VINT:
                    Integer i = (Integer )sptr.Values.get(indx);
                    return i.intValue();
                case Symbol.VVSH:
                    return 0;
            };
        };
        return 0;
    };

    /**
     * Returns the nested table stored at the referenced occurrence of a VVSH symbol. It returns
     * null for constants, for other types, for an undetermined subscript on a multi-occurrence
     * symbol and for an out-of-range index.
     */
    SymTab ResolveAsSymbolTable() {
        if ( Stype != SindexREF ) {
            return null;
        };
        if ( sptr.Type != Symbol.VVSH ) {
            return null;
        };
        if (( indx == -1) && ( sptr.Occurs != 1)) {
            return null;
        };
        if (( indx < sptr.Occurs ) && ( indx >= 0) ) {
            return (SymTab )sptr.Values.get(indx);
        };
        return null;
    };

    /**
     * The argument, which shadows the field of the same name, must first resolve to an int. The
     * result is a new reference to the same symbol at that occurrence, and this one is left
     * unchanged. Example: for a symbol with Occurs 3, a subscript resolving to 2 gives
     * Sindex(sptr,2), while 3 or -1 gives null.
     */
    Sindex ApplySubscript( Sindex indx) {
        if ( ! indx.ResolvesAsInt()) {
            return null;
        };
        int act_indx = indx.ResolveAsInt();
        if ( Stype != SindexREF) {
            return null;
        };
        if ( sptr == null) {
            return null;
        };

        if (( act_indx < 0 ) || ( act_indx >= sptr.Occurs)) {
            return null;
        };
        return new Sindex (sptr, act_indx);
    };

    /**
     * Referenced symbol; null for constants.
     */
    Symbol sptr;
    /**
     * Constant value, or the occurrence subscript, where -1 means not yet determined.
     */
    int indx;
    /**
     * Kind of operand: SindexCONST or SindexREF.
     */
    int Stype;
}
