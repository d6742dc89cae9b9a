package blackboard.persist.metadata.service;

import blackboard.persist.metadata.AttributeDefinition;

/**
 * An AttributeDeletionHandlerFactory is used to register an <code>AttributeDeletionHandler</code>
 * for an AttributeDefinition.  If configured, the <code>AttributeDefinitionManager</code> will use
 * this factory to do the actual deletion of an AttributeDefinition.  Currently, this only applies to
 * PropertyAttributeDefinitions because deleteDefinition() will only be called on an PropertyAttributeDefinition.
 * 
 * @see AttributeDefinitionManager
 * @see AttributeDeletionHandler
 * @see AttributeCreationHandlerFactory
 *
 */
public interface AttributeDeletionHandlerFactory 
{
  /**
   * Returns an AttributeDeletionHandler for deleting an AttributeDefinition.  This can be thought of
   * like a Loader or Persister for an AttributeDefinition in that, calling something like definition.delete() will actually
   * use the AttributeDeletionHandler returned by this method to operate on the AttributeDefinition.
   * 
   * @param ad
   * @return
   */
  public AttributeDeletionHandler getDeleteHandler( AttributeDefinition ad );
  
}
