package blackboard.util;

import java.io.File;
import java.io.IOException;

/**
 * Provides utility functions to handle various operating system platform 
 * dependencies.
 * <br/>
 * <br/>For example:
 * <pre>
 *    ...
 *    String executable = "myprogram" + PlatformUtil.EXEC_EXT();
 *    ...
 *    <br/>
 *    // get a file's full path from a mounted volume 
 *    String file = PlatformUtil.convertFullPathToForwardSlashes(myFile);
 *    ...
 * </pre>
 */
public class PlatformUtil
{  

  public static final char   BACKSLASH_CHAR = '\\';
  public static final String BACKSLASH      = String.valueOf(PlatformUtil.BACKSLASH_CHAR);
  
  /*
   * Constant binding the platform-specific new-line String.
   */
  private static final String NEWLINE = 
    System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$ 

  /**
   * Returns the platform-specific newline.
   * 
   * @return "\r\n" for windows or "\n" for linux and others
   */
  public static String EOL()
  {
    return PlatformUtil.NEWLINE;
  } 
  
  
  /**
   * Returns a pathname with all the backslashes escaped.
   * 
   * @param pathname the path name to escape backslashes on
   * @return the path name with escaped backslashes (single backslahses changed to double backslahses 
   *     (i.e., C:\temp -> C:\\temp)
   */
  public static String escapeBackslashes(String pathname)
  {
    // Must be tested before the slashes change, because the leading pair is collapsed below and
    // restored only through this flag.
    boolean isUNC = PlatformUtil.isUNC(pathname);
    
    // A path that already has a forward slash is returned unchanged.
    if(!pathname.contains("/")) {
      pathname = pathname.replace('\\', '/');
      // For example, "\\server\share" becomes "//server/share", then "/server/share", and the UNC
      // step adds the slash back.
      pathname = pathname.replaceAll("//", "/");
      
      if(isUNC) {
        pathname = "/" + pathname;
      }
      
      // Every slash is doubled, then each becomes one backslash, since the two-character
      // replacement is an escaped backslash. So "C:\temp" ends as "C:\\temp" and "\\server\share"
      // as "\\\\server\\share".
      pathname = pathname.replaceAll("/", "//");
      
      // Now that the slashes are fixed, escape the backslashes.
      pathname = pathname.replaceAll("/", PlatformUtil.BACKSLASH + PlatformUtil.BACKSLASH);
    }
      
    return pathname;
  }
  
  /**
   * Determine if the pathname is a Universal Naming Convention (UNC) path.
   * 
   * @param pathname a pathname
   * @return true of the pathname starts with \\ or //
   */
  public static boolean isUNC(String pathname)
  {
    return pathname.startsWith(PlatformUtil.BACKSLASH + PlatformUtil.BACKSLASH) || pathname.startsWith("//");
  }
  
  
  /**
   * Converts all backslashes to forward slashes in the specified File.
   * 
   * @param file a File
   * @return the file's path name with all backslashes swapped with forward slashes
   */
  public static String convertToForwardSlashes(File file)
  {
    return PlatformUtil.convertToForwardSlashes(file.toString());
  }

  /**
   * Returns the full path of the file from the file system and converts all 
   * backslashes to forward slashes.
   * 
   * @param file a File
   * @return the file's path name with all backslashes swapped with forward slashes
   */
  public static String convertFullPathToForwardSlashes(File file)
  {
    return PlatformUtil.convertToForwardSlashes(PlatformUtil.getFullPath(file));
  }

  /**
   * Converts any backslashes to forward slashes in the specified path name.
   * 
   * @param pathname a path name
   * @return the path name with backslahses swapped to forward slashes
   */
  public static String convertToForwardSlashes(String pathname)
  {
    boolean isUNC = PlatformUtil.isUNC(pathname);
    
    pathname = pathname.replace('\\', '/');
    // Literal replace, taking pairs left to right: "a///b" becomes "a//b", not "a/b".
    pathname = pathname.replace("//", "/");
    
    if(isUNC) {
      // Restores the UNC prefix lost to the collapse, e.g. "\\server\share" ends as
      // "//server/share".
      pathname = "/" + pathname;
    }
    
    return pathname;
  }
  
  /**
   * Returns the pathname that is appropriate for accessing a file on the 
   * local platform.
   * <br/>
   * <br/>This is accomplished by calling convertToForwardSlashes() and
   * then replacing all the slashes with File.separatorChar.  This way, 
   * you can just use either slash on either platform and not have to 
   * worry about how you're hard coding your paths.  
   * 
   * @param pathname the path name to be used (i.e., '/tmp/myfile' or '\tmp\myfile')
   * @return   the normalized path that works on the current platform <br>
   *           (i.e., /tmp/myfile on UNIX or \tmp\myfile on Windows)
   */
  public static String normalizePathname(String pathname)
  {  
    // For example, "\tmp\myfile" becomes "/tmp/myfile" on UNIX and "\tmp\myfile" on Windows.
    return PlatformUtil.convertToForwardSlashes(pathname).replace('/', File.separatorChar);
  }
  
  /**
   * Returns the full path of the specified file.  This will return the 
   * canonical path if possible and will default to the file's path as given
   * if an IOException occurs.
   * 
   * @param file a file
   * @return a path name
   */
  public static String getFullPath(File file)
  {
    try
    {
      // The canonical path resolves "." and ".." and may query the file system.
      return file.getCanonicalPath();
    }
    catch (IOException e)
    {
      // Fall back to the path as given.
      return file.toString();
    }
  }
  
  /**
   * Replaces any forward slashes in the File's pathname with back slashes.
   * 
   * @param file a File
   * @return the file's pathname with all forward slashes replaced with backslashes
   */
  public static String convertToBackslashes(File file)
  {
    return PlatformUtil.convertToBackslashes(file.toString());
  }
  
  /**
   * Replaces any forward slashes in the specified pathname with back slashes
   * or if UNC and a double back slash to start.
   * 
   * @param pathname a pathname
   * @return the pathname with all forward slashes replaced with backslashes 
   */
  public static String convertToBackslashes(String pathname)
  {
    // UNC paths keep their double start: "//server/share" becomes "\\server\share".
    return PlatformUtil.convertToForwardSlashes(pathname).replace('/', '\\');
  }
  
  /**
   * Returns the file extension used for executables on the platform.
   * 
   * @return ".exe" on Windows and "" for any other platform (i.e., UNIX).
   */
  public static String EXEC_EXT()
  {
    if(PlatformUtil.osIsWindows())
    {
      return ".exe";
    }
    else
    {
      return "";
    }
  } 
  
  /**
   * Returns the lower case name of the operating system on where the VM is running,
   * with "mac os x" renamed to "darwin" and "sunos" renamed to "solaris".
   * 
   * @return a name for the operating system
   */
  public static String OS()
  {
    // The property is read on every call, so each osIs method looks it up again.
    String os = System.getProperty("os.name").toLowerCase();
    
    // Rename Max OS X to Unix-like darwin.
    if(os.equals("mac os x"))
    {
      os = "darwin";
    }
    
    // Rename SunOS to Solaris.
    if(os.equals("sunos"))
    {
      os = "solaris";
    }
    
    return os;
  }
  
  public static boolean osIsDarwin()
  {
    return PlatformUtil.OS().contains("darwin");
  }
  
  public static boolean osIsLinux()
  {
    return PlatformUtil.OS().contains("linux");
  }
  
  public static boolean osIsSolaris()
  {
    return PlatformUtil.OS().contains("solaris");
  }
  
  public static boolean osIsWindows()
  {
    // A substring test, so "windows 10" and "windows server 2019" both count.
    return PlatformUtil.OS().contains("windows");
  }

}
