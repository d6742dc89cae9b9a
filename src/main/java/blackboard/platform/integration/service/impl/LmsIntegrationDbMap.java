package blackboard.platform.integration.service.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.integration.LmsIntegration;

/**
 * Database map for LmsIntegration type.
 *
 */
public class LmsIntegrationDbMap {
    /**
     * Database mapping for LmsIntegration specified by annotations in LmsIntegration
     */
    public static final DbObjectMap MAP = AnnotationMappingFactory.getMap(LmsIntegration.class);
}
