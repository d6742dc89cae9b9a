package blackboard.util;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.zip.BbZipEntry;
import blackboard.util.zip.BbZipFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Utility class for performing actions on Zip files.
 */
public class ZipUtil
{
  /**
   * Maximum size of the buffer for zipping/unzipping operations.
   */
  private static final int FILE_BUFFER_LENGTH = 10240;
  /**
   * A string containing the file extensions that are deemed to be zip files.
   */

  private static final String ZIP_EXT_MASK = "|zip|jar|gz|";

  /**
   * Static, so it is shared by every caller; WarUtil's constructor sets it to false for all later
   * unzips. It is only read when writeFile is asked to escape names.
   */
  protected static boolean _doEncodeFilenames = true;

  /**
   * Determines if the obj is a Zip file based on the file extension of the file name.
   *
   * The file extensions that are used to flag a Zip file are:
   *
   *<ul>
   *<li> .zip
   *<li> .jar
   *<li> .gz
   *</ul>
   *
   * @param f File obj to be tested.
   * @return true If the obj is a Zip based on it's file extension.<br>
   *         false Otherwise.
   */
  public static boolean isZipFile(File f)
  {
    String strFileName = f.getName();
    return isZipFile(strFileName);
  }

  /**
   * Determines if the obj is a Zip file based on the file extension of the file name.
   *
   * The file extensions that are used to flag a Zip file are:
   *
   *<ul>
   *<li> .zip
   *<li> .jar
   *<li> .gz
   *</ul>
   *
   * @param strFileName String specifying the name of the file.
   * @return true If the obj is a Zip based on it's file extension.<br>
   *         false Otherwise.
   */
  public static boolean isZipFile(String strFileName)
  {
    boolean bIsZipFile = false;

    // extract the files extension.
    int nIndex = strFileName.lastIndexOf( "." );

    if ( nIndex != -1 )
    {
      // Only the text after the last dot counts. It is lowercased and wrapped in "|" so that only
      // a whole extension matches. Examples: "a.ZIP" and "a.tar.gz" match, but "a.ip" and "a." do
      // not. A name without a dot never matches.
      if ( ( ZIP_EXT_MASK.indexOf( "|" + strFileName.substring( nIndex + 1).toLowerCase() + "|" ) != -1 ) )
        bIsZipFile = true;
    }

    return bIsZipFile;
  }

  /**
   * Zips the file specified.<br>
   * Note: overwrites an existing zip file and does not delete the source.
   *
   * @param zipFile File object where zipped file will be put.
   * @param fileToZip File object specifing the file to be zipped.
   * @exception IOException if an I/O error occurred.
   * @exception FileNotFoundException if the file does not exist or cannot be
   * read.
   */

  public static void zip( File zipFile,
                          File fileToZip )
    throws IOException
  {
    zip(zipFile, fileToZip, true);
  }

   /**
   * Zips the specified file.
   *
   * @param zipFile File object where zipped file will be put.
   * @param fileToZip File object specifing the file to be zipped.
   * @param bOverWrite Boolean flag that indicates whether to overwrite the zip
   *                   file if it already exists.
   * @exception IOException if an I/O error occurred.
   * @exception FileNotFoundException if the file does not exist or cannot be
   * read.
   */

  public static void zip( File zipFile,
                          File fileToZip,
                          boolean bOverWrite )
    throws IOException
  {
    zip( zipFile, fileToZip, bOverWrite, false );
  }

  /**
   * Zips the specified file.
   *
   * @param zipFile File object where zipped file will be put.
   * @param fileToZip File object specifing the file to be zipped.
   * @param bOverWrite Boolean flag that indicates whether to overwrite the zip
   *                   file if it already exists.
   * @param bClean Boolean flag that indicates whether to delete fileToZip
   *               after it has been zipped.
   * @exception IOException if an I/O error occurred.
   * @exception FileNotFoundException if the file does not exist or cannot be
   * read.
   */
  public static void zip( File zipFile,
                          File fileToZip,
                          boolean bOverWrite,
                          boolean bClean )
    throws IOException
  {
    // The bundle supplies the localized messages for both error paths below.
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle( "java_utils" );
    // if the zip file exists than do we want to overwrite it.
    if ( zipFile.exists() )
    {
      //if not then stop the process.
      if ( !bOverWrite )
      {
        // With overwriting off, an existing archive is left untouched and nothing is zipped.
        throw new IOException( bundle.getString( "zip.error.exists",
                                                 new String[]{ zipFile.getAbsolutePath() } ) );
      }
      else
      {
        // else remove the file.
        zipFile.delete();
      }
    }
    try
    {
      // to create the physical zip file.
      FileUtil.createNewFile( zipFile, false );
    }
    catch ( IOException e )
    {
      // The caught exception is replaced by a localized message naming the archive path.
      throw new IOException( bundle.getString( "zip.error.archive",
                                               new String[]{ zipFile.getAbsolutePath() } ) );
    }
    ZipOutputStream zos = null;
    try
    {
      // create the zip stream.
      zos = new ZipOutputStream( new BufferedOutputStream( new FileOutputStream( zipFile ) ) );

      File baseFile = null;

      // if the file to zip is a folder than go through its contents.
      if ( fileToZip.isDirectory() )
      {
        baseFile = fileToZip;
        zipDirectory( baseFile, fileToZip, zos );
      }
      else
      {
        baseFile = fileToZip.getParentFile();
        zipFile( baseFile, fileToZip, zos );
      }
    }
    finally
    {
      // close and flush the zip.
      if ( null != zos )
      {
        // Runs even when zipping fails, so the archive file handle is released.
        zos.flush();
        zos.close();
      }
    }

    // The source is deleted only after the archive was closed without an exception.
    if ( bClean )
    {
      FileUtil.delete( fileToZip );
    }
  }

  /**
   * To zip a directory object.
   *
   * @param fileBase File object used as the base for determining the entry
   * name.
   * @param fileDir File object of the directory to be zipped.
   * @param zos ZipOutputStream to be used for the zipping process.
   * @exception IOException if an I/O error occurred.
   * @exception FileNotFoundException if the file does not exist or cannot be
   * read.
   */
  private static void zipDirectory( File fileBase,
                                    File fileDir,
                                    ZipOutputStream zos )
    throws IOException
  {
    // get a list of files in the directory.
    File fileTemp = null;
    // An empty directory would otherwise leave no trace in the archive, so it gets its own entry
    // below.
    String[] fileList = fileDir.list();
    // if there are files then go through them otherwise it is an empty dir.
    if ( fileList.length > 0 )
    {
      // go through the list of files to find subdirectories or ones to be
      // zipped.
      for ( String element : fileList )
      {
        // if the file is a directory than get the contents and zip.
        fileTemp = new File( fileDir, element );
        if ( fileTemp.isDirectory() )
        {
          // fileBase is passed on unchanged so nested entry names stay relative to the top
          // directory.
          zipDirectory( fileBase, fileTemp, zos );
        }
        else
        {
          // else zip the individual file into the stream.
          zipFile( fileBase, fileTemp, zos );
        }
      }
    }
    else
    {
      // the directory didn't contain files so put in the header of the entry.
      String strName = FileUtil.getRelativePathName( fileBase, fileDir ) + "/";
      // The trailing "/" is what marks a ZipEntry as a directory when it is read back.
      ZipEntry zipEntry = new ZipEntry( strName );
      // add it to the zip.
      zos.putNextEntry( zipEntry );
      zos.closeEntry();
    }
  }

  /**
   * Places the file into the zip stream.
   *
   * @param fileBase File object used as the base for determining the entry
   * name.
   * @param fileToZip File object specifing the file to be zipped.
   * @param zos ZipOutputStream to be used for the zipping process.
   * @throws IOException if an I/O error occurred.
   * @exception FileNotFoundException if the file does not exist or cannot be
   * read.
   */

  private static void zipFile( File fileBase,
                               File fileToZip,
                               ZipOutputStream zos )
    throws IOException
  {
    // variable used to store how much data was read from the file
    int iRead = 0;
    // buffer which holds the data.
    byte[] byteBuf = new byte[ FILE_BUFFER_LENGTH ];
    // zip entry object.
    ZipEntry zipEntry = new ZipEntry( FileUtil.getRelativePathName( fileBase, fileToZip ) );
    // put in the header information.
    zos.putNextEntry( zipEntry );

    FileInputStream fis = null;

    try
    {
      // open the file to me read.
      fis = new FileInputStream( fileToZip );
      // go through the contents and place it in the zip.
      while ( ( iRead = fis.read( byteBuf, 0, FILE_BUFFER_LENGTH ) ) != -1 )
      {
        zos.write( byteBuf, 0, iRead );
      }
      // close the entry.
      zos.closeEntry();
    }
    finally
    {
      // close the file.
      if ( null != fis )
      {
        fis.close();
      }
    }
  }

  /**
   * Performs the unzip of an archive using ZipFile, falling back to
   * ZipInputStream if the archive cannot be opened.
   *
   * @param file File object of zip file to be unziped.
   * @param targetDir File object of the directory where the unziped content
   * will be placed.
   * @exception IOException if an I/O error occurred.
   * @throws ZipException if a format error occured during unziping.
   * @throws FileNotFoundException if the Zip file can't be located.
   */
  public static void unzip( File file,
                            File targetDir )
    throws IOException
  {
    unzip(file, targetDir, false, null);
  }

/**
 * Returns a String[] array representing the file entries within
 * a zipped file based on the encoding provided
 * @param zippedFile the zipped file 
 * @param encoding the encoding of the entry names
 * @return String[] array representing the file entries within
 * a zipped file based on the encoding provided
 * @throws IOException
 */
  public static String[] getFileListFromZip(File zippedFile, String encoding) 
  throws IOException
  {
    BbZipFile zipFile = new BbZipFile(zippedFile, encoding);
    ZipEntry zipEntry = null;
    String entryName = null;
    List<String> fileNames = new ArrayList<String>();

    for (Enumeration<BbZipEntry> entries = zipFile.getEntries(); entries.hasMoreElements();) 
    {
      zipEntry = entries.nextElement();
      // Names are normalized by FileUtil.formatPath here, unlike the stream variant, which returns
      // raw entry names.
      entryName = FileUtil.formatPath(zipEntry.getName());
      fileNames.add(entryName);
    }
    String[] fileEntries = fileNames.toArray(new String[0]);
    zipFile.close();
    return fileEntries;    
  }  

  public static String[] getFileListFromZip(
      InputStream fileInputStream) 
  throws IOException
  {
      // Closing zis also closes the caller's stream, so it cannot be read again afterwards.
      ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fileInputStream));
      List<String> fileNames = new ArrayList<String>();
      ZipEntry entry = null;
      try
      {
          do
          {
              entry = zis.getNextEntry();
              if (entry != null)
                  fileNames.add(entry.getName());
          } while (entry != null);
      }
      finally
      {
          if (zis != null)
              zis.close();
      }
      String[] fileEntries = fileNames.toArray(new String[0]);
      return fileEntries;
  }  

  /**
   * Performs the unzip of an archive, either with BbZipFile (which honours
   * the given encoding and encodes the written file names) or with ZipFile.
   * If the archive cannot be opened, ZipInputStream is used instead.
   *
   * @param file File object of zip file to be unziped.
   * @param targetDir File object of the directory where the unziped content
   * will be placed.
   * @param useAntZip whether to use BbZipFile.
   * @param encoding BbZipFile encoding; an empty value is treated as null.
   * @exception IOException if an I/O error occurred.
   * @throws ZipException if a format error occured during unziping.
   * @throws FileNotFoundException if the Zip file can't be located.
   */
  public static void unzip(File file, File targetDir, boolean useAntZip, String encoding)
    throws IOException
  {
    // Separates a failure to open the archive, which triggers the ZipInputStream fallback, from a
    // failure during extraction, which is rethrown.
    boolean bStartedUnzip = false;

    try {
        if (useAntZip) {
            // An empty encoding is passed to BbZipFile as null.
            if (encoding != null && "".equals(encoding))
                encoding = null;
            BbZipFile zipFile = new BbZipFile(file, encoding);
            bStartedUnzip = true;
            unzipWithAntZipFile(zipFile, targetDir);
        } else {
            ZipFile zipFile = new ZipFile(file);
            bStartedUnzip = true;
            unzipWithZipFile(zipFile, targetDir);
        }
    } catch (IOException ioe) {
      // Once extraction has started, rethrow instead of starting over with
      // ZipInputStream.
      if (bStartedUnzip) {
        // A path rejected by getEntryTargetFile also ends up here and is rethrown.
        throw ioe;
      } else {
          ZipInputStream zis = null;
        try {
            // The fallback reads entries sequentially from the file and ignores useAntZip and
            // encoding, so names are never encoded on this path.
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
            unzipWithZipInputStream(zis, targetDir);
        } finally {
          if (zis != null) {
            zis.close();
          }
        }
      }
    }
  }

  /**
   * Performs the unzip of a single specified file in an archive. This method relies on ZipFile or
   * ZipInputStream for unzipping the contents of the file.
   *
   * @param file File object of zip file
   * @param targetDir directory where the entry will be placed
   * @param zipFileEntryName name of the entry to unzip
   * @exception IOException if an I/O error occurred.
   * @throws ZipException if a format error occured during unziping.
   * @throws FileNotFoundException if the Zip file can't be located.
   */
  public static void unzip(File file, File targetDir, String zipFileEntryName)
    throws IOException
  {
    boolean bStartedUnzip = false;

    try
    {
      // ZipFile looks the entry up by exact name, while the fallback below compares names ignoring
      // case.
      ZipFile zipFile = new ZipFile(file);
      bStartedUnzip = true;
      unzipWithZipFile(zipFile, targetDir, zipFileEntryName);
    }
    catch (IOException ioe)
    {
      // Once extraction has started, rethrow instead of starting over with
      // ZipInputStream.
      if (bStartedUnzip)
      {
        throw ioe;
      }
      else
      {
          ZipInputStream zis = null;
        try
        {
          zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
          unzipWithZipInputStream(zis, targetDir, zipFileEntryName);
        }
        finally
        {
          if (zis != null)
          {
            zis.close();
          }
        }
      }
    }
  }

  private static void unzipWithZipFile(ZipFile zipFile,
                                       File targetDir)
    throws IOException
  {
      ZipEntry zipEntry = null;
      InputStream is = null;
      String entryName = null;
      File targetFile = null;
    byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];

    try
    {
      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      while (entries.hasMoreElements())
      {
        try
        {
          zipEntry = entries.nextElement();
          entryName = FileUtil.formatPath(zipEntry.getName());
          // Resolved before anything is written, so an entry pointing outside targetDir stops the
          // whole extraction with an IOException.
          targetFile = getEntryTargetFile(targetDir, entryName);

          if (zipEntry.isDirectory())
          {
            targetFile.mkdirs();
          }
          else
          {
            is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
            // One buffer is reused for all entries.
            writeFile(is, targetFile, byteBuf);
          }
        }
        finally
        {
          // Each entry stream is closed before the next one is opened. The outer finally closes
          // the ZipFile even when extraction fails.
          if (is != null)
          {
            is.close();
            is = null;
          }
        }
      }
    }
    finally
    {
      if (zipFile != null)
      {
        zipFile.close();
      }
    }
  }

    private static void unzipWithAntZipFile(BbZipFile zipFile,
			    File targetDir)
	throws IOException
    {
	BbZipEntry zipEntry = null;
	InputStream is = null;
	String entryName = null;
	File targetFile = null;
	byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];
	try
	{
	    Enumeration<BbZipEntry> entries = zipFile.getEntries();
	    while (entries.hasMoreElements())
	    {
		try
		{
		    zipEntry = entries.nextElement();
		    entryName = FileUtil.formatPath(zipEntry.getName());
		    targetFile = getEntryTargetFile(targetDir, entryName);

		    if (zipEntry.isDirectory())
		    {
			targetFile.mkdirs();
		    }
		    else
		    {
			is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
			// Only this path passes doEscape, so file name encoding applies to BbZipFile
			// extraction alone.
			writeFile(is, targetFile, byteBuf, true);
		    }
		}
		finally
		{
		    if (is != null)
		    {
			is.close();
			is = null;
		    }
		}
	    }
	}
	finally
	{
	    if (zipFile != null)
	    {
		zipFile.close();
	    }
	}
    }
  
  public static void unzipWithZipInputStream(ZipInputStream zis,
                                             File targetDir)
    throws IOException
  {
    ZipEntry zipEntry = null;
    String entryName = null;
    File targetFile = null;
    byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];

    while ((zipEntry = zis.getNextEntry()) != null)
    {
      entryName = FileUtil.formatPath(zipEntry.getName());
      targetFile = getEntryTargetFile(targetDir, entryName);

      if (zipEntry.isDirectory())
      {
        targetFile.mkdirs();
      }
      else
      {
        // writeFile reads to the end of the current entry and leaves zis open, because
        // getNextEntry still needs it. The caller owns zis and closes it.
        writeFile(zis, targetFile, byteBuf);
      }
      zis.closeEntry();
    }
  }

  private static void unzipWithZipFile(ZipFile zipFile,
                                       File targetDir,
                                       String zipFileEntryName)
    throws IOException
  {
      ZipEntry zipEntry = null;
      InputStream is = null;
      String entryName = null;
      File targetFile = null;
    byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];

    try
    {
      // If no entry has that exact name, nothing is written and no error is raised.
      zipEntry = zipFile.getEntry(zipFileEntryName);

      if (zipEntry != null)
      {
          entryName = FileUtil.formatPath(zipEntry.getName());
          targetFile = getEntryTargetFile(targetDir, entryName);

          if (zipEntry.isDirectory())
          {
            targetFile.mkdirs();
          }
          else
          {
            is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
            writeFile(is, targetFile, byteBuf);
          }
        }
    }
    finally
    {
      if (is != null)
      {
        is.close();
        is = null;
      }
      if (zipFile != null)
      {
        zipFile.close();
      }
    }
  }

  private static void unzipWithZipInputStream(ZipInputStream zis,
                                              File targetDir,
                                              String zipFileEntryName)
    throws IOException
  {
      ZipEntry zipEntry = null;
    String entryName = null;
    File targetFile = null;
    byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];

    while ((zipEntry = zis.getNextEntry()) != null)
    {
      // Every entry is scanned, and each case-insensitive match is extracted, not only the first.
      // If nothing matches, nothing is written and no error is raised.
      if (zipEntry.getName().equalsIgnoreCase(zipFileEntryName))
      {
        entryName = FileUtil.formatPath(zipEntry.getName());
        targetFile = getEntryTargetFile(targetDir, entryName);

        if (zipEntry.isDirectory())
        {
          targetFile.mkdirs();
        }
        else
        {
          writeFile(zis, targetFile, byteBuf);
        }
        zis.closeEntry();
      }
    }
  }

  private static File getEntryTargetFile(File targetDir, String entryName)
    throws IOException
  {
    File targetFile = new File(targetDir, entryName);
    // Canonical paths resolve ".." and symbolic links, so the check sees where the entry really
    // lands. A null targetDir means the current directory. Example: with targetDir /tmp/out,
    // "../x" resolves to /tmp/x and is rejected.
    String basePath = (targetDir != null ? targetDir : new File("")).getCanonicalPath();
    String filePath = targetFile.getCanonicalPath();
    // The separator keeps a sibling such as /tmp/out2 from passing as inside /tmp/out. A root base
    // path already ends with one.
    String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    // An entry that resolves to targetDir itself is accepted.
    if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix))
    {
      throw new IOException("Zip entry is outside of the target directory: " + entryName);
    }
    return targetFile;
  }

    private static void writeFile(InputStream is,
                                    File targetFile,
                                    byte[] byteBuf)
	throws IOException
    {
	// Writes under the name as given, without escaping.
	writeFile(is, targetFile, byteBuf, false);
    }

  private static void writeFile(InputStream is, 
				File targetFile, 
				byte[] byteBuf, 
				boolean doEscape)
    throws IOException
  {
    int iRead = 0;
    OutputStream os = null;
    
    // Encode the file name unless encoding is disabled or the name starts with "!" or "@".
    if (targetFile != null && doEscape) {
	// The encoded path replaces targetFile before creation, so the content is written under the
	// encoded name.
	String name = targetFile.getName();
	if (_doEncodeFilenames && name != null && !name.startsWith("!") && !name.startsWith("@")) {
	    targetFile = FileUtil.encodeFilePath(targetFile);
	}
    }
    
    try
    {
      // Creates missing parents for entries whose directory entry comes later or is absent from
      // the archive.
      targetFile.getParentFile().mkdirs();
      FileUtil.createNewFile(targetFile, false);
      // If the file could not be created or written, fall back to a safe
      // file name built from a hash of the original name.
      if (!targetFile.exists() || !targetFile.canWrite())
      {
        // remove targetfile if it exists
        FileUtil.delete(targetFile);
        //recreate the targetfile
        File parent = targetFile.getParentFile();
        // The replacement keeps the same parent directory and changes only the last name
        // component.
        String targetName = FileUtil.getFileName(targetFile.getAbsolutePath());
        if (targetName != null)
        {
          targetName = SecurityUtil.getHashValue(targetName);
        }
        if (targetName != null)
        {
          targetName = FileUtil.getSafeFile(targetName);
        }        
        targetFile = new File(parent, targetName);                
      }
      
      // FileOutputStream truncates an existing file, so a repeated entry name replaces the earlier
      // content.
      os = new BufferedOutputStream(new FileOutputStream(targetFile));
      // The input stream is not closed here; each caller owns it.
      while ((iRead = is.read(byteBuf, 0, byteBuf.length)) != -1)
      {
        os.write(byteBuf, 0, iRead);
      }
    }
    // Failures are logged and the entry is skipped, so the rest of the
    // archive can still be unzipped.
    catch (Exception e)
    {
      // No exception reaches the caller, so a completed unzip does not mean every entry was
      // written. A partly written file may remain.
      String msg = "Failed to unzip the file named \"%s\"";
      // By this point targetFile may already be the encoded or hashed name.
      LogServiceFactory.getInstance().logError(String.format(msg, targetFile), e);
    }
    finally
    {
      if (os != null)
      {
        // Closed even after a logged failure so the output handle is released.
        os.flush();
        os.close();
      }
    }
  }
}
