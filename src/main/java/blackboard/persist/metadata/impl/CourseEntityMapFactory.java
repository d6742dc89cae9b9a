/*
 * Picks the database object map for a course-related data type. An entity class carrying the Table
 * annotation gets a map built from its annotations. Otherwise the data type is compared against a
 * fixed list of known types, each of which returns its prebuilt static map. One class matched by
 * name is resolved through reflection. Any other type, or a failure in that reflective lookup,
 * yields null, so callers must handle a missing map.
 */
package blackboard.persist.metadata.impl;

import blackboard.data.announcement.Announcement;
import blackboard.data.calendar.CalendarEntry;
import blackboard.data.content.Content;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.task.Task;
import blackboard.persist.DataType;
import blackboard.persist.announcement.impl.AnnouncementDbMap;
import blackboard.persist.calendar.impl.CalendarEntryDbMap;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.discussionboard.impl.ForumDbMap;
import blackboard.persist.discussionboard.impl.MessageDbMap;
import blackboard.persist.gradebook.impl.AttemptDbMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMapFactory;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.task.impl.TaskDbMap;

public class CourseEntityMapFactory implements DbObjectMapFactory
{
  /**
   * Constructs a factory for a course entity.
   */
  public CourseEntityMapFactory(DataType dataType)
  {
    _dataType = dataType;
  }

  /**
   * {@inheritDoc}
   */
  public DbObjectMap createDbObjectMap()
  {
    Class<?> entityClass = _dataType.getTypeClass();
    // The annotation check runs first, so an annotated type that also appears in the list below
    // still gets the annotation-built map.
    if(entityClass.isAnnotationPresent(Table.class))
    {
      return AnnotationMappingFactory.getMap(entityClass);
    }
    if (_dataType.equals(Announcement.DATA_TYPE))
    {
      return AnnouncementDbMap.MAP;
    }
    else
    if (_dataType.equals(Attempt.DATA_TYPE))
    {
      return AttemptDbMap.MAP;
    }
    else
    if (_dataType.equals(CalendarEntry.DATA_TYPE))
    {
      return CalendarEntryDbMap.MAP;
    }
    else
    if(_dataType.equals(Content.DATA_TYPE))
    {
      return ContentDbMap.MAP;
    }
    else
    if(_dataType.equals(Forum.DATA_TYPE))
    {
      return ForumDbMap.MAP;
    }
    else
    if(_dataType.equals(Message.DATA_TYPE))
    {
      return MessageDbMap.MAP;
    }
    else
    if(_dataType.equals(Task.DATA_TYPE))
    {
      return TaskDbMap.MAP;
    }
    // Compared and loaded by name so this class needs no compile-time reference to the QTI classes
    else if(entityClass.getCanonicalName().equals("blackboard.data.qti.asi.AsiObject"))
    {
      try
      {
        // The map class is loaded through the current thread's context class loader, so it must be
        // visible to that loader at run time.
        Class<?> mapFactoryClass = Thread.currentThread().getContextClassLoader()
            .loadClass("blackboard.persist.qti.asi.impl.AsiObjectDbMap");
        // newInstance needs an accessible no-argument constructor, and the instance is then passed
        // to Field.get to read MAP.
        Object asiObjectDbMapObject = mapFactoryClass.newInstance();

        return (DbObjectMap) mapFactoryClass.getField("MAP").get(asiObjectDbMapObject);
      }
      catch(Exception e){
        // Any reflective failure, such as a missing class, a missing MAP field or a value of the
        // wrong type, is reported as null, just like an unknown type.
        return null;
      }
    }
    else
    {
      // The type is neither annotated nor in the list.
      return null;
    }
  }

  private final DataType _dataType;
}
