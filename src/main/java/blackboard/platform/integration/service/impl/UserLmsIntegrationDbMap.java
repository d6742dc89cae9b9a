package blackboard.platform.integration.service.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.integration.UserLmsIntegration;

/**
 * Builds the database object map for UserLmsIntegration from its annotations once at class load,
 * shared by the loader and persister.
 */
public class UserLmsIntegrationDbMap
{
    public static final DbObjectMap MAP = AnnotationMappingFactory.getMap(UserLmsIntegration.class);
}
