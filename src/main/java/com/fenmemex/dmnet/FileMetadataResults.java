/*
 * Collects a scan result for each directory entry it is handed as a DirectoryScanner callback. For
 * each kept entry it appends the metadata read status, metadata text, path, size and change state
 * to five caller-supplied lists that grow in step. Entries are first filtered by include and
 * exclude patterns applied to their path relative to the area root. The rest are read through
 * MetadataReader and recorded or dropped by read result, parent metadata state and the
 * changes-only flag. hasParentDirMetadata answers from results already recorded, which the scanner
 * consults before descending into each subdirectory.
 */
package com.fenmemex.dmnet;

import com.fenmemex.dmfile.BaseMetadata;
import com.fenmemex.dmfile.DirectoryMetadata;
import com.fenmemex.dmfile.FilePath;
import com.fenmemex.dmfile.FilePlatforms;
import com.fenmemex.dmfile.MetadataReader;
import com.fenmemex.dmfile.MetadataStrings;

import java.io.File;
import java.util.List;

public class FileMetadataResults implements DirectoryScanner.DirectoryEntryCallback
{
   /**
    * Appends to all five lists together so that index i in each list describes the same entry;
    * hasParentDirMetadata relies on this alignment when it finds a path's index in fileNames_ and
    * reads mdResults_ at that index.
    */
   private void addEntry(int mdResult, String metadataBlob, String filePath, long fileSize, int diffType)
   {
      mdResults_.add(new Integer(mdResult));
      metadataBlobs_.add(metadataBlob);
      fileNames_.add(filePath);
      fileSizes_.add(new Long(fileSize));
      diffTypes_.add(new Integer(diffType));
   }

   private boolean pathExcluded(String fileName)
   {
      return exclusions_ != null ? exclusions_.matches(fileName) : false;
   }

   private boolean pathIncluded(String fileName)
   {
      return inclusions_ != null ? inclusions_.matches(fileName) : true;
   }

   /**
    * Exclusion wins: a path matched by both sets is rejected, and with no inclusion set every path
    * that is not excluded passes.
    */
   private boolean pathMatches(String fileName)
   {
      return !pathExcluded(fileName) && pathIncluded(fileName);
   }

   /**
    * The lists are kept by reference, so results appear in the caller's lists while the scan runs.
    */
   public FileMetadataResults(boolean newFormat, List mdResults, List metadataBlobs, List fileNames, List fileSizes,
                              List diffTypes, MSGErrHandler errH)
   {
      mdResults_ = mdResults;
      metadataBlobs_ = metadataBlobs;
      fileNames_ = fileNames;
      fileSizes_ = fileSizes;
      diffTypes_ = diffTypes;
      errH_ = errH;
      newFormat_ = newFormat;
   }

   public void setInclusions(PatternSet ps)      { inclusions_ = ps; }
   public void setExclusions(PatternSet ps)      { exclusions_ = ps; }

   String getAreaRoot()                     { return areaRoot_; }

   /**
    * A null or empty value leaves the previous root in place. The separator is appended so that
    * cutting areaRootLen_ characters leaves a relative path with no leading separator; with '/' as
    * separator, root /area becomes /area/ (length 6) and entry /area/src/a.c yields src/a.c.
    */
   public void setAreaRoot(String value)
   {
      if (value == null || value.equals(""))
         return;
      if (!value.endsWith(File.separator))
         value += File.separator;
      areaRoot_   = value;
      areaRootLen_ = areaRoot_.length();
   }

   boolean    includeChangesOnly()   { return includeChangesOnly_;}

   void       includeChangesOnly(boolean flag) { includeChangesOnly_ = flag;}
   /**
    * Read metadata history callback.  Called on each file to be scanned.
    * @param entryPath the absolute path to the file
    */
   boolean readMetadata(String entryPath,
                        DirectoryScanner.HasParentDirMetadataObj hasParentDirMetadata)
   {
      boolean retStatus        = true;
      boolean excludedByFilter = false;
      // Filtering happens only when an area root is set and at least one pattern set exists;
      // entries outside the root are never filtered.
      if (getAreaRoot() != null && (inclusions_ != null || exclusions_ != null))
      {
         // the current entry must be deeper than the area root
         if (entryPath.startsWith(getAreaRoot()))
         {
            String entryRelPath = entryPath.substring(areaRootLen_);
            FilePath eup        = new FilePath(entryRelPath, FilePlatforms.getPlatform());
            // Patterns are matched against the FilePath form of the relative path, with each '/'
            // turned into the platform separator.
            String entryUniPath = eup.toString().replace('/', File.separatorChar);
            if (!pathMatches(entryUniPath))
               excludedByFilter = true;
         }
      }
      // Returning true lets the scan continue while leaving no record for the filtered entry.
      if (excludedByFilter)
         return true;

      MetadataReader reader = new MetadataReader(entryPath, newFormat_,
         new MetadataReader.ReaderErrorHandler()
         {
            public void add(String error) { errH_.add(error); }
            public void add(String code, String error) { errH_.add(code, error); }
            public void add(String code, String error, Exception e) { errH_.add(code, error, e); }
         }
      );
      int    mdResult = reader.getResult();
      String meta     = reader.getMetadataStr();
      long   diskSize = reader.getDiskSize();
      int    changeState = reader.getChangeState();

      // Directories are recorded with size -2, while failed reads below are recorded with -1.
      if (reader.isDirectory())
         diskSize = -2;

      if (mdResult == BaseMetadata.MD_SUCCESS)
      {
         if (!hasParentDirMetadata.getBooleanValue())
         {
            // the parent directory has no metadata, so this entry is
            // reported without metadata unless its change state has bit 0x10
            if ((changeState & RFScan.CHANGETYPE_MOVE) == 0)
            {
               mdResult = BaseMetadata.MD_NO_METADATA;
               meta = "";
               changeState = RFScan.CHANGETYPE_ADDITION;
            }
            else
            {
               // The scanner passes the same holder for every entry of one directory and reads it
               // again before recursing, so one moved entry marks the parent as having metadata
               // for later entries and subdirectories.
               hasParentDirMetadata.setBooleanValue(true);
            }
         }

         // In changes-only mode an entry is kept only if at least one of the addition,
         // modification, move or deletion bits is set; the error and no-metadata branches below
         // record entries regardless of this mode.
         if (!includeChangesOnly())
            addEntry(mdResult, meta, entryPath, diskSize, changeState);
         else
         {
            if ((changeState & RFScan.CHANGETYPE_ADDITION)     != 0 ||
                (changeState & RFScan.CHANGETYPE_MODIFICATION) != 0 ||
                (changeState & RFScan.CHANGETYPE_MOVE)         != 0 ||
                (changeState & RFScan.CHANGETYPE_DELETION)     != 0)
            {
               addEntry(mdResult, meta, entryPath, diskSize, changeState);
            }
         }
      }
      else
      {
         if (mdResult != BaseMetadata.MD_NO_METADATA && changeState != RFScan.CHANGETYPE_ADDITION)
         {
            addEntry(mdResult, "", entryPath, -1, changeState);
            // any error other than a read error terminates the scan
            retStatus = (mdResult == BaseMetadata.MD_READ_ERROR)
                        ? true : false;
         }
         else
         {
            // This branch covers missing metadata and entries flagged as additions; a directory
            // without metadata gets a synthesized directory record marked as having none, and
            // every entry here is recorded as MD_NO_METADATA whatever the reader returned.
            if (reader.isDirectory() && (mdResult == BaseMetadata.MD_NO_METADATA))
            {
               DirectoryMetadata dm = new DirectoryMetadata();
               dm.setNoMeta(true);
               meta = MetadataStrings.write(dm, 0, newFormat_);
            }
            addEntry(BaseMetadata.MD_NO_METADATA, meta != null ? meta : "", entryPath, diskSize, changeState);
         }
      }
      return retStatus;
   }

   /**
    * DirectoryEntryCallback implementation: reads the metadata of the entry.
    */
   public boolean invoke(String entryPath, String parentPath, String entryName, File entry,
                            DirectoryScanner.HasParentDirMetadataObj hasParentDirMetadata)
   {
      return readMetadata(entryPath, hasParentDirMetadata);
   }

   /**
    * Returns false only when the path was already recorded and its first recorded result is not
    * MD_SUCCESS; a null path, missing lists or an unrecorded path all count as having metadata.
    */
   public boolean hasParentDirMetadata(String dirPath)
   {
      if (dirPath == null)
         return true;   // if dirPath is null, it means there is no limitation

      if (fileNames_ == null || mdResults_ == null)
         return true;

      if (fileNames_.contains(dirPath))
      {
         int i = fileNames_.indexOf(dirPath);
         if (i >= 0 &&  i < mdResults_.size())
         {
            Object obj = mdResults_.get(i);
            if (obj instanceof Integer)
               return ((Integer)obj).intValue() == BaseMetadata.MD_SUCCESS;
         }
      }

      return true;
   }

   /*--------------------------------------------------------------------------
    * member variable
    */
   private boolean newFormat_;
   private List mdResults_;
   private List metadataBlobs_;
   private List fileNames_;
   private List fileSizes_;
   private List diffTypes_;
   private PatternSet inclusions_;
   private PatternSet exclusions_;
   private MSGErrHandler errH_;
   private String       areaRoot_;
   private int          areaRootLen_     = 0;    // length of areaRoot_
   private boolean      includeChangesOnly_ = false;
}
