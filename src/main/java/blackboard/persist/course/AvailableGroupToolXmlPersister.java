/*
 * Declares writing AvailableGroupTool objects as DOM elements, one at a time or as a list under
 * one returned element.
 */
package blackboard.persist.course;

import blackboard.data.course.AvailableGroupTool;
import blackboard.persist.PersistenceException;
import java.util.List;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import blackboard.persist.Persister;

/**
 * The AvailableGroupToolXmlPersister API, as AvailableGroupToolXmlPersisterImpl implements it.
 */
public interface AvailableGroupToolXmlPersister extends Persister
{
  public static final String TYPE = "AvailableGroupToolXmlPersister";

  public Element persist(AvailableGroupTool obj, Document doc) throws PersistenceException;
  /**
   * Returns a single element for the whole list, with doc as its owner document.
   */
  public Element persistList(List<AvailableGroupTool> list, Document doc) throws PersistenceException;
}
