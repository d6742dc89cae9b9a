/*
 * Declares a loader contract that builds a Course from XML, taking either an already parsed DOM
 * element or an unparsed input stream.
 */
package blackboard.persist.course;

import blackboard.data.course.Course;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

public interface CourseXmlLoader
    extends Loader
{

  public static final String TYPE = "CourseXmlLoader";
  
  public Course load(Element courseElement)
          throws IllegalArgumentException, PersistenceException;
  
  /**
   * Stream overload, for XML not yet parsed into an Element.
   */
  public Course load(InputStream courseXml)
          throws IllegalArgumentException, PersistenceException;
}
