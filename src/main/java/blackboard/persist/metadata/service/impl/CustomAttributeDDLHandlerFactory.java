/*
 * Supplies CustomAttributeDDLHandler as both the creation and the deletion handler. Each call
 * builds a new handler from the definition cast to PropertyAttributeDefinition.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.AttributeCreationHandler;
import blackboard.persist.metadata.service.AttributeCreationHandlerFactory;
import blackboard.persist.metadata.service.AttributeDeletionHandler;
import blackboard.persist.metadata.service.AttributeDeletionHandlerFactory;

public class CustomAttributeDDLHandlerFactory implements AttributeCreationHandlerFactory, AttributeDeletionHandlerFactory
{
  public AttributeCreationHandler getCreateHandler(AttributeDefinition definition)
  {
    // Construction expands the definition at once, so an unsupported value type throws here, not
    // when the handler runs.
    return new CustomAttributeDDLHandler((PropertyAttributeDefinition)definition);
  }
  
  public AttributeDeletionHandler getDeleteHandler(AttributeDefinition definition)
  {
    return new CustomAttributeDDLHandler((PropertyAttributeDefinition)definition);
  }
}
