package com.fenmemex.dmnet;

import java.io.File;

/**
 * Lists one directory without recursion, calling back once per entry. It stops early when the
 * callback returns ERROR or DONE.
 */
class SimpleDirectoryScanner
{
   // Callback interface for entries encountered during the scan;
   // the callback returns one of the status codes below
   interface FileCallback
   {
     public static final int ERROR      = -1;	// processing should stop on error
     public static final int NEXT_ENTRY =  0;	// continue processing
     public static final int DONE       =  1;	// done early, stop scanning

     int invoke(String parentPath, File file);
   }

   /**
    * Constructor. Creates a SimpleDirectoryScanner object.
    *
    * @param pathName the path name of the directory to scan
    * @param errH the error handler used
    */
   public SimpleDirectoryScanner(String pathName, MSGErrHandler errH)
   {
      // Save the directory to append as the relative path for each file and
      // directory encountered.
      if (pathName == null || pathName.length() == 0)
         pathName = ".";
      if (!pathName.endsWith(File.separator))
         pathName += File.separator;

      this.pathName = pathName;
      this.errH     = errH;
   }

   String getDirectory()
     { return pathName; }

   public boolean scan(FileCallback callback)
   {
      if (callback == null)
         throw new IllegalArgumentException("Callback is null!");

      // Scan the primary directory given.
      File pathObj = new File(getDirectory());
      if (!pathObj.exists())
      {
         // A missing path or a non-directory is reported with an error code and gives false; the
         // callback is never invoked.
         errH.add("MDHDMN4510096E", "Error: Directory " + getDirectory() +
                  " does not exist.");
         return false;
      }
      if (!pathObj.isDirectory())
      {
         errH.add("MDHDMN4510105E", "Error: " + getDirectory() +
                  " is not a directory.");
         return false;
      }

      int status = FileCallback.NEXT_ENTRY;
      File[] files = pathObj.listFiles();
      // listFiles returns null when the directory cannot be read; that is treated as empty and the
      // scan succeeds. Entry order is not guaranteed.
      if (files != null)
      {
         for(int i = 0; i < files.length && status == FileCallback.NEXT_ENTRY; ++i)
           status = callback.invoke(getDirectory(), files[i]);
      }
      // DONE counts as success; only ERROR gives false.
      return (status != FileCallback.ERROR);
   }

   /*--------------------------------------------------------------------------
    * member variable
    */
   private MSGErrHandler errH;
   private String pathName;
}
