/*
 * Declares turning a List of AttemptFile objects into one DOM Element, created with the caller's
 * org.w3c.dom Document. It has TYPE but no Default factory.
 */
package blackboard.persist.gradebook.ext;

import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface AttemptFileXmlPersister extends Persister
{
  /**
   * The type of this persister object.
   */
  public static final String TYPE = "AttemptFileXmlPersister";

  public Element persistList(List<AttemptFile> attemptFiles, Document doc) throws PersistenceException;
}
