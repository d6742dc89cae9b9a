/*
 * Declares writing a list of course rubric associations into one DOM element. Its implementation
 * is looked up from the XML persistence manager by TYPE.
 */
package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface CourseRubricAssociationXmlPersister extends Persister
{
  public static final String TYPE = "CourseRubricAssociationXmlPersister";

  public Element persist(List<CourseRubricAssociation> association, Document xmlDoc)
      throws ValidationException, PersistenceException;

  /**
   * getInstance asks the persistence service's XML manager for the persister registered under TYPE
   * on every call.
   */
  public final static class Default
  {
    public static CourseRubricAssociationXmlPersister getInstance() throws PersistenceException
    {
      // The cast fails with ClassCastException if the registered persister does not implement this
      // interface.
      return (CourseRubricAssociationXmlPersister)PersistenceServiceFactory.getInstance()
          .getXmlPersistenceManager().getPersister(TYPE);
    }

  }
}
