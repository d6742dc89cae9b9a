/*
 * Declares a persister contract that turns a Course into an XML Element, working against a DOM
 * Document the caller supplies, and returns that element.
 */
package blackboard.persist.course;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface CourseXmlPersister
    extends Persister
{

  public static final String TYPE = "CourseXmlPersister";
  
  public Element persist(Course course, Document document)
          throws ValidationException, PersistenceException;
}
