/*
 * Holds one named variable: Occurs values kept in a Vector, all sharing one type (int, text,
 * nested symbol table or untyped object). The constructor fills each slot with a default, so every
 * index from 0 to Occurs-1 exists for a known type. The SetValue overloads change a single slot
 * only when both the symbol's type and the index fit.
 */
package com.fenmemex.dmnet;

import java.util.Vector;

class Symbol {

    static final int VINT = 1;
    static final int VCHAR = 2;
    static final int VVSH = 3;
    static final int VVOID = 4;

    /**
     * Prints a header line, then each occurrence. An unknown Type prints "type null" and no
     * values, char values appear in backquotes, and nested tables show only whether they are null.
     */
    void DumpSymbol () {
        String type = null;
        switch (Type) {
            case VINT:
                type = "int";
                break;
            case VCHAR:
                type = "char";
                break;
            case VVSH:
                type = "vvsh";
                break;
            case VVOID:
                type = "void";
                break;
        };
        System.out.println ( "Symbol " + Name + " occurs " + Occurs + " type " + type );
        for(int j = 0;j<Occurs;j++) {
            switch ( Type ) {
                case VINT:
                    System.out.println (Name+"["+j+"] = "+Values.get(j));
                    break;
                case VCHAR:
                    System.out.println (Name+"["+j+"] = `"+Values.get(j)+"`");
                    break;
                case VVOID:
                    break;
                case VVSH:
                    System.out.println (Name+"["+j+"] = "+((null == Values.get(j))?"null":"valid"));
                    break;
            };
        };
    };

    /**
     * Subsize and the three delimiter characters are used only for VVSH, where each occurrence
     * gets its own new SymTab built with Subsize for both size arguments. Example: Occ 3 of VINT
     * gives values [0,0,0]; an unknown type gets no entries.
     */
    Symbol ( String vName, int Occ, int Typ, int Subsize, char lb, char rb, char sep ) {
        int j;
        Occurs = Occ;
        Name = vName;
        Type = Typ;
        Values = new Vector (Occ);
        switch ( Type ) {
            case VINT:
                for (j=0;j<Occ;j++) {
                    Values.insertElementAt (0,j);
                };
                break;
            case VCHAR:
                for (j=0;j<Occ;j++) {
                    Values.insertElementAt ("",j);
                };
                break;
            case VVSH:
                for (j=0;j<Occ;j++) {
                    Values.insertElementAt (new SymTab(Subsize,Subsize,lb,rb,sep),j);
                };
                break;
            case VVOID:
                for (j=0;j<Occ;j++) {
                    Values.insertElementAt (null,j);
                };
                break;
        };
    };

    /**
     * Each SetValue overload accepts only its matching symbol type and an index in 0..Occurs-1,
     * and returns false otherwise. Java chooses the overload from the argument's static type, so a
     * value typed as Object reaches only the VVOID version.
     */
    boolean SetValue ( String v, int where ) {
        if ( Type != VCHAR ) {
            return false;
        };
        if ( ( where >= Occurs ) || ( where < 0 ) ) {
            return false;
        };
        Values.setElementAt ( v, where);
        return true;
    };

    boolean SetValue ( int v, int where ) {
        if ( Type != VINT ) {
            return false;
        };
        if ( ( where >= Occurs ) || ( where < 0 ) ) {
            return false;
        };
        Values.setElementAt ( v, where);
        return true;
    };

    boolean SetValue ( SymTab s, int where ) {
        if ( Type != VVSH ) {
            return false;
        };
        if ( ( where >= Occurs ) || ( where < 0 ) ) {
            return false;
        };
        Values.setElementAt ( s, where);
        return true;
    };

    boolean SetValue ( Object o, int where ) {
        if ( Type != VVOID ) {
            return false;
        };
        if ( ( where >= Occurs ) || ( where < 0) ) {
            return false;
        };
        Values.setElementAt ( o, where );
        return true;
    };

    String Name;
    /**
     * Number of slots; for a known type, Values holds exactly this many after construction.
     */
    int Occurs;
    /**
     * One of VINT, VCHAR, VVSH or VVOID.
     */
    int Type;
    Vector Values;
};
