/*
 * Provides an interactive console for building and inspecting symbol tables, plus a helper that
 * turns serialized text into a Map. main reads lines from standard input, splits each into
 * space-separated words and dispatches on the first word. The current table lives in the static
 * Vsh: csym or a successful deser/desers replaces it, dsym clears it, and dump, set, new and find
 * require it. The trace flag is also static and shared, so after traceon every later parse is
 * traced.
 */
package com.fenmemex.dmnet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Map;

class SymTabUtils {

    /**
     * Current table used by the table commands; null until csym or a successful deserialize.
     */
    static SymTab Vsh;
    /**
     * Symbol returned by the most recent new command, or null if that add failed.
     */
    static Symbol Vi;
    static File f;
    static FileReader fr;
    static BufferedReader bf;
    /**
     * Set by traceon; when true, each deser/desers parse runs with tracing enabled.
     */
    static boolean SetTraceOnParse = false;

    static {
        Vsh = null;
        Vi = null;
        f = null;
        fr = null;
        bf = null;
    };

    /**
     * Splits on runs of the space character only, so tabs stay inside words. It works in two
     * passes: the first counts the words to size the array, and the second copies them. Example: "
     * set  a 5 " skips the two leading blanks and gives {"set","a","5"}. An empty or all-blank
     * line returns null rather than an empty array.
     */
    static String[] split( String Command ) {
        int i,j,k,l,siz;
        i = 0; j = 0; k = 0; siz = 0;
        l = Command.length();
        while (  ( i < l ) && ( Command.charAt(i) == ' ' ) ) i++;
        if ( i == l ) {
            return null;
        };
        for (j=i;j<l;j=k) {
            siz++;
            for (k=j+1;( k < l ) && (Command.charAt(k) != ' ') && (k < l);k++) {
            };
            while ( ( k < l )  && (Command.charAt(k) == ' ')) k++;
        };
        String[] res = new String[siz];
        siz = 0;
        for (j=i;j<l;j=k) {
            siz++;
            for (k=j+1;( k < l ) && (Command.charAt(k) != ' ') && ( k < l);k++) {
            };
            res[siz-1] = Command.substring(j,k);
            while ( ( k < l ) && (Command.charAt(k) == ' ')) k++;
        };
        return res;
    };

    /**
     * Parses the text into a symbol table and converts that table to a Map. It returns null for
     * null input or when DeserializeSymbolTable yields null.
     */
    static Map deserialize( String message) {
        if (null == message) return null;
        Map result = null;
        ParseObject po = new ParseObject(message);
        SymTab s = SymTab.DeserializeSymbolTable(po);
        if (null != s) result = s.convertToMap();
        return result;
    }
    /**
     * Loops until end of input or exit. Branch order matters: csym is handled before the no-table
     * check, and that check comes before the missing-argument check, so find with no table and no
     * argument reports the missing table.
     */
    public static void main( String args[] )
    {
        String command = null;
        boolean bGoing = true;
        bf = new BufferedReader (new InputStreamReader(System.in));
        while ( bGoing ) {
            System.out.print ("Test Symbol Table> ");
            try {
                command = bf.readLine();
            } catch ( Exception e) {
                System.out.println ( "Error reading input " + e);
                System.exit (4);
            };
            // A null line means end of input, which clears bGoing and ends the loop after this
            // pass.
            if (( bGoing = ( command == null ? false : true ))) {
                String[] Args = split ( command );
                if (Args == null || Args.length == 0 ) {
                    continue;
                };
                if      ( Args[0].equals ( "help" ) ) {
                    System.out.println ( "Commands are:-");
                    System.out.println ( "help                         This text");
                    System.out.println ( "exit                         Leave this program");
                    System.out.println ( "csym                         Create a new main symbol table");
                    System.out.println ( "dsym                         Delete main symbol table");
                    System.out.println ( "new nam occ type [values]    Creates a new symbol nam with occ occurrences of type");
                    System.out.println ( "set name value [occ]         Sets specified variable to value");
                    System.out.println ( "                             type can be char/int/void/vvsh");
                    System.out.println ( "find expression              Does a search for the named symbol");
                    System.out.println ( "dump                         Dump all symbols in table");
                    System.out.println ( "deser filename               Deserialise the specified file to a symbol table");
                    System.out.println ( "desers filename              Deserialise the specified string to a symbol table");
                    System.out.println ( "traceon                      Turn on trace");
                } else if ( Args[0].equals ( "csym" ) ) {
                    // Replaces any existing table without warning.
                    Vsh = new SymTab ( 10,5,'(',')',':');
                } else if ( Vsh == null && ( Args[0].equals ( "dump" ) || Args[0].equals ( "set" ) || Args[0].equals ( "new" ) || Args[0].equals ( "find" ) ) ) {
                    System.out.println ( "No symbol table - use csym or desers first" );
                } else if ( Args.length < 2 && ( Args[0].equals ( "find" ) || Args[0].equals ( "deser" ) || Args[0].equals ( "desers" ) ) ) {
                    System.out.println ( Args[0] + " needs an argument" );
                } else if ( Args[0].equals ( "dump" ) ) {
                    TDump t = new TDump();
                    Vsh.TourSymbolTable(t,0);
                } else if (Args[0].equals ( "desers" ) || Args[0].equals ( "deser" ) ) {
                    // For desers the text is the second word itself; because split breaks at
                    // spaces, that text cannot contain blanks. For deser the text is the file's
                    // whole content with surrounding whitespace trimmed.
                    String text = Args[1];
                    if ( Args [ 0 ].equals ( "deser" ) ) {
                        System.out.println ( "Want to read "+Args[1]+" as a string");
                        try {
                            text = new String ( java.nio.file.Files.readAllBytes ( new File ( Args[1] ).toPath() ) ).trim();
                        } catch ( java.io.IOException e ) {
                            System.out.println ( "Error reading " + Args[1] + " " + e );
                            continue;
                        };
                    };
                    ParseObject po = new ParseObject (text);
                    if (SetTraceOnParse) po.SetTrace();
                    SymTab s = SymTab.DeserializeSymbolTable (po);
                    // A failed deserialize leaves the previous table in place.
                    if (s != null) {
                        Vsh = s;
                    };
                } else if ( Args[0].equals ( "set")) {
                    int occ;
                    int l = Args.length;
                    if (l < 3 ) {
                        System.out.println ( "Insuffioient parsm: set Name value [occurrence]");
                    } else {
                        occ = 0;
                        String value = Args[2];
                        // The table resolves the name into an operand; an unknown name or a
                        // constant result cannot be set.
                        Sindex t = Vsh.FindVsi (Args[1]);
                        if (t == null ) {
                            System.out.println ( "Symbol not found");
                        } else {
                            t.DumpSindex ("Setting");
                            if (! t.IsReference()) {
                                System.out.println ("This expression resolved to a contant and cannot be set");
                            } else {
                                // The occurrence comes from the resolved name, not from the
                                // optional fourth word. If the name left the subscript at -1,
                                // SetValue rejects it and that false result is not reported.
                                occ = t.GetIndex();
                                switch ( t.GetType() ) {
                                    case Symbol.VINT:
                                        // A value that is not a decimal integer is refused.
                                        try {
                                            t.GetSymbol().SetValue(Integer.parseInt ( value ), occ ) ;
                                        } catch ( NumberFormatException e ) {
                                            System.out.println ( "Value must be a decimal integer" );
                                        };
                                        break;
                                    case Symbol.VCHAR:
                                        // Text is stored as given, and it is always a single word
                                        // because of split.
                                        t.GetSymbol().SetValue ( value, occ ) ;
                                        break;
                                    case Symbol.VVSH:
                                        System.out.println ("Setting the value of sn s-t?");
                                        break;
                                    case Symbol.VVOID:
                                    default:
                                        System.out.println ("Error - bad data type");
                                };
                            };

                        };
                    };
                } else if ( Args[0].equals ( "new") ) {
                    int intType;
                    int occ;
                    int l = Args.length;
                    if (l < 5 ) {
                        System.out.println ( "new <path>/none var occ type");
                    } else {
                        // Expected words are: new path name occurrences type. The literal path
                        // none is passed on as null.
                        String path = Args[1];
                        String vname = Args[2];
                        String type = Args[4];
                        intType = -1;
                        // The occurrence count must be decimal; anything else counts as negative.
                        try {
                            occ = Integer.parseInt( Args[3], 10 );
                        } catch ( NumberFormatException e ) {
                            occ = -1;
                        };
                        if ( type.equals ( "char")) {
                            intType = Symbol.VCHAR;
                        } else if ( type.equals ( "int")) {
                            intType = Symbol.VINT;
                        } else if ( type.equals ( "void")) {
                            intType = Symbol.VVOID;
                        } else if ( type.equals ( "vvsh")) {
                            intType = Symbol.VVSH;
                        } else {
                            System.out.println ( "Type '"+type+"' must be char/int/void/vvsh");
                            intType = -1;
                        };
                        // Zero occurrences are allowed. A bad type and a bad count can both be
                        // reported for the same command.
                        if ( occ < 0 ) {
                            intType = -1;
                            System.out.println ( "Occurs must be non-negative");
                        };
                        if ( intType != -1 ) {
                            if (path.equals ("none")) path = null;
                            // AddVsi returning null is reported as an add error.
                            Vi = Vsh.AddVsi(vname, path, occ, intType );
                            if ( Vi != null ) {
                                System.out.println ( "Added");
                            } else {
                                System.out.println ( "Error during add");
                            };
                        };
                    };
                } else if ( Args[0].equals ( "find" ) ) {
                    System.out.println ( Args[1] );
                    Sindex s = Vsh.FindVsi ( Args[1] );
                    if (s == null ) {
                        System.out.println ( "Not there" );
                    } else {
                        s.DumpSindex( "Find");
                    };
                } else if ( Args[0].equals ( "exit" ) ) {
                    bGoing = false;
                } else if ( Args[0].equals ( "traceon" ) ) {
                    SetTraceOnParse = true;
                } else {
                    // dsym is matched last, after every other command, and simply drops the
                    // current table.
                    if (Args[0].equals ("dsym")) {
                        Vsh = null;
                    } else {
                        System.out.println ("Invalid command - '"+Args[0]+"'");
                    };
                };
            };
        };
    };
}
