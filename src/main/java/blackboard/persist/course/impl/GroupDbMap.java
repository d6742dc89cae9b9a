/*
 * Builds one shared DbObjectMap for Group from its mapping annotations when the class initializes.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Group;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

/**
 * DbObjectMap for Group
 */
public class GroupDbMap
{
    public final static DbObjectMap MAP = AnnotationMappingFactory.getMap(Group.class);
}
