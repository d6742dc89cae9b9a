package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.Rubric;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.rubric.common.RubricDefinition;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * RubricDefinitionXmlPersister provides methods to serialize RubricDefinition graph to XML.
 */
public interface RubricDefinitionXmlPersister extends Persister
{
  /**
   * Type Identifier for RubricDefinitionXmlPersister.
   */
  public static final String TYPE = "RubricDefinitionXmlPersister";

  /**
   * Persist a single RubricDefinition to XML
   *
   * @param rubricDefinition RubricDefinition to be serialize to XML element.
   * @param target           target document
   * @return exported rubric definition element object
   * @throws blackboard.data.ValidationException
   *                              validation error has occurred
   * @throws blackboard.persist.PersistenceException
   *                              persistence error has occurred
   */
  public Element persist(RubricDefinition rubricDefinition, Document target)
      throws ValidationException, PersistenceException;

  /**
   * Persists multiple rubrics to xml that were created from LearnRubrics tool
   *
   * @param rubrics       rubrics to serialize
   * @param parentElement target document
   * @return exported rubrics element
   * @throws blackboard.data.ValidationException     validation error has occurred
   * @throws blackboard.persist.PersistenceException persistence error has occurred
   */
  public Element persistLearnRubrics(List<Rubric> rubrics, Document parentElement)
      throws ValidationException, PersistenceException;

  /**
   * Helper class that returns the persister factory
   */
  public static final class Default
  {
    /**
     * Gets an instance of RubricDefinitionXmlPersister.
     *
     * @return an instance of RubricDefinitionXmlPersister.
     * @throws PersistenceException if an error occurs getting an instance of RubricDefinitionXmlPersister.
     */
    public static RubricDefinitionXmlPersister getInstance()
        throws PersistenceException
    {
      // The persister is looked up by TYPE, so the registered implementation must implement this
      // interface or the cast throws ClassCastException.
      return (RubricDefinitionXmlPersister)PersistenceServiceFactory.getInstance().getXmlPersistenceManager()
          .getPersister(TYPE);
    }
  }
}
