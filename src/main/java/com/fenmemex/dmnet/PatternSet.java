package com.fenmemex.dmnet;

/**
 * The scanners and FileMetadataResults treat a null set as matching everything when including.
 */
interface PatternSet
{
   /**
    * Reports whether the pattern set matches the given name or not.
    *
    * @param filename the name to match. Must not be <code>null</code>.
    * @return <code>true</code> if the path matches the pattern.
    */
   boolean matches(String filename);
}
