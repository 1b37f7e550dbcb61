package com.fenmemex.dmnet;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.tools.ant.types.selectors.SelectorUtils;

/**
 * Matches names against Ant-style patterns through SelectorUtils. A name matches if any added
 * pattern matches it.
 */
public class AntPatternSet implements PatternSet
{
   /**
    * Constructor. Creates a AntPatternSet object.
    * @param defaultMatch the match result returned when no patterns are
    *        defined; ignored once patterns have been added.
    */
   public AntPatternSet(boolean defaultMatch)
   {
      defaultMatch_ = defaultMatch;
      patternSet_   = new ArrayList();
   }

   /**
    * Reports whether the pattern set matches the given name or not.
    *
    * @param filename the name to match. Must not be <code>null</code>.
    * @return <code>true</code> if the path matches the pattern.
    */
   public boolean matches(String filename)
   {
      // With no patterns, the constructor's default decides. Once any pattern is added, a name
      // that matches none of them gives false.
      if (patternSet_.isEmpty())
         return defaultMatch_;

      Iterator it = patternSet_.iterator();
      while (it.hasNext())
      {
         String pattern = (String)it.next();
         if (matchPath(pattern, filename))
            return true;
      }

      return false;
   }


   /**
    * add patterns to the current pattern set
    *
    * @param patterns an array of pattern to add
    */
   public void addPatterns(String[] patterns)
   {
      if (patterns != null)
      {
         for (int i = 0; i < patterns.length; i++)
            addPattern(patterns[i]);
      }
   }


   /**
    * add a pattern to the current pattern set
    *
    * @param pattern a pattern to add
    */
   public void addPattern(String pattern)
   {
      // Null and empty patterns are dropped, so matchPath can read charAt(0) of every stored
      // pattern. addPattern("") leaves the set empty, still answering the default.
      if (pattern != null && pattern.length() > 0)
         patternSet_.add(pattern);
   }


   /**
    * Tests whether or not a given path matches a given pattern.
    *
    * @param pattern  the pattern to match against. Must not be
    *                 <code>null</code>.
    * @param filename the path to match, as a String. Must not be
    *                 <code>null</code>.
    *
    * @return <code>true</code> if the pattern matches against the string,
    *         or <code>false</code> otherwise.
    */
   private boolean matchPath(String pattern, String filename)
   {
      if (pattern == null || filename == null)
         return false;

      /** pattern need be treated the same way as filename */
      boolean patternStartWithFwdSlash  = (pattern.charAt(0) == kcSep);
      boolean filenameStartWithFwdSlash = (filename.charAt(0) == kcSep);

      if (patternStartWithFwdSlash != filenameStartWithFwdSlash)
         return false;

      return SelectorUtils.matchPath(pattern, filename);
   }

   private ArrayList   patternSet_;
   private boolean     defaultMatch_;
   private static final char kcSep = '/';
}
