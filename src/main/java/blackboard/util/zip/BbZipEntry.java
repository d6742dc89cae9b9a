package blackboard.util.zip;

import java.util.zip.ZipException;

import org.apache.tools.zip.ZipEntry;

/**
 * An entry of a zip file (Ant's zip entry, which keeps the name's encoding).
 */
public class BbZipEntry extends ZipEntry
{
  public BbZipEntry(String name)
  {
    super(name);
  }

  /**
   * Copies an Ant entry, throwing ZipException as Ant's copy constructor does.
   */
  public BbZipEntry(ZipEntry entry) throws ZipException
  {
    super(entry);
  }
}
