/*
 * Holds the database mapping for GroupMembership, built from the class's annotations once when
 * this class is initialized.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.GroupMembership;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

public class GroupMembershipDbMap
{
  public static final DbObjectMap MAP = AnnotationMappingFactory.getMap(GroupMembership.class);
}
