/*
 * Writes two rows with CsvExporter set for UTF-8, comma separators, double-quote quoting,
 * backslash escapes and LF line ends. It checks that a row with a different field count is refused
 * and compares the written bytes. It then checks that an exporter closed with no rows leaves an
 * empty file.
 */
package blackboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CsvExporterTest
{
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  @Test
  public void writesQuotedRowsAndRejectsAnotherFieldCount() throws Exception
  {
    File file = _folder.newFile( "out.csv" );
    CsvExporter exporter = new CsvExporter( file, CsvExporter.UTF8, CsvExporter.COMMA, CsvExporter.QUOTE,
                                            CsvExporter.BACKSLASH, CsvExporter.LF );
    // The returned count is 1 after the first row and 2 after the second.
    assertEquals( 1, exporter.write( "id", "name" ) );
    assertEquals( 2, exporter.write( "1", "Smith, \"Jo\"" ) );
    try
    {
      exporter.write( "2" );
      fail( "a row with another field count must be refused" );
    }
    catch ( IllegalArgumentException expected )
    {
    }
    exporter.close();
    // Every field is quoted, and each quote inside Smith, "Jo" is escaped with a backslash. The
    // comma inside the quoted field is kept as it is.
    assertEquals( "\"id\",\"name\"\n\"1\",\"Smith, \\\"Jo\\\"\"\n",
                  new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 ) );

    // closed with no row written, the export is an empty file
    File empty = new File( _folder.getRoot(), "empty.csv" );
    new CsvExporter( empty, CsvExporter.UTF8, CsvExporter.COMMA, CsvExporter.QUOTE, CsvExporter.BACKSLASH,
                     CsvExporter.LF ).close();
    assertEquals( 0, empty.length() );
  }
}
