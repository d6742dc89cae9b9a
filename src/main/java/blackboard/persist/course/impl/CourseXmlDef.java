package blackboard.persist.course.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Element names of the course XML loader and persister; every one they use is a common one.
 */
public interface CourseXmlDef
  extends CommonXmlDef
{
}
