/*
 * Rewrites the metadata file of each entry handed to it by a DirectoryScanner so that the stored
 * record carries the entry's path relative to the area root. Each entry's metadata is read through
 * MetadataReader, parsed, given the relative path, and written back to the item or directory
 * metadata file named by MetadataRecord. Entries without readable metadata, and entries whose
 * record has a moved-from value, are left untouched. Every parent directory is reported as having
 * metadata, so recursion is never limited.
 */
package com.fenmemex.dmnet;

import com.fenmemex.dmfile.BaseMetadata;
import com.fenmemex.dmfile.DirectoryMetadata;
import com.fenmemex.dmfile.FilePath;
import com.fenmemex.dmfile.FilePlatforms;
import com.fenmemex.dmfile.ItemMetadata;
import com.fenmemex.dmfile.MetadataFiles;
import com.fenmemex.dmfile.MetadataReader;
import com.fenmemex.dmfile.MetadataStrings;
import com.fenmemex.dmfile.metadata.MetadataRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileMetadataUpdater implements DirectoryScanner.DirectoryEntryCallback
{
   /**
    * The area root is used as given, with no separator appended.
    */
   public FileMetadataUpdater(String areaRoot, MSGErrHandler err)
   {
      areaRoot_  = areaRoot;
      // Reader errors go to the handler passed in, or to one created here when it is null.
      errH_      = err != null ? err : new MSGErrHandlerImpl(true);
   }

   /**
    * Update metadata callback.  Called on each file to be updated. If moved_from
    * attribute is set, skip this file.
    * @param entryPath the absolute path to the file
    */
   boolean updateMetadata(String entryPath)
   {
      boolean retStatus = true;
      File file = new File(entryPath);
      // A path that no longer exists, such as an entry known only from leftover metadata, returns
      // false, which makes the scanner stop.
      if (!file.exists())
         return false;

      MetadataReader reader = new MetadataReader
        (
            entryPath, newFormat_,
            new MetadataReader.ReaderErrorHandler()
            {
               public void add(String error) { errH_.add(error); }
               public void add(String code, String error) { errH_.add(code, error); }
               public void add(String code, String error, Exception e) { errH_.add(code, error, e); }
            }
        );
      int    mdResult = reader.getResult();
      String meta     = reader.getMetadataStr();


      // Any result other than MD_SUCCESS, including missing metadata, skips the entry and lets the
      // scan go on.
      if (mdResult == BaseMetadata.MD_NO_METADATA || mdResult != BaseMetadata.MD_SUCCESS)
         return true;

      BaseMetadata bm = MetadataStrings.read(meta);
      String movedFrom = null;
      // The parsed record is cast by entry kind: directory metadata for directories, item metadata
      // otherwise.
      if (file.isDirectory())
         movedFrom = ((DirectoryMetadata)bm).getMovedFrom();
      else
         movedFrom = ((ItemMetadata)bm).getMovedFrom();

      if (movedFrom != null && movedFrom.length() != 0)
         return true; // skip this entry

      FilePath rootPath = new FilePath(areaRoot_, FilePlatforms.getPlatform());
      FilePath entryFilePath = new FilePath(entryPath, FilePlatforms.getPlatform());
      String relPath = FilePath.subPath(rootPath, entryFilePath);
      // When subPath gives null, the entry is left unchanged and true is returned.
      if (relPath != null)
      {
         String metadata_pathname;
         if (file.isDirectory())
         {
            ((DirectoryMetadata)bm).setRelPath(relPath);
            metadata_pathname = MetadataRecord.makeDirectoryMetadataFilename(entryPath);
         }
         else
         {
            ((ItemMetadata)bm).setRelPath(relPath);
            metadata_pathname = MetadataRecord.makeItemMetadataFilename(entryPath);
         }

         // The stream is closed in finally even if writing fails; an IOException from opening,
         // writing or closing returns false and so stops the scan.
         try
         {
            FileOutputStream os = new FileOutputStream(metadata_pathname);
            try
            {
               MetadataFiles.write(bm, os);
            }
            finally
            {
               os.close();
            }
         }
         catch(IOException ioe)
         {
            retStatus = false;
         }
      }
      return retStatus;
   }

   /**
    * DirectoryEntryCallback implementation: updates the metadata of the entry.
    */
   public boolean invoke(String entryPath, String parentPath, String entryName, File entry,
                            DirectoryScanner.HasParentDirMetadataObj hasParentDirMetadata)
   {
      return updateMetadata(entryPath);
   }

   public boolean hasParentDirMetadata(String dirPath)
   {
      return true;
   }

   /*--------------------------------------------------------------------------
    * member variable
    */
   private MSGErrHandler errH_;
   private String       areaRoot_;
   /**
    * Readers are always created in the new format; nothing in the class changes this flag.
    */
   private boolean newFormat_ = true;
}
