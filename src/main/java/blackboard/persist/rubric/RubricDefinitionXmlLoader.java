package blackboard.persist.rubric;

import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.rubric.common.RubricDefinition;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

/**
 * RubricDefinitionXmlLoader provides methods to deserialize XML into a RubricDefinition object graph.
 */
public interface RubricDefinitionXmlLoader extends Loader
{
  /**
   * Type Identifier for RubricDefinitionXmlLoader.
   */
  public static final String TYPE = "RubricDefinitionXmlLoader";

  /**
   * Loads the RubricDefinition XML to a RubricDefinition object graph.
   * <p/>
   * Note if the XML contains more than one Rubric, this method will only
   * return the first Rubric it encounters.
   *
   * @param rubricDefinitionElement XML representing {@link blackboard.platform.rubric.common.RubricDefinition} to be loaded to
   *                                the {@link blackboard.platform.rubric.common.RubricDefinition} object graph.
   * @return {@link blackboard.platform.rubric.common.RubricDefinition} object graph.
   * @throws IllegalArgumentException an error occurred reading the XML element
   * @throws PersistenceException     a persistence error occurred during load
   */
  public RubricDefinition load(Element rubricDefinitionElement)
      throws IllegalArgumentException, PersistenceException;

  /**
   * Loads the RubricDefinition XML document to a RubricDefinition object
   * graph.  This could return null if the document is assignment without
   * rubric.  Note this method is intended to be used only for deserialization
   * of a RubricDefinition assignment XML document.
   * <p/>
   * Note if the input stream contains more than one Rubric, this method will
   * only return the first Rubric it encounters.
   *
   * @param rubricDefinitionInputStream input stream which contains XML
   *                                    representing {@link blackboard.platform.rubric.common.RubricDefinition} to be loaded to
   *                                    the {@link blackboard.platform.rubric.common.RubricDefinition} object graph.
   * @return null if the document is assignment without rubric, otherwise RubricDefinition object graph
   * @throws IllegalArgumentException an error occurred reading the XML document
   */
  public RubricDefinition load(InputStream rubricDefinitionInputStream)
      throws IllegalArgumentException, PersistenceException;

  /**
   * Reads every rubric in the stream, where the single-result load returns only the first one.
   */
  public List<RubricDefinition> loadAll(InputStream rubricDefinitionInputStream)
      throws IllegalArgumentException, PersistenceException;

  /**
   * Helper class that returns the default instance of RubricDefinitionXmlLoader.
   */
  public static final class Default
  {
    /**
     * Gets an instance of RubricDefinitionXmlLoader.
     *
     * @return an instance of RubricDefinitionXmlLoader.
     * @throws PersistenceException if an error occurs getting an instance of RubricDefinitionXmlLoader.
     */
    public static RubricDefinitionXmlLoader getInstance()
        throws PersistenceException
    {
      // The XML persistence manager resolves the loader by TYPE. The cast fails with
      // ClassCastException if whatever is registered under that key does not implement this
      // interface.
      return (RubricDefinitionXmlLoader)PersistenceServiceFactory.getInstance().getXmlPersistenceManager()
          .getLoader(TYPE);
    }
  }

}
