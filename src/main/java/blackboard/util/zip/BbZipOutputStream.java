package blackboard.util.zip;

import java.io.File;
import java.io.IOException;

import org.apache.tools.zip.ZipOutputStream;

/**
 * Writes a zip file (Ant's zip output stream).
 */
public class BbZipOutputStream extends ZipOutputStream
{
  public BbZipOutputStream(File file) throws IOException
  {
    // Writes straight to the file. The stream must be closed to finish the zip.
    super(file);
  }
}
