/*
 * Wraps a java.io.File as a FileEntry: a stream is opened on that file, and children are resolved
 * as files under it on the local file system.
 */
package blackboard.db.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhysicalFileEntry
    implements FileEntry    
{
  
  public PhysicalFileEntry(File file)
  {
    _file = file;
  }

  public InputStream getInputStream()
      throws IOException
  {
    // Each call opens a new stream, which the caller must close.
    return new FileInputStream(_file);
  }

  public FileEntry getFileEntry(String path)
  {
    // Strips every leading slash, so "//a/b" is resolved as "a/b" under _file.
    while(path.startsWith("/"))
    {
      path = path.substring(1);
    }
    
    File newFile = new File(_file, path);
    // A path that does not exist on disk gives null rather than an entry.
    if(newFile.exists())
    {
      return new PhysicalFileEntry(newFile);
    }
    else
    {
      return null;
    }
  }

  File _file;
}
