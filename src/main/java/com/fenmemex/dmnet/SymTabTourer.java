/*
 * Callback interface: processNode gets the table, symbol, name and depth.
 */
package com.fenmemex.dmnet;

/*
    Visitor for SymTab.TourSymbolTable
 */
interface SymTabTourer {
    boolean processNode ( SymTab st, Symbol s, String name, int dep );
}
