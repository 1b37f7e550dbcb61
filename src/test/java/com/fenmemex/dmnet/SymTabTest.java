/*
 * Checks the symbol-table helpers two ways: by feeding a script to the SymTabUtils console and
 * searching what it prints, and by calling deserialize and ParseObject directly.
 */
package com.fenmemex.dmnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class SymTabTest {

  @Test
  public void consoleBuildsFindsDumpsAndDeserialises() throws Exception {
    File file = File.createTempFile("symtab", ".txt");
    file.deleteOnExit();
    Files.write(file.toPath(), "{z=1,1,9,}\n".getBytes("UTF-8"));
    // One console command per line, ending with exit; the find lines check values set earlier and
    // tables loaded by desers from inline text and by deser from the file.
    String input = "dsym\ndump\ncsym\nnew none n 1 int\nnew none c 2 char\nnew none t 1 vvsh\nnew t v 1 int\n"
        + "set n 1\nset c(n) hello\nset t:v 7\nfind c(1)\nfind t:v\nfind c(2)\ndump\n"
        + "new none s 1 char\nset s 1a\nfind c(s)\n"
        + "desers {x=1,1,3,y=2,2,a&&b&,&,}\nfind y(0)\ndeser " + file + "\nfind z(0)\nexit\n";
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // System.in and System.out are process-wide, so they are restored in finally even if main
    // throws.
    try {
      System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
      System.setOut(new PrintStream(buf, true, "UTF-8"));
      SymTabUtils.main(new String[0]);
    } finally {
      System.setIn(in);
      System.setOut(out);
    }
    String printed = buf.toString("UTF-8");
    assertTrue(printed.contains("No symbol table"));
    // With s set to 1a, looking up c(s) is expected to print Not there, while c(1) finds the value
    // set through n.
    assertTrue(printed.contains("c(s)\nNot there"));
    assertTrue(printed.contains("Symbol c[1] = hello"));
    assertTrue(printed.contains("Symbol v[0] = 7"));
    assertTrue(printed.contains("c(2)\nNot there"));
    assertTrue(printed.contains("Symbol v at depth = 1"));
    assertTrue(printed.contains("Symbol y[0] = a&b"));
    assertTrue(printed.contains("Symbol z[0] = 9"));
  }

  @Test
  public void deserialisedTableMapsNamesValuesAndNesting() {
    Map m = SymTabUtils.deserialize("{n=1,1,-5,c=2,2,a&&b&,&,t=3,1,{v=1,1,7,w=4,1,,},}");
    assertEquals(Integer.valueOf(-5), m.get("n"));
    // Inside an element a doubled && stands for one &, and a single & ends the element, so
    // a&&b&,&, gives a&b and an empty string.
    assertEquals(Arrays.asList("a&b", ""), m.get("c"));
    Map t = (Map) m.get("t");
    assertEquals(Integer.valueOf(7), t.get("v"));
    assertTrue(t.containsKey("w") && t.get("w") == null);
    // A missing closing brace, or text after it, makes deserialize return null.
    assertNull(SymTabUtils.deserialize("{n=1,1,5"));
    assertNull(SymTabUtils.deserialize("{n=1,1,5,}x"));
    assertEquals("5", new ParseObject("5").GetNextValue(','));
    assertEquals("a&b", new ParseObject("a&&b").GetNextValue('&'));
  }
}
