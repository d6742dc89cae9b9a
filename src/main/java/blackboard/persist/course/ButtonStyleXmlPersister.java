/*
 * Declares writing a ButtonStyle as a DOM element, keyed by TYPE.
 */
package blackboard.persist.course;

import blackboard.data.course.ButtonStyle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import blackboard.persist.Persister;

/**
 * The ButtonStyleXmlPersister API, as ButtonStyleXmlPersisterImpl implements it.
 */
public interface ButtonStyleXmlPersister extends Persister
{
  public static final String TYPE = "ButtonStyleXmlPersister";

  /**
   * Declares no checked exception, unlike most persisters in this package, so callers need no try
   * block.
   */
  public Element persist(ButtonStyle obj, Document doc);
}
