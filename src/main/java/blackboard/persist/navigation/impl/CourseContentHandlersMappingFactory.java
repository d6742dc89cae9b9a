/*
 * Builds the mapping between CourseContentHandler objects and the course_content_handlers table.
 * The static MAP is created once, on class load, by giving MappingBuilder a reflection-based
 * object map and a new instance of this class. This class supplies buildMapping, which adds the
 * column mappings to the map it receives and returns it. getMap then hands that same map to both
 * the loader and the persister.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.course.Course;
import blackboard.data.navigation.CourseContentHandler;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.plugin.ContentHandler;

public class CourseContentHandlersMappingFactory implements MappingStrategy<DbObjectMap>
{
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(CourseContentHandler.class, "course_content_handlers"), new CourseContentHandlersMappingFactory());

  public DbObjectMap buildMapping(DbObjectMap objectMap)
  {
    // Four mappings are added: the pk1 key, the foreign ids for the content handler and the
    // course, and the available_ind flag. The map returned is the same object that was passed in.
    objectMap.addMapping(new DbIdMapping("id", CourseContentHandler.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    objectMap.addMapping(new DbIdMapping("contentHandlerId", ContentHandler.DATA_TYPE, "content_handlers_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    objectMap.addMapping(new DbIdMapping("courseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    objectMap.addMapping(new DbBooleanMapping("isAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    return objectMap;
  }

  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
