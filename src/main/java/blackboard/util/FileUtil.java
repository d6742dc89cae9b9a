package blackboard.util;

import blackboard.base.InitializationException;
import blackboard.data.course.Course;
import blackboard.platform.BbServiceException;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;

/**
 * Utilities for manipulating and reading from files in the Learn filesystem,
 * e.g. reading property list files; recursive directory listings and size;
 * creating backups, etc.
 */
@SuppressWarnings(value = { "all" })
public class FileUtil
{

  /**
   * Size of copy buffer to use when reading from streams
   */
  public static final int BUFFER_SIZE = 10240;

  /**
   * Copy buffer size used to transfer data between streams
   */
  public static final int TRANSFER_SIZE = 0xffff;

  /**
   * What hex-encode files drop in front of the file
   */
  public static final char LATIN1_HEX_PREFIX = '@';
  private static final char UTF8_HEX_PREFIX = '!';

  /**
   *  The maximum filename length the system will allow
   */
  public static final int MAX_FILENAME_LENGTH = 150;

  private static final int XML_LOOKAHEAD_BUFFER_LEN = 100;
  private static final Pattern XML_ENCODING_PATTERN =
      Pattern.compile("<\\?xml.+encoding\\s*=\\s*['\"]([^'\"]+)");

  private static final String BAD_XYTHOS_CHARS_REGEX = "[?:*<>|\\\\/\"]";
  private static final String DEFAULT_REPLACEMENT_CHAR = "_";


  public static final void addPropertiesFromFile(Properties props, File file, boolean mustExist) throws InitializationException
  {
    // Loads the properties from the file when it is readable.
    InputStream in = null;

    if (file.exists() && file.canRead())
    {
      try
      {
        in = new FileInputStream(file);
        // The stream is closed by addPropertiesFromStream, including on failure.
        addPropertiesFromStream(props, in);
        return;
      }
      catch (FileNotFoundException e)
      {
        throw new InitializationException(e.toString(), e);
      }
    }
    else if (mustExist)
    {
      throw new InitializationException("Cannot read properties file: " + file.getAbsolutePath());
    }
    else
    {
      return;
    }
  }

  public static void addPropertiesFromStream(Properties props, InputStream in) throws InitializationException
  {
    try
    {
      props.load(in);
    }
    catch (IOException e)
    {
      throw new InitializationException(e.toString(), e);
    }
    finally
    {
      // This method closes the caller's stream; a close error is thrown and can replace a load
      // error.
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
          throw new InitializationException("Error closing stream", e);
        }
      }
    }
  }

  public static Properties loadPropertiesFromFile(File file) throws InitializationException
  {
    Properties props = new Properties();
    addPropertiesFromFile(props, file, true);
    return props;
  }

  public static Properties loadPropertiesFromStream(InputStream in) throws InitializationException
  {
    Properties props = new Properties();
    addPropertiesFromStream(props, in);
    return props;
  }

  public static void writePropertyFile(File file, Properties props) throws IOException
  {
    FileOutputStream fos = null;

    try
    {
      // Clears any existing file first, so the new properties replace the old ones rather than
      // append.
      createNewFile(file, false);

      fos = new FileOutputStream(file);
      props.store(fos, "#File List");
    }
    finally
    {
      if ( null != fos)
      {
        fos.close();
      }
    }
  }

  /**
   * Replaces each entry of <code>files</code> with its absolute path, resolved
   * against <code>baseDir</code>.
   * @param baseDir
   * @param files
   */
  public static void makePathsAbsolute(File baseDir, String[] files)
  {
    File ftmp = null;

    for ( int cnt = 0; cnt < files.length; cnt++)
    {
      ftmp = new File(baseDir, files[cnt]);
      files[cnt] = ftmp.getAbsolutePath();
    }
  }


  /**
   * @return boolean indicator of whether a directory is empty or not (has no entries)
   *         if directory is null or does not exist, also acts as if the directory has
   *         no entries
   */
  public static boolean isDirectoryEmpty(File dir) {
    if (dir != null
        && dir.exists()
        && dir.isDirectory())
    {
      // list() can be null if the directory can't be read, which throws here.
      if (dir.list().length == 0) {
        return true;
      }
      else
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Creates a full path listing of the directory passed in.  List includes full
   * absolute path to all direct entries of the directory.
   *
   * @return list of all entries in this form, empty list if none
   */
  public static String [] getDirectoryListing(File dir)
  {
    String [] files = dir.list();
    // list() gives null when dir is not a directory or can't be read; an empty array is returned
    // then.
    if ( null == files )
    {
      files = new String[0];
      return files;
    }

    makePathsAbsolute(dir, files);

    return files;
  }

  /**
   * Fully retrieves a deep directory listing for the given directory
   * @param dir   Target listing directory
   * @return      String array of full path names (directories and files)
   */
  public static String [] getDeepDirectoryListing(File dir)
  {
    List<String> fileList = new ArrayList<>();

    recurseDirectory(dir, fileList);

    String [] fileArray = new String[fileList.size()];

    // toArray is skipped for an empty list; the empty array is returned either way.
    if (fileList.size() > 0)
    {
      fileArray = fileList.toArray(fileArray);
    }

    return fileArray;
  }

  private static void recurseDirectory(File dir, List<String> fileList)
  {
    File file = null;
    File [] files = dir.listFiles();

    if (files != null) {
      for (File file2 : files) {
        file = file2;
        fileList.add(file.getAbsolutePath());

        if (file.isDirectory()) {
          recurseDirectory(file, fileList);
        }
      }
    }
  }

  /**
   * Convenience wrapper for file reader that wraps the entire file in a string.
   * Uses the containing platform's default locale to read the file.
   *
   * @throws IOException
   *           error fully reading file
   * @param in
   *          to read whole string from
   *
   * @return A string containing the entire contents of the file
   */
  public static String convertFileToAscii(File in) throws IOException
  {
    // Uses the platform default charset, not a detected one.
    InputStreamReader io = new InputStreamReader(new FileInputStream(in));
    try {
      return readWholeString(io);
    } finally {
      io.close();
    }
  }

  private static String readWholeString(Reader io) throws IOException
  {
    final StringBuilder bfr = new StringBuilder(BUFFER_SIZE);

    char[] buf = new char[BUFFER_SIZE];
    int read;
    while ((read = io.read(buf)) != -1)
    {
      bfr.append(buf, 0, read);
    }

    return bfr.toString();
  }

  /** Recursively determine the fully expanded size of a file or directory
   * @param f
   * @return the fully expanded size of the file or directory
   */
  public static long size(File f){
     long total = 0;

     File ftmp = null;
     if ( f.isDirectory())
     {
         // list() is null for an unreadable directory, which throws NullPointerException here.
         String files [] = f.list();
         for (String file : files) {
          ftmp = new File(f, file);
          total += size(ftmp);
        }
     }
     else
     {
         total += f.length();
     }

     return total;
  }

  /**
   * @param src - full file name (or directory name) & path
   * @return file name including extension (all text after last '/' or '\\' in <code>src</code>)
   */
  public static String getFileName(String src)
  {
    // Null and empty input are returned as given.
    if ((src == null) || (src.length() == 0))
    {
      return src;
    }

    // Both separators are checked so Windows and Unix paths work on any platform.
    int i = Math.max(src.lastIndexOf("/"), src.lastIndexOf("\\"));

    if (i == -1)
    {
      return src;
    }
    else
    {
      return src.substring(i + 1, src.length());
    }
  }

  public static String getRelativePathName(File fileBaseDir, File fileTarget)
  {
    String strRelPath = null;

    // The trailing separator stops "/a/bc" from counting as under "/a/b".
    String strBaseDir = formatPath(fileBaseDir.getAbsolutePath()) +
                        File.separator;
    String strTarget = formatPath(fileTarget.getAbsolutePath());

    if (strTarget.startsWith(strBaseDir))
    {
      strRelPath = strTarget.substring(strBaseDir.length());
    }
    else
    {
      strRelPath = strTarget;
    }

    // Directories get a trailing separator to tell them apart from files in the relative form.
    if (fileTarget.isDirectory())
    {
      strRelPath += File.separator;
    }

    return strRelPath;
  }

  /**
   * Copies <code>targetFile</code> under a unique name into the directory
   * <code>subDirName</code> relative to the parent of <code>targetFile</code>,
   * creating that directory if needed.
   * @param targetFile The file to backup.
   * @param subDirName the subdirectory to store the backup in.
   * @throws IOException If the backup cannot be performed.
   */
  public static void makeBackup(File targetFile, String subDirName)
      throws IOException
  {
    // A missing target means there is nothing to back up and is not an error.
    if (!targetFile.exists())
    {
      return;
    }

    File parentDir = targetFile.getParentFile();
    File targetDir = new File(parentDir, subDirName);

    // Creation failure is reported only when the directory still does not exist.
    if (!targetDir.exists() && !targetDir.mkdirs())
    {
      throw new IOException("Unable to create directory: " + targetDir);
    }

    // createTempFile adds a random part, so repeat backups don't overwrite one another; it needs a
    // prefix of at least three characters, so a short prefix is padded with "_".
    String prefix = stripFileExtension(targetFile) + "_";
    while (prefix.length() < 3)
    {
      prefix += "_";
    }
    File backup = File.createTempFile(prefix,
                                      getFileExtension(targetFile),
                                      targetDir);

    FileUtilEx.copyFile(targetFile, backup, true);
  }

  public static String getFileExtension(File file)
  {
    return getFileExtension(getFileName(file.getAbsolutePath()));
  }

  /**
   * Gets the file extension of <code>fileName</code>
   * (<code>fileName</code> should only be either the file name, or a relative
   * path name, not both and it will only strip off the extension added from
   * the last dot in <code>fileName</code>
   * @param fileName The string containing the path (absolute or relative)
   * @return the file extension of <code>fileName</code> or <code>""</code>
   * if none.
   */
  public static String getFileExtension(String fileName)
  {
    // The last dot wins, so "a.tar.gz" gives ".gz"; a dot in a directory name counts too when a
    // path is passed.
    int i = fileName.lastIndexOf(".");

    if (i == -1)
    {
      return "";
    }
    else
    {
      return fileName.substring(i);
    }
  }

  public static String stripFileExtension(File file)
  {
    return stripFileExtension(getFileName(file.getAbsolutePath()));
  }

  public static String stripFileExtension(String fileName)
  {
    int i = fileName.lastIndexOf(".");

    if (i == -1)
    {
      return fileName;
    }
    else
    {
      return fileName.substring(0, i);
    }
  }

  public static String formatPath(String src)
  {
    return src.replace('\\', File.separatorChar).replace('/', File.separatorChar);
  }

  public static File resolveFile(File baseDir, String absOrRelPath, boolean mustExist) throws FileNotFoundException
  {
    File f = null;

    try
    {
      File test = new File(absOrRelPath);
      if (test.isAbsolute())
      {
        f = test.getCanonicalFile();
      }
      else
      {
        // Both sides are made canonical so a relative path with ".." resolves to its real
        // location.
        File tempFile = new File(baseDir.getAbsoluteFile().getCanonicalFile(), FileUtil.formatPath(absOrRelPath));
        f = tempFile.getAbsoluteFile().getCanonicalFile();

      }
    }
    catch (IOException e)
    {
      // Every IOException from canonicalisation is reported as not found.
      throw new FileNotFoundException ("Bad path format for file " + absOrRelPath);
    }

    if (mustExist)
    {
      assertExists(f);
    }

    return f;
  }

  public static File resolveFile(File baseDir, String absOrRelPath) throws FileNotFoundException
  {
    return resolveFile(baseDir, absOrRelPath, true);
  }

  public static void assertExists(File f) throws FileNotFoundException
  {
    if (!f.exists()) { throw new FileNotFoundException("Assertion failed.  file not found: " + f.getAbsolutePath()); }
  }

  public static boolean exists(File f)
  {
    if (f == null)
    {
      return false;
    }

    if (f.exists())
    {
      return true;
    }
    else
    {
      // A missing path has isDirectory false, so this branch only returns false in rare races;
      // otherwise encoded names are searched.
      if (f.isDirectory())
      {
        return false;
      }
      else
      {   // Maybe file name is encoded.
        if (null == findEncodedFileName(f.getParentFile(), getFileName(f.getAbsolutePath())))
        {
          return false;
        }
        else
        {
          return true;
        }
      }
    }
  }

  public static void appendStringToFile(String strInput, File fOutputFile)
      throws IOException 
      {
    // Appends using the platform default charset; the writer is not closed if write fails.
    BufferedWriter bufWriter = 
        new BufferedWriter(new FileWriter(fOutputFile.getPath(), true));
    bufWriter.write(strInput);
    bufWriter.close();
  }
  
  public static void writeStringToFile(String strInput, File fOutputFile)
      throws IOException
  {
    // UTF-8 is the default so non-ASCII content round-trips regardless of platform.
    writeStringToFile(strInput, fOutputFile, "UTF-8");
  }
  
  public static void writeStringToFile(String strInput, File fOutputFile, String charSet)
      throws IOException 
  {
    makeDirs(fOutputFile);
    BufferedWriter bufWriter = 
         new BufferedWriter(new OutputStreamWriter(
                             new FileOutputStream(fOutputFile), charSet));
    bufWriter.write(strInput);
    bufWriter.close();
  }
  
  public static String readStringFromFile(File fInputFile)
      throws IOException
  {
    // Overlong names are stored under their hashed form.
    fInputFile = getSafeFile(fInputFile);
    BufferedReader fileReader = getPreparedFileReader(fInputFile);
    try
    {
      return readWholeString(fileReader);
    }
    finally
    {
      fileReader.close();
    }
  }

  /**
   * Helper method to compare the contents of files.  This first compares the file sizes
   * and then the individual bytes of the files.
   *
   * @param sourceFile The first file.
   * @param targetFile The second file
   *
   * @return true if the files have the same contents, false otherwise.
   *
   * @throws IOException if there is a problem reading the files.
   */
  public static boolean isSameFileContent(File sourceFile, File targetFile) throws IOException
  {
    // First check to see if they are the same length.
    if (sourceFile == null || targetFile == null || sourceFile.length() != targetFile.length())
    {
      return false;
    }

    BufferedInputStream sourceBIS = null;
    BufferedInputStream targetBIS = null;

    int bytesReadSource = 0;
    int bytesReadTarget = 0;

    int ind = 0;
    int lastRead = 0;

    byte [] sourceBuf = new byte[1024];
    byte [] targetBuf = new byte[1024];

    try
    {
      sourceBIS = new BufferedInputStream(new FileInputStream(sourceFile));
      targetBIS = new BufferedInputStream(new FileInputStream(targetFile));

      while ( (bytesReadSource = sourceBIS.read(sourceBuf)) != -1)
      {
        // Reads the target until it holds as many bytes as the source chunk, since one read may
        // return fewer. The lengths were checked equal above, so a -1 here cannot occur for files
        // that don't change while being read.
        for(bytesReadTarget = 0; bytesReadTarget < bytesReadSource; bytesReadTarget += lastRead)
        {
          lastRead = targetBIS.read(targetBuf, bytesReadTarget, bytesReadSource - bytesReadTarget);
        }

        // We read the same amount into the two buffers so compare each byte.
        for(ind = 0; ind < bytesReadSource; ind++)
        {
          if (sourceBuf[ind] != targetBuf[ind])
          {
            return false;
          }
        }
      }

      return true;
    }
    finally
     {
      if (sourceBIS != null)
      {
        sourceBIS.close();
      }

      if (targetBIS != null)
      {
        targetBIS.close();
      }
    }
  }


  public static void writeFileToStream(File file, OutputStream out)
      throws FileNotFoundException, IOException
  {
    FileInputStream fileData = null;

    try
    {
      fileData = new FileInputStream(file);
      IOUtil.writeInputStreamToOutputStream(fileData, out);
    }
    catch ( NullPointerException npe)
    {
      // A NullPointerException from a null stream is turned into an IOException for callers.
      npe.printStackTrace();
      throw new IOException("Cannot read any bytes from file: " + file);
    }
    finally
    {
      if ( null != fileData)
      {
        fileData.close();
      }
    }
  }

  /**
   * Copies all the bytes available in the InputStream to the target file.  Caller is
   * responsible for closing input stream
   * @param in Input stream to read data from
   * @param file target file to save data into
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static void writeStreamToFile(InputStream in, File file)
      throws FileNotFoundException, IOException
  {
    FileOutputStream out = null;

    try
    {
      makeDirs(file);
      out = new FileOutputStream(file);
      IOUtil.writeInputStreamToOutputStream(in, out);
    }
    catch ( NullPointerException npe)
    {
      npe.printStackTrace();
      throw new IOException("Cannot read any bytes from file: " + file);
    }
    finally
    {
      if ( null != out)
      {
        out.close();
      }
    }
  }


  public static void writeFileToWriter(File file, Writer writer)
      throws FileNotFoundException, IOException
  {
    FileReader fr = null;

    try
    {
      fr = new FileReader(file);
      IOUtil.writeReaderToWriter(fr, writer);
    }
    catch ( NullPointerException npe)
    {
      npe.printStackTrace();
      throw new IOException("Cannot read any characters from file: " + file);
    }
    finally
    {
      if ( null != fr)
      {
        fr.close();
      }
    }
  }


  public static void writeReaderToFile(Reader reader, File file)
      throws FileNotFoundException, IOException
  {
    FileWriter writer = null;

    try
    {
      makeDirs(file);
      writer = new FileWriter(file);
      IOUtil.writeReaderToWriter(reader, writer);
    }
    catch ( NullPointerException npe)
    {
      npe.printStackTrace();
      throw new IOException("Cannot read any bytes from file: " + file);
    }
    finally
    {
      if ( null != writer)
      {
        writer.close();
      }
    }
  }

  public static void createNewFile(File file, boolean useExisting) throws IOException
  {
    if ( useExisting &&  file.exists())
    {
      return;
    }

    // An existing file is replaced unless useExisting is set; deletion failure is reported, not
    // ignored.
    if ( file.exists() && ! file.delete())
    {
      throw new IOException("Cannot delete existing file " + file);
    }

    makeDirs(file);

    if ( ! file.createNewFile())
    {
      throw new IOException("Cannot create new file " + file);
    }
  }

  /**
   * Return a list of elements in the path that correspond to the absolute path
   * of <code>file</code>.  For example, for the path
   * <BR><I><CODE>/usr/blackboard/content/c1231/foo/bar.txt<BR>
   * this method will return a list with the elements:<BR>
   * "usr", "blackboard", "content", "c1231", "foo", "bar.txt"</CODE>
   *
   * @param file File to get path elements for.
   *
   * @return A list of string elements that correspond to the path.
   */
  public static List<String> getAbsolutePathElements(File file)
  {
    List<String> pathElements = new ArrayList<String>();

    String absPath = file.getAbsolutePath();

    // File.separator is the directory delimiter for the system we run on.
    StringTokenizer pathTokenizer =
      new StringTokenizer(absPath, String.valueOf(File.separatorChar));

    while (pathTokenizer.hasMoreTokens())
    {
      pathElements.add(pathTokenizer.nextToken());
    }

    return pathElements;
  }

  /**
   * @return a file for the input stream after saving it in the temp
   *         directory
   *
   * @throws FileSystemException
   * @throws BbServiceException
   * @throws IOException
   */
  public static File saveToTempDir(InputStream inputStream, String fileName)
    throws FileSystemException, BbServiceException, IOException
  {
    FileSystemService fileSysService = FileSystemServiceFactory.getInstance();

    File tempDir = fileSysService.getTempDirectory();
    File packageFile = new File(tempDir, fileName);

    // Blocks a fileName holding "..", or an absolute path, from writing outside the temp
    // directory.
    if (!isFileInsideDirectory(tempDir, packageFile))
    {
      throw new IOException("File name resolves outside the temp directory: " + fileName);
    }

    // Copy data to a temp.file.
    writeStreamToFile(inputStream, packageFile);
    return packageFile;

  } // end of saveToTempDir


  /**
   * Moves <code>file</code> to its recycle location.
   * <br><br><b>Note:</b> If <code>file</code> does not exist, only its private
   *   location within the current course context (if any) is recycled and the
   *   method returns true.
   * @param file File to be recycled
   * @throws BbServiceException
   * @throws FileSystemException
   * @throws IOException
   *
   * @return
   *         <code>true</code> if the file was recycled or doesn't
   *         exist (and nothing else needs to be done with it)
   *
   */
  public static boolean recycle(File file)
  throws BbServiceException, FileSystemException, IOException
  {
    if ( file == null )
    {
      return true;
    }

    // A missing file may still have a private copy in the course content system, which is moved
    // instead.
    if ( ! file.exists() )
    {
      privateRecycle(file);
      return true;
    }

    FileSystemService fss = FileSystemServiceFactory.getInstance();

    File recycleDir = fss.getRecycleDirectory(file);

    if ( file.isDirectory() )
    {
      // The result of delete is not checked; a non-empty recycle directory stays and the rename
      // may then fail.
      if ( recycleDir.exists() )
      {
        recycleDir.delete();
      }
      File parentDir = recycleDir.getParentFile();
      if ( ! parentDir.exists() && ! parentDir.mkdirs() )
      {
        throw new IOException("Could not create parent directory: " +  parentDir.toString());
      }

      // renameTo fails across filesystems, so the recursive move is the fallback.
      if ( ! file.renameTo(recycleDir) )
      {
        moveDirectory(file, recycleDir);
      }
    }
    else
    {
      moveFile(file, new File(recycleDir, file.getName()));
    }

    return true;
  }

  /**
   * Private method for recycling, which uses the context to get private information
   * about the file that is to be moved.  This is only for the case when the file does
   * not exist.
   *
   * @param file
   * @throws BbServiceException
   * @throws FileSystemException
   * @throws IOException
   */
  private static void privateRecycle(File file)
  throws BbServiceException, FileSystemException, IOException
  {
    // Without a course context there is no private location, so nothing is recycled.
    if ( ! ContextManagerFactory.getInstance().getContext().hasCourseContext() )
    {
      return;
    }

    Course crs = ContextManagerFactory.getInstance().getContext().getCourse();
    FileSystemService fss = FileSystemServiceFactory.getInstance();
    File recycleDir = fss.getRecycleDirectory(file);
    String link = LocationUtil.getRelativeLink(crs.getCourseId(), file);

    try
    {
      ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager()
          .moveResources(crs, link, recycleDir);
    }
    catch (Exception exc)
    {
      throw new FileSystemException("Could not recycle private location", exc);
    }

  }


  /**
   * Deletes <code>file</code>, and if it is a directory deletes all files and
   * sub-directory recursively.
   *
   * @param file
   *          File to be deleted
   *
   * @return
   *         <code>true</code> if the file was successfully deleted
   *         <code>false</code> if the file deletion did not occur successfully. Note:
   *         no actions are taken, therefore some files may not be deleted.
   *
   */
  public static boolean delete(File file)
  {
    // if the file is null, return true
    if ( file == null )
    {
      return true;
    }

    // if the file is not a directory, simply call .delete()
    if ( !file.isDirectory() )
    {
      return file.delete();
    }

    // if it is a directory, recurse through and delete
    // files and directories within the structure.
    String[] files = file.list();

    // The results of the child deletes are ignored; a failed child makes the final delete of the
    // directory return false.
    for (String file2 : files) {
      File tempFile = new File(file, file2);
      FileUtil.delete(tempFile);
    }

    // after deleting all directories and files within,
    // delete the top level directory itself.
    return file.delete();

  } // end of delete


  /*******************************************************************************
   * Copies <code>sourceFile</code> to <code>destinationFile</code>
   *
   * @param sourceFile
   *          The source file name
   * @param destinationFile
   *          The destination file name
   *
   ******************************************************************************/
  public static void copyFile(File sourceFile, File destinationFile)
      throws IOException {

    // The destination name is shortened to its hashed form when too long, matching
    // readStringFromFile.
    FileUtilEx.copyFile(sourceFile, getSafeFile(destinationFile));
  }


  /**
   * Copies the files within the input directory to the passed in target directory.
   * Files within sub-directories are not copied and all files becomes children of the
   * output directory
   *
   * @param in
   *          The input directory
   * @param out
   *          The output directory
   */
  public static void copyDirectoryFiles(File in, File out) throws IOException
  {
    // if the file does not exist, then exit out.
    // we are not interested in causing an exception at this point.
    if ( !in.exists() ) return;

    // prepare the output directory
    if ( !out.exists() && !out.mkdirs() ) throw new IOException("Could not create output directory: " + out.toString());

    String [] fileList = in.list();
    // list() is null if in is not a directory or can't be read, which throws here.
    if ( fileList.length == 0 ) return;

    // Iterate through the fileList, and copy the files into the output directory.
    for ( String element : fileList)
    {
      File srcFile = new File(in, element);
      // Subdirectories are skipped; only plain files at the top level are copied, flattened into
      // out.
      if ( srcFile.exists() && !srcFile.isDirectory() )
      {
        copyFile(srcFile, new File(out, element));
      }
    }

  } // copyDirectoryFiles


  /*****************************************************************************
   *  Moves <code>sourceFile</code> to <code>destinationFile</code>
   *
   *  @param sourceFile The source file name
   *  @param destinationFile The destination file name
   *****************************************************************************/
  public static void moveFile(File sourceFile, File destinationFile)
  throws IOException
  {
    FileUtilEx.moveFile(sourceFile, destinationFile);
  }

  /*****************************************************************************
   * Moves all files and sub-directories under <code>sourceDir</code> to
   * <code>destinationDir</code>, and then deletes <code>sourceDir</code>
   *
   * @param sourceDir
   *          The current Directory
   * @param destinationDir
   *          The destination Directory
   *****************************************************************************/
  public static void moveDirectory(File sourceDir, File destinationDir) throws IOException
  {
    // A single rename is tried first; the per-entry move below runs only when it fails.
    if ( FileUtilEx.renameFile(sourceDir, destinationDir))
    {
      return;
    }

    String straAllFiles[] = sourceDir.list();

    if (straAllFiles == null)
    {
      return;
    }

    for (String straAllFile : straAllFiles) {
      File sourceFile = new File(sourceDir, straAllFile);
      File destinationFile = new File(destinationDir, straAllFile);

      if (sourceFile.isDirectory())
      {
        // The (sub) source is a directory, so move the (sub)directory
        // to the new location.
        moveDirectory(sourceFile, destinationFile);
      }
      else if (sourceFile.isFile())
      {
        // Move this file to the destination directory.
        moveFile(sourceFile, destinationFile);
      }
    }

    // Now that all files/directories are moved, delete the old directory.
    if (sourceDir.isDirectory() && sourceDir.exists())
    {
      // Deletes the source tree even if some entries, neither file nor directory, were not moved.
      FileUtil.delete(sourceDir);
    }
  }

  /*****************************************************************************
   * Recursively copies all files and sub-directories under <code>fSourceDir</code> to
   * <code>fDestinationDir</code>
   *
   * @param fSourceDir
   *          The current Directory
   * @param fDestinationDir
   *          The destination Directory
   *****************************************************************************/
  public static void copyDirectory(File fSourceDir, File fDestinationDir) throws IOException
  {
    String straAllFiles[];

    // Check whether the source exists. If not return.
    if (fSourceDir == null || !fSourceDir.exists())
    {
      return;
    }

    // Get all files/directories under the current directory into the string array
    // straAllFiles.
    straAllFiles = fSourceDir.list();

    if (straAllFiles == null)
    {
      return;
    }

    for (String straAllFile : straAllFiles) {
      File sourceFile = new File(fSourceDir, straAllFile);
      File destinationFile = new File(fDestinationDir, straAllFile);
      if (sourceFile.isDirectory())
      {
        // The (sub) source is a directory, so copy the (sub)directory
        // to the new location.
        copyDirectory(sourceFile, destinationFile);
      }
      else if (sourceFile.isFile())
      {
        // Copy this file to the destination directory.
        FileUtilEx.copyFile(sourceFile, destinationFile, true);
      }
    }
  }

  /**
   * Creates the directory hierarchy necessary to save <code>targetFile</code>
   * @param targetFile The fully qualified file object that will be stored.
   * @throws IOException If it was not possible to create necessary directories.
   */
  public static void makeDirs(File targetFile) throws IOException
  {
      File dir = targetFile.getParentFile();
      // this happens when the file being saved is a file name only; therefor in
      // the current directory
      if (dir == null)
      {
          return;
      }
      // ignore anything already there
      if ( !dir.exists() && !dir.mkdirs() )
      {
          throw new IOException("Problem creating directory for: " + dir.getAbsolutePath());
      }
  }

  /**
   * Creates the single directory <code>targetDir</code>
   * @param targetDir The directory to create.
   * @throws IOException If it was not possible to create the directory.
   */
  public static void makeDir(File targetDir) throws IOException
  {
      // only need one directory, ignore anything already there
      // also okay if directory is created concurrently... (ignore this also!)
      if ( !targetDir.mkdir() && ! targetDir.exists())
      {
          throw new IOException("Problem creating directory for: " + targetDir.getAbsolutePath());
      }
  }

  /**
   * Given the filename, this will escape all non-alphanumeric characters.
   * // TODO: Make this help out with different character sets that don't matter on the filesystem.
   * @param fileName the file name to escape.
   * @return the escaped string.
   */
  public static String escapeFileName(String fileName)
  {
    StringBuilder escapedFileName = new StringBuilder();
    for (int i = 0; i < fileName.length(); i++)
    {
      char thisChar = fileName.charAt(i);
      // Every other character, including '-', becomes '_', so different names can map to the same
      // escaped form.
      if (((thisChar >= '0') && (thisChar <= '9')) ||
          ((thisChar >= 'a') && (thisChar <= 'z')) ||
          ((thisChar >= 'A') && (thisChar <= 'Z')) ||
          (thisChar == '.'))
      {
        escapedFileName.append(thisChar);
      }
      else
      {  // Convert to an "_"
        escapedFileName.append("_");
      }
    }
    return escapedFileName.toString();
  }

  // Despite the name, returns true for any character outside letters, digits, '.', '_' and '-',
  // including ASCII spaces.
  private static boolean containsNonAscii(String fileName)
  {
    if (fileName == null)
    {
      return false;
    }

    for (int i = 0; i < fileName.length(); i++)
    {
      char thisChar = fileName.charAt(i);
      if (((thisChar >= '0') && (thisChar <= '9')) ||
          ((thisChar >= 'a') && (thisChar <= 'z')) ||
          ((thisChar >= 'A') && (thisChar <= 'Z')) ||
          (thisChar == '.') ||
          (thisChar == '_') ||
          (thisChar == '-'))
      {
        // OK to have these values.
      }
      else
      {  // Non Ascii
        return true;
      }
    }
    return false;
  }

  /**
   * Takes the prefix + hex encoded fileName with file extension (latin 1 for
   * LATIN1_HEX_PREFIX, UTF-8 for the UTF-8 prefix) and returns the decoded
   * name with the file extension.  If any errors occur, will return the hex
   * encoded fileName with file extension.<BR>
   * @param fileName File name to decode (with extension)
   * @return The plain text name if successful; the passed in name otherwise
   */
  public static String decodeFileName(String fileName)
  {
    if ((fileName == null) || (fileName.length() == 0))
    {
      return fileName;
    }

    // Only names starting with a known prefix are decoded; others come back unchanged.
    char marker = fileName.charAt(0);
    switch (marker)
    {
      case LATIN1_HEX_PREFIX:
        fileName = _decodeLegacyHexFileName(fileName);
        break;
      case UTF8_HEX_PREFIX:
        fileName = _decodeHexFileName(fileName);
        break;
      default:
        break;
    }
    return fileName;
  }

  private static String _decodeLegacyHexFileName(String fileName)
  {
    return _decodeHexFileName(fileName, "ISO-8859-1");
  }

  private static String _decodeHexFileName(String fileName)
  {
    return _decodeHexFileName(fileName, "UTF-8");
  }

  private static String _decodeHexFileName(String fileName, String charset)
  {
    String origFilename = fileName;
    try
    {
      String ext = getFileExtension(fileName);
      fileName = stripFileExtension(fileName);
      // Drop the prefix character.
      fileName = fileName.substring(1);
      Hex hexCodec = new Hex();
      // A name that is not valid hex throws, and the original name is returned.
      String decName = new String(hexCodec.decode(fileName.getBytes("US-ASCII")), charset);
      return decName + ext;
    }
    catch (Exception exc)
    {
      // Not decodable; fall back to the passed in name.
    }
    return origFilename;
  }


  /**
   * Recursively walks the tree to the path element requested; tries
   * to find the encoded file name and returns the actual file object for it,
   * or null if it doesn't exist.
   * @param file the path of the file to recursively check.
   * @return the File object for the file we're looking for; or null if it
   *         can't be found.
   */
  public static File findEncodedPath(File file)
  {
    if (file == null)
    {
      return null;
    }
    // Tries the leaf under its real parent first; only if that fails are encoded forms of the
    // parents searched, recursively.
    File checkFile = findEncodedFile(file.getParentFile(), file.getName());
    if (null != checkFile)
    {
      return checkFile;
    }
    File checkParent = findEncodedPath(file.getParentFile());
    if (null != checkParent)
    {
      return findEncodedFile(checkParent, file.getName());
    }
    return null;
  }

  private static File findEncodedFile(File directory, String fileName)
  {
    String ext = getFileExtension(fileName);
    fileName = stripFileExtension(fileName);
    File checkFile;

    // The order of the lookups decides which file wins when more than one encoded form exists; the
    // plain name comes first and the hashed name last.
    checkFile = checkForAsIs(directory, fileName, ext);
    if (checkFile != null) {return checkFile;}

    checkFile = checkForBase64(directory, fileName, ext);
    if (checkFile != null) {return checkFile;}

    checkFile = checkForUTF8FileEncoded(directory, fileName, ext);
    if (checkFile != null) {return checkFile;}

    checkFile = checkForLatin1FileEncoded(directory, fileName, ext);
    if (checkFile != null) {return checkFile;}

    checkFile = checkForFileEncodedNoPrefix(directory, fileName, ext);
    if (checkFile != null) {return checkFile;}

    checkFile = checkForEscaped(directory, fileName, ext);
    if (checkFile != null) {return checkFile;}

    checkFile = checkForAsIsMD5(directory, fileName, ext);
    return checkFile;
  }

  public static String findEncodedFileName(File directory, String fileName)
  {
    File checkFile = findEncodedFile(directory, fileName);
    if (null != checkFile)
    {
      return checkFile.getName();
    }
    else
    {
      return null;
    }
  }


  /**
   * Looks in the parent directory of <code>absoluteFile</code> for the file
   * under any of its encoded names and returns the actual file object for it,
   * or null if it doesn't exist.
   * @param absoluteFile the file to check.
   * @return the File object for the file we're looking for; or null if it
   *         can't be found.
   */
  public static File findEncodedFileName(File absoluteFile)
  {
    if (absoluteFile == null)
    {
      return absoluteFile;
    }

    File directory = absoluteFile.getParentFile();
    String fileName = getFileName(absoluteFile.getAbsolutePath());

    fileName = findEncodedFileName(directory, fileName);
    if (fileName == null)
    {
      return null;
    }
    else
    {
      return new File(directory, fileName);
    }
  }

  /**
   * Determine if the file name is too long for the file system; if so the
   * name is replaced by its hashed form.
   * @param tgtFile
   * @return Either the passed in file OR a new file with the hashed file name as the filename
   */
  public static File getSafeFile(File tgtFile)
  {
    String fileName = getFileName(tgtFile.getAbsolutePath());
    fileName = getSafeFile(fileName);
    tgtFile = new File(tgtFile.getParentFile(), fileName);

    return tgtFile;
  }

  public static String getSafeFile(String fileName)
  {
    // Names up to 150 characters are kept as they are; for example a 151-character name becomes a
    // hash plus its extension.
    if (fileName.length() <= MAX_FILENAME_LENGTH) {
      return fileName;
    }

    return encodeAsMd5Hash(fileName);
  }

  public static String encodeAsMd5Hash(String fileName) {
    String ext = getFileExtension(fileName);
    fileName = stripFileExtension(fileName);

    // 31 plus the dot leaves room for the hash: an extension longer than MAX_FILENAME_LENGTH - 32
    // (118 chars) is hashed together with the name, otherwise only the base name is hashed and the
    // extension is kept.
    if (ext.length() > (MAX_FILENAME_LENGTH - 1 - 31))
    {
      // a long file extension.  We digest it to a useable hash.
      fileName = SecurityUtil.getHashValue(fileName + ext);
    }
    else
    {
      // digest only the file name and append the extension.
      fileName = SecurityUtil.getHashValue(fileName) + ext;
    }
    return fileName;
  }

  public static String getSafeFilePath(String filePath)
  {
    String fileName = getFileName(filePath);
    // lastIndexOf finds the trailing file name, so a directory named like the file does not move
    // the split.
    int pos = filePath.lastIndexOf(fileName);
    return filePath.substring(0, pos) + getSafeFile(fileName);
  }

  public static String encodeFilePath(String filePath)
  {
    String fileName = getFileName(filePath);
    int pos = filePath.lastIndexOf(fileName);
    return filePath.substring(0, pos) + encodeFileName(fileName);
  }

  public static File encodeFilePath(File file)
  {
    return new File(encodeFilePath(file.getAbsolutePath()));
  }

  public static String encodeFileName(String fileName)
  {
    String ext = getFileExtension(fileName);
    fileName = stripFileExtension(fileName);
    return _encodeFileName(fileName, ext);
  }

  private static File checkForBase64(File directory, String fileName, String ext)
  {
    String encodedName = "";
    try
    {
      // Base64 of the UTF-8 bytes, after a '_', is one of the stored name forms searched for.
      encodedName = Base64Codec.encode(fileName.getBytes("UTF-8"));
    }
    catch (UnsupportedEncodingException exc)
    {
      // Should never occur, but use default encoding.
      encodedName = Base64Codec.encode(fileName.getBytes());
    }
    File checkFile = new File(directory, "_" + encodedName + ext);
    if (checkFile.exists())
    {
      return checkFile;
    }
    return null;
  }

  private static File checkForEscaped(File directory, String fileName, String ext)
  {
    String encodedName = escapeFileName(fileName);
    File checkFile = new File(directory, encodedName + ext);
    if (checkFile.exists())
    {
      return checkFile;
    }
    return null;
  }

  private static File checkForLatin1FileEncoded(File directory, String fileName, String ext)
  {
    String encodedName = _encodeLegacyFileName(fileName, LATIN1_HEX_PREFIX, false);
    File checkFile = new File(directory, encodedName + ext);
    if (checkFile.exists())
    {
      return checkFile;
    }
    return null;
  }

  private static File checkForUTF8FileEncoded(File directory, String fileName, String ext)
  {
    // The name could be encoded with the extension, check this first.
    String encodedName = _encodeFileName(fileName, ext);
    // The encoded name may itself be too long, so the hashed form is what gets checked.
    File checkFile = getSafeFile(new File(directory, encodedName));
    if (checkFile.exists())
    {
      return checkFile;
    }
    return null;
  }

  private static File checkForFileEncodedNoPrefix(File directory, String fileName, String ext)
  {
    // A blank prefix gives hex with no marker character.
    String encodedName = _encodeLegacyFileName(fileName, ' ', false);
    File checkFile = new File(directory, encodedName + ext);
    if (checkFile.exists())
    {
      return checkFile;
    }
    return null;
  }

  private static File checkForAsIs(File directory, String fileName, String ext)
  {
    File checkFile = getSafeFile(new File(directory, fileName + ext));
    if (checkFile.exists())
    {
      return checkFile;
    }
    return null;
  }

  private static File checkForAsIsMD5(File directory, String fileName, String ext)
  {

    // Must mirror the length rule in encodeAsMd5Hash, or names written in hashed form will not be
    // found here.
    if (ext.length() > (MAX_FILENAME_LENGTH - 1 - 31))
    {
      // a long file extension.  We digest it to a useable hash.
      fileName = SecurityUtil.getHashValue(fileName + ext);
    }
    else
    {
      // digest only the file name and append the extension.
      fileName = SecurityUtil.getHashValue(fileName) + ext;
    }
    File checkFile = new File(directory, fileName);
    if (checkFile.exists())
    {
      return checkFile;
    }
    return null;
  }

public static String _encodeLegacyFileName(String fileName, char prefix)
  {
    return _encodeLegacyFileName(fileName, prefix, true);
  }

  /**
   * Given a file name, hex encodes it (latin 1) behind <code>prefix</code> if it
   * contains characters outside the safe set.
   * @param fileName the file name to encode
   * @param prefix the prefix put in front of an encoded name
   * @param checkExtension whether to keep the extension out of the encoding
   * @return either the encoded file name or the passed in file name
   */
  private static String _encodeLegacyFileName(String fileName, char prefix, boolean checkExtension)
  {
    if ((fileName == null) || (fileName.length() == 0))
    {
      return fileName;
    }

    String ext = "";
    if (checkExtension)
    {
      int idx = fileName.lastIndexOf(".");
      if (idx >= 0)
      {
        ext = fileName.substring(idx);
        fileName = fileName.substring(0, idx);
      }
    }
    try
    {
      if (containsNonAscii(fileName))
      {
        Hex hexCodec = new Hex();
        String encName = new String(hexCodec.encode(fileName.getBytes("ISO-8859-1")),
                                    "US-ASCII");
        // Trimming the prefix turns the ' ' prefix into an empty one, which is how
        // checkForFileEncodedNoPrefix gets bare hex.
        return ((String.valueOf(prefix)).trim()) + encName + ext;
      }
    }
    catch (Exception exc)
    {
      LogServiceFactory.getInstance().logDebug("_encodeLegacyFileName", exc);
    }
    return fileName + ext;
  }

  private static String _encodeFileName(String fileName, String ext)
  {
    if ((fileName == null) || (fileName.length() == 0))
    {
      return fileName + ext;
    }
    try
    {
      // '#' is changed to '_' in both parts before encoding, so two names that differ only in '#'
      // versus '_' map to the same file.
      fileName = StringUtil.replace(fileName, "#", "_");
      ext = StringUtil.replace(ext, "#", "_");
      Hex hexCodec = new Hex();
      // A non-safe extension is hex-encoded together with the name, leaving no readable extension;
      // otherwise only the base name is encoded and the extension is appended as is.
      if (containsNonAscii(ext))
      {
        fileName = fileName + ext;
        String encName = new String(hexCodec.encode(fileName.getBytes("UTF-8")),
                                    "US-ASCII");
        return UTF8_HEX_PREFIX + encName;
      }
      if (containsNonAscii(fileName))
      {
        String encName = new String(hexCodec.encode(fileName.getBytes("UTF-8")),
                                    "US-ASCII");
        return UTF8_HEX_PREFIX + encName + ext;
      }
    }
    catch (Exception exc)
    {
      LogServiceFactory.getInstance().logDebug("_encodeFileName", exc);
    }
    return fileName + ext;
  }

  /**
   * Safely get the reader stream after having removed the file marker if any.
   * @param dataFile location of the file to pass
   * @return reader for the contents of the file.
   * @throws IOException
   * @throws FileNotFoundException
   */
  public static InputStreamReader removeFileMarker(File dataFile, String charSet, boolean bFailIfNotFound) throws IOException, FileNotFoundException
  {
    BufferedInputStream bufStream = new BufferedInputStream(new FileInputStream(dataFile));
    return removeFileMarker(bufStream, charSet, bFailIfNotFound);
  }

  public static InputStreamReader removeFileMarker(BufferedInputStream fileInputStream, String charSet, boolean bFailIfNotFound) throws IOException
  {
    BbFileEncoding fileEncoding = BbFileEncoding.fromEncoding(charSet);

    if (null == fileEncoding)
    {
      if (bFailIfNotFound)
      {
        throw new BOMNotFoundException();
      }
      else
      {
        return new InputStreamReader(fileInputStream, charSet);
      }
    }

    int[] markers = fileEncoding.getBOMHeader();

    // Read in the marker bytes.
    int len = markers.length;
    byte[] bomHeader = new byte[len];
    int c;
    boolean bomFound = true;

    // The mark must cover all BOM bytes so reset can return to the start when no BOM matches.
    fileInputStream.mark(len);

    // A short read leaves the tail of bomHeader as zero; bytesRead is checked below so a short
    // file is not treated as having a BOM.
    int bytesRead = fileInputStream.read(bomHeader);

    for (c = 0; c < markers.length; c++)
    {
      if (bomHeader[c] != (byte) markers[c])
      {
        // If the markers do not match then we found no BOM header.
        bomFound = false;
        break;
      }
    }

    // Did we fail to find the BOM?
    // If we should fail when we don't find the BOM and we didn't find the BOM then
    // we should reset the stream and throw the exception.
    if (!bomFound && bFailIfNotFound)
    {
      fileInputStream.reset();
      throw new BOMNotFoundException();
    }

    // On a match the stream is left just past the BOM, so the reader never sees the marker bytes.
    if (bomFound && (bytesRead == len))
    {
      // The decoder created here is not used; the reader makes its own from the charset.
      Charset fileCharSet = Charset.forName(charSet);
      fileCharSet.newDecoder();
      return new InputStreamReader(fileInputStream, fileCharSet);
    }
    else
    {
      // The file didn't start with the file marker or the file
      // was empty.  Go back to the beginning of the file and
      // return a reader object.
      fileInputStream.reset();
      return new InputStreamReader(fileInputStream, charSet);
    }
  }

  /**
   * Safely get the buffered reader after having removed the file marker if any and
   * after detecting the file encoding.  The caller should close this BufferedReader when done.
   * Equivalent to calling <code>new BufferedReader(FileUtil.removeFileMarker())</code>
   *
   * @param dataFile location of the file to pass
   * @return reader for the contents of the file.
   * @throws IOException
   * @throws FileNotFoundException
   */
  public static BufferedReader getPreparedFileReader(File dataFile) throws IOException, FileNotFoundException
  {
    InputStreamReader reader = null;
    // The file is opened twice: once for detection and closed, then again for reading.
    String encoding = _detectFileEncoding(dataFile);
    BbFileEncoding fileEncoding = BbFileEncoding.fromEncoding(encoding);

    if (fileEncoding != null)
    {
      reader = removeFileMarker(dataFile, encoding, false);
    }
    else
    {
      reader = new InputStreamReader(new FileInputStream(dataFile), encoding);
    }
    return new BufferedReader(reader);
  }


  /**
   * Safely get the InputStreamReader while detecting the encoding..
   * Equivalent to calling <code>new InputStreamReader(is, encoding)</code>
   *
   * @param is InputStream of the contents passed
   * @return For reading the contents of the file.
   * @throws IOException
   */
  public static Reader getPreparedStreamReader(InputStream is) throws IOException
  {
    InputStreamReader isStreamReader = null;

    BufferedInputStream bis = new BufferedInputStream(is);
    String encoding = _detectStreamEncoding(bis);
    Charset fileCharSet = Charset.forName(encoding);
    fileCharSet.newDecoder();
    isStreamReader = new InputStreamReader(bis, encoding);

    return new BufferedReader(isStreamReader);
  }


  /**
   * Detects the encoding of the file from its BOM header or XML prolog;
   * ISO-8859-1 if neither is found or the file doesn't exist.
   *
   * @param dataFile location of the file to pass
   * @return the name of the detected encoding
   */
  public static String detectFileEncoding(File dataFile) throws IOException, FileNotFoundException
  {
    return _detectFileEncoding(dataFile);
  }

  private static String _detectStreamEncoding(BufferedInputStream is) throws IOException
  {
    if (null == is)
    {
      return BbFileEncoding.Iso8859_1.getName();
    }

    BbFileEncoding[] bbFileEncodings = BbFileEncoding.values();

    //check the BOM for each of the encodings, in the order listed
    for(BbFileEncoding fe : bbFileEncodings)
    {
      try
      {
        int [] bomHeader = fe.getBOMHeader();
        if ( bomHeader.length > 0 )
        {
          // With bFailIfNotFound true, a failed match resets the stream and throws, so the next
          // encoding sees the same start; a match leaves the stream past the BOM.
          FileUtil.removeFileMarker(is, fe.getName(), true);
          return fe.getName();
        }
      }
      catch (BOMNotFoundException ablExc)
      {
      }
    }//end for(...)

    //check if XML file
    String strEncoding = _detectXmlEncoding(is);
    if (StringUtil.notEmpty(strEncoding))
    {
      return strEncoding;
    }

    // no recognized BOM or xml --so return the default (ISO 8859-1 is preferred in the none-NL world).
    return BbFileEncoding.Iso8859_1.getName();
  }


  /**
   * Detects the encoding declared in an XML prolog, if the stream starts with one.
   * The stream is reset afterwards.
   *
   * @param is stream to inspect
   * @return the declared encoding, UTF-8 for a prolog without one or an empty
   *         stream, null if the stream is not XML
   */
  private static String _detectXmlEncoding(BufferedInputStream is) throws IOException
  {
    String encoding = null;
    byte[] buffer = new byte[XML_LOOKAHEAD_BUFFER_LEN];
    // The mark spans the whole lookahead, so reset returns to the first byte not consumed by BOM
    // detection.
    is.mark(XML_LOOKAHEAD_BUFFER_LEN);

    // An empty stream is reported as UTF-8, not as non-XML.
    if (-1 == is.read(buffer))
    {
      return BbFileEncoding.Utf8.getName();
    }

    //bridge from bytes to chars using UTF-8 (all ascii chars should work)
    String prolog = new String(buffer, BbFileEncoding.Utf8.getName());
    if (prolog.startsWith("<?xml"))
    {
      Matcher matcher = XML_ENCODING_PATTERN.matcher(prolog);
      // lookingAt anchors at the start of the buffer; a prolog longer than 100 bytes with its
      // encoding past that point falls back to UTF-8.
      if (matcher.lookingAt())
      {
        encoding = matcher.group(1);
      }
      else
      {
        encoding = BbFileEncoding.Utf8.getName();
      }
    }

    is.reset();
    return encoding;
  }

  /**
   * Detects the encoding of the file from its BOM header or XML prolog.
   *
   * @param dataFile location of the file to pass
   */
  private static String _detectFileEncoding(File dataFile) throws IOException, FileNotFoundException
  {
    if (null == dataFile || !dataFile.exists())
    {
      return BbFileEncoding.Iso8859_1.getName();
    }

    BufferedInputStream is = null;
    try
    {
      is = new BufferedInputStream(new FileInputStream(dataFile));
      return _detectStreamEncoding(is);
    }
    finally
    {
      if (is != null)
      {
        try
        {
          is.close();
        }

        catch (IOException ioe)
        {
        }
      }
    }
  }

  /**
   * Pre-populates a file output stream with the encoding.
   *
   * @param oStream stream to write the encoding to.
   * @param encoding encoding used to create the file.
   */
  public static void addFileMarker(OutputStream oStream, BbFileEncoding encoding) throws IOException, FileNotFoundException
  {
    // BOM bytes are written in order before any content; an encoding with no BOM writes nothing.
    for (int c = 0; c < encoding.getBOMHeader().length; c++)
    {
      oStream.write(encoding.getBOMHeader()[c]);
    }
  }

  public static HashSet<String> readEntriesFromFile(String relativeFilename, boolean caseSensitive) throws IOException
  {
    HashSet<String> tempSet = new HashSet<String>();
    File bbDir = ConfigurationServiceFactory.getInstance().getBlackboardDir();
    File configFile = new File(bbDir, relativeFilename);

    if (!configFile.exists())
    {
      throw new FileNotFoundException("Cannot find " + configFile);
    }

    BufferedReader buffReader = null;
    try
    {
      buffReader = new BufferedReader(new FileReader(configFile));
      String sTmp = "";
      // Blank lines and lines starting with '#' are skipped; lines are trimmed, and lowercased
      // when not case-sensitive.
      while (sTmp != null)
      {
        sTmp = buffReader.readLine();
        if (sTmp != null)
        {
          sTmp = sTmp.trim();
          if (!caseSensitive)
          {
            sTmp = sTmp.toLowerCase();
          }
          if (!sTmp.equals("") && !sTmp.startsWith("#"))
          {
            tempSet.add(sTmp);
          }
        }
      }
    }
    finally
    {
      if (buffReader != null)
      {
        try
        {
          buffReader.close();
        }

        catch (IOException ioe)
        {
        }
      }
    }
    return tempSet;
  }

  // Thrown when the expected BOM header is not found.
  protected static class BOMNotFoundException extends RuntimeException
  {
    /**
     * Unchecked so it can pass through the reader helpers; _detectStreamEncoding catches it to try
     * the next encoding.
     */
    public BOMNotFoundException()
    {
      return;
    }
  }

  /**
   * Filters a file for malicious XSS code.
   *
   * The file is replaced with its filtered counterpart if malicious code
   * was found.
   *
   * @param file File to filter
   * @return true if the file was filtered.
   */
  public static boolean xssFilterFile(File file) throws IOException
  {
    String enc = _detectFileEncoding(file);
    BufferedReader reader = new BufferedReader(
        new InputStreamReader(new FileInputStream(file), enc));

    // The capacity is a hint from the byte length; a file over Integer.MAX_VALUE bytes overflows
    // the cast.
    StringBuilder buf =
        new StringBuilder((int)file.length());
    // ready() can be false before end of stream, and every line, including the last one, gets a
    // system separator, so the rewritten file may differ from the original in line endings.
    while (reader.ready())
    {
      buf.append(reader.readLine()+getSystemLineSeparator());
    }

    reader.close();
    reader = null;

    String content = buf.toString();
    String result = XSSUtil.filter(content, false);
    if (content.equals(result))
    {
      return false;
    }

    BufferedWriter writer = new BufferedWriter(
        new OutputStreamWriter(new FileOutputStream(file), enc));

    writer.write(result);
    writer.close();
    writer = null;

    return true;
  }

  public static String getSystemLineSeparator()
  {
    return System.getProperty("line.separator");
  }

  /**
   * Given a <code>File</code>, this method calls method
   * <code>toURI()</code> to get <code>URI</code> object which is then used to
   * create the <code>URL</code> when the URI is a network path; otherwise
   * <code>java.io.File.toURL</code> is used.
   *
   * @param file Object of type <code>File</code>.
   *
   * @return Object of type <code>URL</code>.
   *
   * @throws MalformedURLException if the file cannot be converted to URL
   */
  public static URL toURL(File file) throws MalformedURLException
  {
          URI uri = file.toURI();

          //check for the case where the URI is a network path (starts with ////)
          if(uri.toString().startsWith("////"))
          {
                  //let this throw an exception if wrong
                  return uri.toURL();
          }
          else
          {
                  //use the java default since all seems right....
                  return file.toURL();
          }
  }

  /** Determine if the given {@link File} <code>file</code> is located under the given {@link File} <code>directory</code>.
   * 
   * 
   * @param directory the directory into which to check the containment of <code>file</code>
   * @param file the file to be checked for containment in <code>directory</code>
   * 
   * @return <CODE>true</CODE> if the <code>directory</code> contains <code>file</code>
   * 
   * @throws IOException if there is a problem getting the Canonical File for either
   * the <code>directory</code> or <code>file</code>
   */
  public static boolean isFileInsideDirectory(File directory, File file) throws IOException
  {
   if(null == directory || null == file)
   {
    return false;
   }

   // Canonical forms resolve ".." and links, so a name like "../x" cannot pass as inside the
   // directory.
   directory = directory.getCanonicalFile();
   file = file.getCanonicalFile();

   return isFileInsideDirectoryHelper(directory, file);
  }


  /**
   * Helper method for isFileInsideDirectory(), not meant to be called
   * directly.
   * 
   * @param directory Object of type <code>File</code>
   * @param file Object of type <code>File</code>
   * 
   * @return <CODE>true</CODE> if the <code>directory</code> contains <code>file</code>
   * 
   * @throws IOException if there is a problem getting the Canonical File for either
   * the <code>directory</code> or <code>file</code>
   */
  private static boolean isFileInsideDirectoryHelper(File directory, File file) throws IOException
  {
   if(null == directory || null == file)
   {
    return false;
   }

   File parentFile = file.getParentFile();
   if(null == parentFile)
   {
    return false;
   }
   else if (directory.equals(parentFile))
   {
    return true;
   }

   // Walks up one parent at a time until the directory matches or the root is reached; the root
   // has no parent and gives false.
   return isFileInsideDirectory(directory, parentFile);
  }
  
  /**
   * Replaces all characters from the given <code>filename</code> that are not valid for 
   * Xythos.
   * @param filename <code>filename</code> from which the illegal file name characters need
   *  to be removed.
   * @return the <code>filename</code> passed with all of the illegal characters 
   *  removed.
   */
  public static String removeIllegalCSFilenameChars(String filename)
  {
    return removeIllegalCSFilenameChars(filename, DEFAULT_REPLACEMENT_CHAR);
  }
  
  /**
   * Replaces all characters from the given <code>filename</code> that are not valid for 
   * Xythos with the given <code>replacementChar</code>.
   * @param filename <code>filename</code> from which the illegal file name characters need
   *  to be removed.
   * @param replacementChar The character that should replace the illegal characters in 
   *  <code>filename</code>.
   * @return the <code>filename</code> passed with all of the illegal characters replaced 
   *  with <code>replacementChar</code>.  If <code>replacementChar</code> is empty or NULL,
   *  then <code>DEFAULT_REPLACEMENT_CHAR</code> will be used.
   */
  public static String removeIllegalCSFilenameChars(String filename, String replacementChar)
  {
    String result = filename;

    // Null or empty names are returned unchanged.
    if (StringUtil.notEmpty(result))
    {
      // Update replacementChar if necessary.
      if (StringUtil.isEmpty(replacementChar))
      {
        replacementChar = DEFAULT_REPLACEMENT_CHAR;
      }
      
      // replacementChar is used as a regex replacement, so '$' or '\' in it has special meaning.
      result = result.replaceAll(BAD_XYTHOS_CHARS_REGEX, replacementChar);
    }
    
    return result;
  }
}
