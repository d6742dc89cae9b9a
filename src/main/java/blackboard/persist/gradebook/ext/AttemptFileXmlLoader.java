/*
 * Declares loading a List of AttemptFile objects from an InputStream. Unlike the Db interfaces
 * here, it defines TYPE but no Default factory instance.
 */
package blackboard.persist.gradebook.ext;

import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

public interface AttemptFileXmlLoader extends Loader
{
  /**
   * The type of this loader object.
   */
  public static final String TYPE = "AttemptFileXmlLoader";

  public List<AttemptFile> loadList(InputStream in) throws PersistenceException;
}
