/*
 * Supplies CustomAttributePersistHandler as both the creation and the deletion handler. Each call
 * builds a new handler for the given definition, cast to PropertyAttributeDefinition, so any other
 * AttributeDefinition type fails with ClassCastException.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.AttributeCreationHandler;
import blackboard.persist.metadata.service.AttributeCreationHandlerFactory;
import blackboard.persist.metadata.service.AttributeDeletionHandler;
import blackboard.persist.metadata.service.AttributeDeletionHandlerFactory;

public class CustomAttributePersistHandlerFactory implements AttributeCreationHandlerFactory, AttributeDeletionHandlerFactory
{
  public AttributeCreationHandler getCreateHandler(AttributeDefinition definition)
  {
    return new CustomAttributePersistHandler((PropertyAttributeDefinition)definition);
  }
  
  /**
   * A fresh handler per call; nothing is kept between create and delete requests.
   */
  public AttributeDeletionHandler getDeleteHandler(AttributeDefinition definition)
  {
    return new CustomAttributePersistHandler((PropertyAttributeDefinition)definition);
  }
}
