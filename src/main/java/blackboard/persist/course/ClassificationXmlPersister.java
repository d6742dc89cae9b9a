/*
 * Declares writing a Classification as a DOM element, keyed by TYPE.
 */
package blackboard.persist.course;

import blackboard.data.course.Classification;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import blackboard.persist.Persister;

/**
 * The ClassificationXmlPersister API, as ClassificationXmlPersisterImpl implements it.
 */
public interface ClassificationXmlPersister extends Persister
{
  public static final String TYPE = "ClassificationXmlPersister";

  /**
   * Declares no checked exception, so callers need not catch one.
   */
  public Element persist(Classification obj, Document doc);
}
