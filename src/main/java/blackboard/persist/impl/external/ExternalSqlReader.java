package blackboard.persist.impl.external;

import java.io.IOException;
import java.io.InputStream;

/**
 * An ExternalSqlReader is used by the ExternalSqlLoader to extract
 * a select statement from a file.
 *
 */
public interface ExternalSqlReader
{
  /**
   * Returns the contents of the selected query as an InputStream.
   *
   * @param sqlName The name of the select query.
   * @param encoding The encoding of the data.
   * @return An InputStream containing the data associated with the
   *    select query.
   * @throws IOException
   */
  public InputStream getAsStream(String sqlName, String encoding) throws IOException;
}
