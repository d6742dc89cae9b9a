/*
 * A Velocity resource loader that resolves names of the form file/query. The part before the last
 * slash names a .sql file under the configured directory, and the part after it names a block
 * inside that file. init must run first to set the base directory. getResourceStream hands the
 * file to a reader that extracts the named block. The modification checks compare file timestamps,
 * so Velocity can reload changed files.
 */
package blackboard.persist.impl.external;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;

/**
 * Loads the content of an external file used for retrieving query (SELECT) and
 * modification (INSERT, UPDATE, DELETE) SQL statements.  Generated output by
 * this loader is parsed by Apache Velocity into a String and used to configure
 * an ExternalSelectQuery or an ExternalModificationQuery.
 *
 */
public class ExternalSqlLoader extends ResourceLoader
{
  /**
   * Null until init runs; getFile resolves every file against it.
   */
  private File _baseSqlDir = null;

  private static final String SEPARATOR = "/";
  private static final String FILE_EXTENSION = ".sql";
  private static final String ENCODING = "ISO-8859-1";

  /** {@inheritDoc} */
  public void init(ExtendedProperties props)
  {
    //The sql directory is resolved relative to the Blackboard directory.
    if(!props.containsKey("path"))
    {
      throw new IllegalStateException("External SQL property 'path' is not set.");
    }

    ConfigurationService service = ConfigurationServiceFactory.getInstance();
    _baseSqlDir = new File(service.getBlackboardDir(), props.getString("path"));
  }

  /** {@inheritDoc} */
  public InputStream getResourceStream(String resourceName)
      throws ResourceNotFoundException
  {
    File file = getFile(resourceName);
    // A name without a file component gives a null file here and falls through to the not-found
    // error.
    if(file != null && file.canRead())
    {
      try
      {
        ExternalSqlReader reader = ExternalSqlReaderFactory.getInstance(file);
        InputStream stream = reader.getAsStream(getSqlComponent(resourceName), ENCODING);
        // The reader returns null when the named block is missing or empty.
        if(stream == null)
          throw new ResourceNotFoundException("The named query could not be located.");
        return stream;
      }
      catch(IOException ioe)
      {
        throw new ResourceNotFoundException("The query could not be loaded.", ioe);
      }
    }

    throw new ResourceNotFoundException("File not found or invalid file path provided.");
  }

  /** {@inheritDoc} */
  public boolean isSourceModified(Resource resource)
  {
    File file = getFile(resource);
    // An unreadable file counts as modified, so Velocity reloads it and getResourceStream then
    // reports the failure.
    if(file.canRead())
      return file.lastModified() != resource.getLastModified();

    //Favor failing in a noisy manner.
    return true;
  }

  /** {@inheritDoc} */
  public long getLastModified(Resource resource)
  {
    File file = getFile(resource);
    if(file.canRead())
      return file.lastModified();

    // Zero stands in for an unreadable file, since there is no timestamp to report.
    return 0;
  }

  private File getFile(Resource resource)
  {
    return getFile(resource.getName());
  }

  private File getFile(String resourceName)
  {
    String fileName = getFileComponent(resourceName);
    if(fileName != null)
    {
      return new File(_baseSqlDir, fileName + FILE_EXTENSION);
    }
    return null;
  }

  public static final String getFileComponent(String resourceName)
  {
    int idx = resourceName.lastIndexOf(SEPARATOR);
    // idx > 0 means a name whose only slash is at position 0 has no file component. For example,
    // "a/b/select" splits into file "a/b" and block "select".
    if(idx > 0)
      return resourceName.substring(0, idx);
    return null;
  }

  public static final String getSqlComponent(String resourceName)
  {
    int idx = resourceName.lastIndexOf(SEPARATOR);
    if(idx > 0)
      return resourceName.substring(idx + 1);
    return null;
  }

  /**
   * Inverse of the two splitters above. The helper uses it to qualify a bare include name with the
   * current file's component.
   */
  public static final String createResourceName(String fileComponent, String sqlComponent)
  {
    return fileComponent + SEPARATOR + sqlComponent;
  }
}
