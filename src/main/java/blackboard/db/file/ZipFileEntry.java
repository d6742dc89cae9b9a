/*
 * Represents an entry inside a ZipFile, addressed only by its path string. Children are resolved
 * by joining strings and asking the zip whether an entry with that exact name exists.
 */
package blackboard.db.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileEntry
    implements FileEntry
{

  public ZipFileEntry(ZipFile zipFile,
                      String path)
  {
    _zipFile = zipFile;
    _path = path;
  }

  public InputStream getInputStream()
      throws IOException
  {
    // The entry is looked up by name on each call rather than held, so each call yields a new
    // stream that the caller must close.
    ZipEntry ze = _zipFile.getEntry(_path);
    return _zipFile.getInputStream(ze);
  }

  public FileEntry getFileEntry(String path)
  {
    // Leading slashes are removed so the join below puts exactly one slash between parent and
    // child.
    while (path.startsWith("/"))
    {
      path = path.substring(1);
    }

    // Example: _path "docs" and path "/a.txt" give "docs/a.txt", and a child entry is returned
    // only if the zip lists that exact name; otherwise the result is null.
    String newPath = _path + "/" + path;    
    if (null != _zipFile.getEntry(newPath))
    {
      return new ZipFileEntry(_zipFile, newPath);
    }
    else
    {
      return null;
    }
  }

  ZipFile _zipFile;
  String _path;

}
