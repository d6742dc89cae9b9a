package blackboard.persist.metadata.service;

import blackboard.persist.metadata.AttributeDefinition;

/**
 * An AttributeCreationHandlerFactory is used to register an <code>AttributeCreationHandler</code>
 * for an AttributeDefinition.  If configured, the <code>AttributeDefinitionManager</code> will use
 * this factory to do the actual creation of an AttributeDefinition.  Currently, this only apply to
 * PropertyAttributeDefinitions because createDefinition() will only be called on an PropertyAttributeDefinition.
 * 
 * @see AttributeDefinitionManager
 * @see AttributeCreationHandler
 * @see AttributeDeletionHandlerFactory
 *
 */
public interface AttributeCreationHandlerFactory 
{
  /**
   * Returns an AttributeCreationHandler for creating an AttributeDefinition.  This can be thought of
   * like a Loader or Persister for an AttributeDefinition in that, calling something like ad.persist() will actually
   * use the AttributeCreationHandler returned by this method to operate on the AttributeDefinition.
   * 
   * @param ad
   * @return
   */
  public AttributeCreationHandler getCreateHandler( AttributeDefinition ad );
  
}
