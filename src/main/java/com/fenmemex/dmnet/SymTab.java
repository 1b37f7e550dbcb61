package com.fenmemex.dmnet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A table of Symbols. An expression names a symbol, name[lb subscript rb][sep expression]: the
 * subscript is 0-based, a number or an expression giving an int, and sep steps into the table held
 * by a vvsh symbol.
 *
 * The serialised form, which has no spaces:
 *   table  := '{' symbol* '}'
 *   symbol := name '=' type ',' occurs ',' value*      (occurs values; type as Symbol.VINT...)
 *   value  := int ','  |  text '&' ','  |  table ','  |  ','
 * for int, char, vvsh and void symbols; in a char text a literal '&' is written "&&".
 * For example {n=1,1,5,c=2,2,a&&b&,&,t=3,1,{v=1,1,7,},} holds n = 5, c = {"a&b", ""} and t
 * with v = 7. A deserialised table uses '(' ')' and ':'.
 */
class SymTab {

    SymTab ( int initialSize, int increment, char lb, char rb, char sep ) {
        Symbols = new Vector ( initialSize, increment );
        Subsize = initialSize;
        this.lb = lb;
        this.rb = rb;
        this.sep = sep;
    };

    /**
     * Adds to this table, or to the table the path expression names. Returns null when the path
     * names no table or the name is taken.
     */
    Symbol AddVsi ( String name, String path, int occurs, int type ) {
        SymTab st = this;
        if ( path != null ) {
            Sindex si = FindVsi ( path );
            st = ( si == null ) ? null : si.ResolveAsSymbolTable();
        };
        if ( st == null || st.Lookup ( name ) != null ) {
            return null;
        };
        Symbol s = new Symbol ( name, occurs, type, st.Subsize, st.lb, st.rb, st.sep );
        st.Symbols.addElement ( s );
        return s;
    };

    Sindex FindVsi ( String expr ) {
        int end = 0;
        int l = expr.length();
        while ( end < l && expr.charAt(end) != lb && expr.charAt(end) != sep ) end++;
        Symbol s = Lookup ( expr.substring ( 0, end ) );
        if ( s == null ) {
            return null;
        };
        Sindex res = new Sindex ( s );
        if ( end < l && expr.charAt(end) == lb ) {
            int close = end + 1;
            for ( int depth = 1; close < l; close++ ) {
                if ( expr.charAt(close) == lb ) depth++;
                if ( expr.charAt(close) == rb && --depth == 0 ) break;
            };
            if ( close >= l ) {
                return null;
            };
            String sub = expr.substring ( end + 1, close );
            Sindex si = sub.matches ( "-?[0-9]+" ) ? new Sindex ( Integer.parseInt ( sub ) ) : FindVsi ( sub );
            res = ( si == null ) ? null : res.ApplySubscript ( si );
            if ( res == null ) {
                return null;
            };
            end = close + 1;
        };
        if ( end == l ) {
            return res;
        };
        if ( expr.charAt(end) != sep ) {
            return null;
        };
        SymTab st = res.ResolveAsSymbolTable();
        return ( st == null ) ? null : st.FindVsi ( expr.substring ( end + 1 ) );
    };

    /**
     * Visits each symbol, and the tables of vvsh symbols at depth + 1; stops when the tourer
     * returns false.
     */
    boolean TourSymbolTable ( SymTabTourer t, int depth ) {
        for ( int i = 0; i < Symbols.size(); i++ ) {
            Symbol s = (Symbol) Symbols.get(i);
            if ( ! t.processNode ( this, s, s.Name, depth ) ) {
                return false;
            };
            if ( s.Type == Symbol.VVSH ) {
                for ( int j = 0; j < s.Occurs; j++ ) {
                    SymTab sub = (SymTab) s.Values.get(j);
                    if ( sub != null && ! sub.TourSymbolTable ( t, depth + 1 ) ) {
                        return false;
                    };
                };
            };
        };
        return true;
    };

    /**
     * Reads the serialised form (see the class comment); null on failure.
     */
    static SymTab DeserializeSymbolTable ( ParseObject po ) {
        try {
            SymTab st = ReadTable ( po );
            return po.Finished() ? st : null;
        } catch ( RuntimeException e ) {
            return null;
        }
    };

    private static SymTab ReadTable ( ParseObject po ) {
        Expect ( po, '{' );
        SymTab st = new SymTab ( 10, 5, '(', ')', ':' );
        while ( po.peek() != '}' ) {
            String name = po.GetNextValue3 ( '=', '{', '}' );
            if ( po.GetIndex() != 0 ) {
                throw new IllegalArgumentException ( "symbol name expected" );
            };
            po.stepOver();
            int type = po.GetNextInt ( ',' );
            po.stepOver();
            int occurs = po.GetNextInt ( ',' );
            po.stepOver();
            Symbol s = st.AddVsi ( name, null, occurs, type );
            if ( s == null ) {
                throw new IllegalArgumentException ( "bad symbol " + name );
            };
            for ( int j = 0; j < occurs; j++ ) {
                switch ( type ) {
                    case Symbol.VINT:
                        s.SetValue ( po.GetNextInt ( ',' ), j );
                        break;
                    case Symbol.VCHAR:
                        s.SetValue ( po.GetNextValue ( '&' ), j );
                        po.stepOver();
                        break;
                    case Symbol.VVSH:
                        s.SetValue ( ReadTable ( po ), j );
                        break;
                    case Symbol.VVOID:
                        break;
                    default:
                        throw new IllegalArgumentException ( "bad type " + type );
                };
                Expect ( po, ',' );
            };
        };
        po.stepOver();
        return st;
    };

    private static void Expect ( ParseObject po, char c ) {
        if ( po.peek() != c ) {
            throw new IllegalArgumentException ( "'" + c + "' expected" );
        };
        po.stepOver();
    };

    /**
     * Maps each name to its Integer, String, nested Map or null (void); a symbol with other than
     * one occurrence maps to a List of them.
     */
    Map convertToMap() {
        Map m = new HashMap();
        for ( int i = 0; i < Symbols.size(); i++ ) {
            Symbol s = (Symbol) Symbols.get(i);
            List vals = new ArrayList();
            for ( int j = 0; j < s.Values.size(); j++ ) {
                Object o = s.Values.get(j);
                vals.add ( ( o instanceof SymTab ) ? ((SymTab) o).convertToMap() : o );
            };
            m.put ( s.Name, ( s.Occurs == 1 ) ? vals.get(0) : vals );
        };
        return m;
    };

    private Symbol Lookup ( String name ) {
        for ( int i = 0; i < Symbols.size(); i++ ) {
            Symbol s = (Symbol) Symbols.get(i);
            if ( s.Name.equals ( name ) ) {
                return s;
            };
        };
        return null;
    };

    Vector Symbols;
    int Subsize;
    char lb;
    char rb;
    char sep;
}
