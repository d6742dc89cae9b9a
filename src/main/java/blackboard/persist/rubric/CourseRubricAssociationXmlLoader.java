/*
 * Declares reading course rubric associations back from an XML input stream.
 */
package blackboard.persist.rubric;

import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

/**
 * XML Loader interface for CourseRubricAssociation
 *
 */
public interface CourseRubricAssociationXmlLoader extends Loader
{
  public static final String TYPE = "CourseRubricAssociationXmlLoader";
  /**
   * One stream yields a list of associations; the declared IllegalArgumentException is unchecked,
   * so callers are not forced to handle it.
   */
  public List<CourseRubricAssociation> load(InputStream inStream)
      throws IllegalArgumentException, PersistenceException;
}
