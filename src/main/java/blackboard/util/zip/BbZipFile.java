/*
 * Wraps Ant's ZipFile opened with an explicit entry-name encoding and exposes its entries as
 * BbZipEntry wrappers. getInputStream looks the real entry up again by name, so only the passed
 * entry's name matters; close releases the underlying file.
 */
package blackboard.util.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * A zip file read with the given encoding of its entry names (Ant's zip file).
 */
public class BbZipFile
{
  private final ZipFile _zipFile;

  public BbZipFile(File file, String encoding) throws IOException
  {
    _zipFile = new ZipFile(file, encoding);
  }

  public Enumeration<BbZipEntry> getEntries() throws IOException
  {
    Vector<BbZipEntry> entries = new Vector<BbZipEntry>();
    // Every entry is wrapped into the Vector before the enumeration is returned.
    for (Enumeration<ZipEntry> e = _zipFile.getEntries(); e.hasMoreElements();)
    {
      entries.add(new BbZipEntry(e.nextElement()));
    }
    return entries.elements();
  }

  public InputStream getInputStream(BbZipEntry entry) throws IOException
  {
    return _zipFile.getInputStream(_zipFile.getEntry(entry.getName()));
  }

  public void close() throws IOException
  {
    _zipFile.close();
  }
}
