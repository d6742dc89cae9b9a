/*
 * Declares writing one CourseToc as a DOM Element in the Document the caller passes. Unlike the
 * navigation item XML persister, it has no list form.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseToc;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface CourseTocXmlPersister extends Persister
{
  public static final String TYPE = "CourseTocXmlPersister";

  Element persist(CourseToc obj, Document doc) throws PersistenceException;

}
