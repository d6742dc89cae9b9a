/*
 * Imports a comma-separated file into a list of rows and checks quoted commas and an empty middle
 * field. It then exports twice to the same file and imports that file again.
 */
package blackboard.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelimitedFileManagerTest
{
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  @Test
  public void quotedAndEmptyFieldsKeepTheirColumnsAndEveryExportIsWritten() throws Exception
  {
    File in = _folder.newFile( "in.csv" );
    Files.write( in.toPath(), "\"Business, Service Mgt, Industry\",END\nid,,name\n".getBytes( StandardCharsets.UTF_8 ) );
    DelimitedFileManager manager = new DelimitedFileManager( ',' );
    manager.importFile( in );
    // The quoted field stays one value with its commas inside. The empty field keeps its place as
    // an empty string, so name stays in the third column.
    assertEquals( Arrays.asList( Arrays.asList( "Business, Service Mgt, Industry", "END" ),
                                 Arrays.asList( "id", "", "name" ) ), manager.getList() );

    File out = _folder.newFile( "out.txt" );
    manager.exportFile( out );
    // The second export goes to the same file. Row 1 of the reread file must still be id, empty,
    // name.
    manager.exportFile( out );
    DelimitedFileManager reread = new DelimitedFileManager( ',' );
    reread.importFile( out );
    assertEquals( Arrays.asList( "id", "", "name" ), reread.getList().get( 1 ) );
  }
}
