package blackboard.persist.impl.external;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class SimpleExternalSqlReader implements ExternalSqlReader
{
  private BufferedReader _reader = null;

  /**
   * A line ending in "=\" starts a named block. The text before the marker is the block name.
   */
  private static final String SQL_START_MARKER = "=\\";

  public SimpleExternalSqlReader(File file) throws FileNotFoundException
  {
    _reader = new BufferedReader(new FileReader(file));
  }

  public InputStream getAsStream(String sqlName, String encoding)
      throws IOException, UnsupportedEncodingException
  {
    boolean bInSql = false;
    String line = null;
    StringBuilder buf = new StringBuilder();

    try
    {
    while((line = _reader.readLine()) != null)
    {
      //Ignore comments.
      if(line.startsWith("##"))
        continue;

      // Lines that are not markers belong to the current block. Text before the first match is
      // skipped.
      if(!line.trim().endsWith(SQL_START_MARKER))
      {
        if(bInSql) //If we are in and valid sql, append the line...
          //..this does reduce everything to logical rows though.
          buf.append(line + "\n");
        continue;
      }

      // The next marker line ends the current block, so blocks must not share marker lines.
      if(bInSql) //We have reached the end of our prepared statement.
        break;

      //Determine if we have reached our query via its name.
      int idx = line.indexOf(SQL_START_MARKER);
      if(sqlName.equals(line.substring(0, idx).trim()))
        bInSql = true;
    }
    }
    finally
    {
      _reader.close();
    }

    String sql = buf.toString().trim();
    // An empty or missing block returns null, which the loader reports as not found. The reader is
    // closed once the scan ends.
    if(sql.length() > 0)
    {
      return new ByteArrayInputStream(sql.getBytes(encoding));
    }

    return null;
  }
}
