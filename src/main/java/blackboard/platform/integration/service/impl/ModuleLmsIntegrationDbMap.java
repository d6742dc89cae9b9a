/*
 * Holds the single database mapping for ModuleLmsIntegration, built from that class's annotations
 * and shared by its persister.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.integration.ModuleLmsIntegration;

public class ModuleLmsIntegrationDbMap
{
  public static final DbObjectMap MAP = AnnotationMappingFactory.getMap(ModuleLmsIntegration.class);
}
