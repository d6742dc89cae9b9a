/*
 * Common contract for a readable file node that can resolve child entries by a relative path.
 */
package blackboard.db.file;

import java.io.IOException;
import java.io.InputStream;

public interface FileEntry
{
  public InputStream getInputStream() throws IOException;

  public FileEntry getFileEntry(String path);

}
