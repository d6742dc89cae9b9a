/*
 * Always returns a SimpleExternalSqlReader opened on the given file.
 */
package blackboard.persist.impl.external;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExternalSqlReaderFactory
{
  public static final ExternalSqlReader getInstance(File file)
      throws FileNotFoundException, IOException
  {
    return new SimpleExternalSqlReader(file);
  }
}
