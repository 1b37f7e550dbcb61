/*
 * Visitor behind the console's dump command: prints each toured symbol's name, depth and contents,
 * always returning true.
 */
package com.fenmemex.dmnet;

/*
    Supports "dump" command
 */
class TDump implements SymTabTourer {
    public boolean processNode ( SymTab st, Symbol s, String name, int dep ) {
        System.out.println ( "Symbol "+name+" at depth = "+dep );
        s.DumpSymbol();
        return true;
    };
}
