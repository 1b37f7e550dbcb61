package com.fenmemex.dmnet;

import com.fenmemex.dmfile.FilePlatforms;
import com.fenmemex.dmfile.metadata.MetadataRecord;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Scans one directory level and passes matching entries to the user callback. It can then report
 * entries known only from the metadata directory, and recurse into subdirectories with new
 * scanners that share the patterns and settings.
 */
public class DirectoryScanner
{
   /**
    * Constructor. Creates a DirectoryScanner object.
    *
    * @param pathName the path name of the directory to scan
    * @param inclusions the PatternSet reference for includes patterns
    * @param exclusions the PatternSet reference for excludes patterns
    * @param userCallback the callback defined by user
    * @param errH the error handler used
    */
   public DirectoryScanner(String pathName, PatternSet inclusions, PatternSet exclusions,
                           DirectoryEntryCallback userCallback, MSGErrHandler errH)
   {
      this(pathName, inclusions, exclusions, userCallback, errH, true);
   }

   /**
    * Constructor. Creates a DirectoryScanner object.
    *
    * @param pathName the path name of the directory to scan
    * @param inclusions the PatternSet reference for includes patterns
    * @param exclusions the PatternSet reference for excludes patterns
    * @param userCallback the callback defined by user
    * @param errH the error handler used
    * @param hasParentDirMetadata specify if the current directory has metadata
    */
   public DirectoryScanner(String pathName, PatternSet inclusions, PatternSet exclusions,
                           DirectoryEntryCallback userCallback, MSGErrHandler errH,
                           boolean hasParentDirMetadata)
   {
      // The path always ends with a separator so entry names can be appended directly. For
      // example, "src" becomes "src/" where the separator is '/', and null or empty becomes the
      // current directory.
      if (pathName == null || pathName.length() == 0)
         pathName = ".";
      if (!pathName.endsWith(File.separator))
         pathName += File.separator;

      pathName_           = pathName;
      inclusions_         = inclusions;
      exclusions_         = exclusions;
      userCallback_       = userCallback;
      // All include flags start false. Unless files or directories are enabled, a scan only
      // collects names and reports nothing.
      recursive_          = false;
      includeFiles_       = false;
      includeDirs_        = false;
      includeDeleted_     = false;
      hasMetadataDir_     = false;
      hasParentDirMetadata_ = new HasParentDirMetadataObj();
      hasParentDirMetadata_.setBooleanValue(hasParentDirMetadata);
      errH_               = errH;
   }

   // Methods providing access to private data
   MSGErrHandler errH()         { return errH_; }
   String        directory()    { return pathName_; }
   boolean       isRecursive()  { return recursive_; }
   boolean       isIncludeFiles() { return includeFiles_; }
   boolean       isIncludeDirs()  { return includeDirs_; }
   boolean       isIncludeDeleted() { return includeDeleted_; }

   // Setters for various "Include..." properties
   public void setRecursive(boolean flag)       { recursive_ = flag; }
   public void setIncludeFiles(boolean flag)    { includeFiles_ = flag; }
   public void setIncludeDirs(boolean flag)     { includeDirs_ = flag; }
   public void setIncludeDeleted(boolean flag)  { includeDeleted_ = flag; }

   // The visitFile() routine handles processing for all files within the scan
   // directory.
   private boolean visitFile(File entry, String filePath)
   {
      // We first save the file name for later processing that we must do for
      // identifying deleted files.  We need to collect these during the file
      // pass because we in fact do not know what files are deleted till we get
      // to the metadata directory.
      String fileName = entry.getName();
      boolean retStatus = true;

      // Every file name is recorded, even when files are not reported, so the deleted-entry pass
      // sees all files present. Files are kept as bare names, directories as full paths.
      getFiles().add(fileName);

      // Only process this file if we're configured to
      if (isIncludeFiles())
      {
         StringBuffer sb = new StringBuffer(filePath);
         sb.append(fileName);
         String fullPath = sb.toString();

         if (pathMatches(fullPath))
            retStatus = processDirEntry(entry, fullPath, filePath, fileName);
      }
      return retStatus;
   }

   // The visitDirectory() routine handles processing for all directories within
   // the scan directory.
   private boolean visitDirectory(File entry, String dirPath)
   {
      String dirName = entry.getName();
      boolean retStatus = true;

      // Test for .metadata directory, and remember to check for files that have
      // vanished.  Don't process this directory any further (regardless of the
      // settings above).
      if (dirName.equalsIgnoreCase(MetadataRecord.metadataDirname()))
         hasMetadataDir_ = true;
      else
      {
         StringBuffer sb = new StringBuffer(dirPath);
         sb.append(dirName);
         String fullPath = sb.toString();

         // Remember the subdirectories that must be scanned when recursion
         // is selected
         getDirectories().add(fullPath);

         // Only process this directory if we're configured to process it.
         if (isIncludeDirs() && pathMatches(fullPath))
            retStatus = processDirEntry(entry, fullPath, dirPath, dirName);
      }
      return retStatus;
   }

   // Handles one entry of the metadata directory: entries whose metadata is
   // still present but which were not seen during the directory pass are
   // reported to the callback (with no File object).
   private boolean visitMetadataFile(File entry, String entryPath)
   {
      String fileName = entry.getName();

      // Entries named after the metadata directory itself are skipped.
      if (startsWith(fileName, MetadataRecord.metadataDirname()))
         return true;

      // Strip the metadata suffix to get the name of the entry it describes.
      boolean retStatus = true;
      boolean isFileMeta = true;
      String entryName = fileName;

      if (endsWith(fileName, MetadataRecord.itemMetadataSuffix()))
      {
         isFileMeta = true;
         int len = MetadataRecord.itemMetadataSuffix().length();
         entryName = entryName.substring(0, entryName.length() - len);
      }
      else if (endsWith(fileName, MetadataRecord.dirMetadataSuffix()))
      {
         isFileMeta = false;
         int len = MetadataRecord.dirMetadataSuffix().length();
         entryName = entryName.substring(0, entryName.length() - len);
      }
      else	// did not detect any metadata suffixes
         return true;

      boolean includeAsFile = false;
      boolean includeAsDir  = false;

      StringBuffer sb = new StringBuffer(entryPath);
      sb.append(entryName);
      String fullPath = sb.toString();

      // Files are looked up by bare name and directories by full path, matching how visitFile and
      // visitDirectory stored them. Only entries absent from the directory pass are reported.
      if (isFileMeta)
         includeAsFile = !getFiles().contains(entryName) && isIncludeFiles();
      else
         includeAsDir = !getDirectories().contains(fullPath) && isIncludeDirs();

      if ((includeAsFile || includeAsDir) && pathMatches(fullPath))
         retStatus = processDirEntry(null, fullPath, entryPath, entryName);
      return retStatus;
   }

   /**
    * Scan the directory for matching files and directories and pass each
    * matching entry to the user callback.
    *
    * @return true if scan was successful
    */
   public boolean scan()
   {
      // Scan the primary directory given.
      SimpleDirectoryScanner ds = new SimpleDirectoryScanner(directory(), errH());
      // This pass must run first: it sets hasMetadataDir_ and fills the file and directory sets
      // that the metadata pass relies on. A false from the user callback becomes ERROR and stops
      // the listing.
      boolean retStatus = ds.scan
        (
            new SimpleDirectoryScanner.FileCallback()
            {
               public int invoke(String parentPath, File file)
               {
                  DirectoryScanner ctx = DirectoryScanner.this;
                  boolean retStatus = true;

                  if (!file.isDirectory())
                     retStatus = ctx.visitFile(file, parentPath);
                  else
                     retStatus = ctx.visitDirectory(file, parentPath);

                  return retStatus
                               ? SimpleDirectoryScanner.FileCallback.NEXT_ENTRY
                               : SimpleDirectoryScanner.FileCallback.ERROR;
               }
            }
        );

      // If the metadata directory was encountered during the previous scan,
      // scan it now to look for files that no longer exist.
      if (retStatus && hasMetadataDir_ && isIncludeDeleted())
      {
         StringBuffer sb = new StringBuffer(directory());
         sb.append(MetadataRecord.metadataDirname());
         String metadataPath = sb.toString();

         SimpleDirectoryScanner mds = new SimpleDirectoryScanner(metadataPath, errH());
         retStatus = mds.scan
           (
               new SimpleDirectoryScanner.FileCallback()
               {
                  public int invoke(String parentPath, File file)
                  {
                     DirectoryScanner ctx = DirectoryScanner.this;
                     // The scanned directory, not the metadata directory, is passed as parent, so
                     // rebuilt paths point where the entry used to be.
                     boolean retStatus = ctx.visitMetadataFile(file, ctx.directory());

                     return retStatus
                                  ? SimpleDirectoryScanner.FileCallback.NEXT_ENTRY
                                  : SimpleDirectoryScanner.FileCallback.ERROR;
                  }
               }
           );
      }

      // If the user requested to recursively scan each subdirectory, run
      // through the list we generated.
      if (retStatus && isRecursive())
      {
         if (!getDirectories().isEmpty())
            retStatus = scanDirs();
      }
      return retStatus;
   }

   /**
    * Exclusion wins over inclusion. A null exclusion set excludes nothing; a null inclusion set
    * includes everything.
    */
   private boolean pathExcluded(String fileName)
   {
      return exclusions_ != null ? exclusions_.matches(fileName) : false;
   }

   private boolean pathIncluded(String fileName)
   {
      return inclusions_ != null ? inclusions_.matches(fileName) : true;
   }

   private boolean pathMatches(String fileName)
   {
      return !pathExcluded(fileName) && pathIncluded(fileName);
   }

   private boolean processDirEntry(File entry, String entryPath, String parentPath, String entryName)
   {
      return userCallback_.invoke(entryPath, parentPath, entryName,
                                         entry, hasParentDirMetadata_);
   }

   private boolean scanDirs()
   {
      // Scan the list of subdirectories with the same patterns and
      // settings as this scanner.
      boolean retStatus   = true;
      boolean anyFailed = false;

      for (Iterator it = getDirectories().iterator(); retStatus && it.hasNext(); )
      {
         String subdirPath = (String)it.next();
         // Once a directory lacks metadata, all its subdirectories do too. Otherwise the callback
         // decides per subdirectory, and a null callback means true. The holder may have been
         // changed by the callback during this scan.
         boolean hasParentDirMetadata = hasParentDirMetadata_.getBooleanValue()
               && (userCallback_ == null || userCallback_.hasParentDirMetadata(subdirPath));
         DirectoryScanner dsc = new DirectoryScanner
           (
               subdirPath, inclusions_, exclusions_, userCallback_, errH(),
               hasParentDirMetadata
           );
         dsc.setRecursive(isRecursive());
         dsc.setIncludeFiles(isIncludeFiles());
         dsc.setIncludeDirs(isIncludeDirs());
         dsc.setIncludeDeleted(isIncludeDeleted());

         // Scan this subdirectory; a failure is noted but the remaining
         // subdirectories are still scanned.
         boolean dirStatus = dsc.scan();
         if (!dirStatus)
            anyFailed = true;
      }
      return retStatus && !anyFailed;
   }

   /**
    * A TreeSet, so subdirectories are recursed in sorted path order.
    */
   private Set getDirectories()
   {
      if (dirs_ == null)
         dirs_ = new TreeSet();
      return dirs_;
   }

   private Set getFiles()
   {
      if (files_ == null)
         files_ = new HashSet();
      return files_;
   }

   private boolean startsWith(String s, String p)
   {
      if (s.startsWith(p))
        return true;
      // Try upcasing
      if (FilePlatforms.getPlatform() != PVCSPath.OS_WIN)
        return false;
      String su = s.toUpperCase();
      String pu = p.toUpperCase();
      return su.startsWith(pu);
   }

   private boolean endsWith(String s, String p)
   {
      if (s.endsWith(p))
        return true;
      // Try upcasing
      if (FilePlatforms.getPlatform() != PVCSPath.OS_WIN)
        return false;
      String su = s.toUpperCase();
      String pu = p.toUpperCase();
      return su.endsWith(pu);
   }

   /*--------------------------------------------------------------------------
    * field
    */
   // Mutable holder telling whether the parent directory has metadata
   static public class HasParentDirMetadataObj
   {
      public boolean getBooleanValue() {  return hasParentDirMetadata_;  }
      public void    setBooleanValue(boolean val) {hasParentDirMetadata_ = val;}

      private boolean hasParentDirMetadata_ = true;
   }

   // Callback interface for entries encountered during the scan;
   // the callback functions return 'true' to continue processing
   // the scan; otherwise 'false'
   interface DirectoryEntryCallback
   {
     boolean invoke(String entryPath, String parentPath, String entryName,
                       File entry, HasParentDirMetadataObj hasParentDirMetadata);
     boolean hasParentDirMetadata(String dirPath);
   }

   private HasParentDirMetadataObj hasParentDirMetadata_ = null;
   private PatternSet inclusions_;
   private PatternSet exclusions_;
   private DirectoryEntryCallback userCallback_;
   private Set    dirs_;
   private Set    files_;
   private String pathName_;
   private boolean recursive_;
   private boolean includeFiles_;
   private boolean includeDirs_;
   private boolean includeDeleted_;
   private boolean hasMetadataDir_;	// whether the metadata directory exists
   private MSGErrHandler errH_;
}
