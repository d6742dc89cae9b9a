package blackboard.persist.metadata.service;

/**
 * An AttributeDeletionHandler is used to handle the deletion of a <code>blackboard.persist.metadata.AttributeDefinition</code>.
 * Implementations will be registered to handle deletion with a <code>blackboard.persist.metadata.service.AttributeDeletionHandlerFactory</code>
 * which is managed with the <code>blackboard.persist.metadata.service.AttributeDefinitionManager</code>.
 * 
 * Note: see blackboard.persist.metadata.impl.AttributeDefinitionAttributeDeletionHandler for a base
 * implementation.
 *
 * @see AttributeDefinitionManager
 * @see AttributeDeletionHandlerFactory
 * @see AttributeModificationHandler
 */
public interface AttributeDeletionHandler
{
  
  /**
   * Removes a blackboard.persist.metadata.AttributeDefinition element record
   * and a corresponding arbitrary property attribute record for each of the Data Types
   * specified for this enumeration.  
   *   
   * @throws Exception
   */
  public void handleRemove() throws Exception;
  
}
