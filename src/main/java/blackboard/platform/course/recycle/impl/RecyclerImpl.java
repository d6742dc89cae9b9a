package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.course.recycle.RecycleError;
import blackboard.platform.course.recycle.Recycler;
import blackboard.platform.log.LogServiceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Empties the chosen areas of a course, one handler per area, in the order they were added. The content areas
 * (CONTENT, STAFF_INFORMATION, ASSIGNMENT) take the list of the content folders to empty as their argument. A
 * handler that fails is reported as a RecycleError and the others still run.
 */
public class RecyclerImpl implements Recycler
{
  private final Course _course;

  /**
   * Handlers run in the order they were added. Adding the same component twice runs its handler
   * twice.
   */
  private final List<RecycleHandler> _handlers = new ArrayList<RecycleHandler>();

  public RecyclerImpl(Course course)
  {
    _course = course;
  }

  /**
   * The cast of args[0] below cannot be checked for its element type.
   */
  @SuppressWarnings("unchecked")
  public void addComponent(Component component, Object... args)
  {
    switch (component)
    {
      // The constant name is used as the enum declares it.
      case ANNOUNCMENTS:
        _handlers.add(new AnnouncementRecycleHandler(_course));
        break;
      case CONTENT:
      case STAFF_INFORMATION:
      case ASSIGNMENT:
        // The content areas need a List<Id> in args[0]. With no argument this throws
        // ArrayIndexOutOfBoundsException; a non-List throws ClassCastException.
        _handlers.add(new ContentRecycleHandler(_course, (List<Id>) args[0]));
        break;
      case GROUPS:
        _handlers.add(new GroupRecycleHandler(_course));
        break;
      case DISCUSSION_BOARD:
        _handlers.add(new DiscussionBoardRecycleHandler(_course));
        break;
      case ASSESSMENT:
        _handlers.add(new AssessmentRecycleHandler(_course));
        break;
      case GRADE_CENTER:
        _handlers.add(new GradeCenterRecycleHandler(_course));
        break;
      case DROPBOX:
        _handlers.add(new DropboxRecycleHandler(_course));
        break;
      case GLOSSARY:
        _handlers.add(new GlossaryRecycleHandler(_course));
        break;
      case BLOG:
      case JOURNAL:
        // One handler class serves both, told which one by the component.
        _handlers.add(new BlogRecycleHandler(_course, component));
        break;
      default:
        // An unhandled component fails when it is added, before anything runs.
        throw new IllegalArgumentException("No recycle handler for " + component);
    }
  }

  public List<RecycleError> execute()
  {
    // The handler list is never cleared, so a second execute runs every handler again.
    List<RecycleError> errors = new ArrayList<RecycleError>();
    for (RecycleHandler handler : _handlers)
    {
      try
      {
        // A RuntimeException is logged and collected so later handlers still run. An Error ends
        // the whole run.
        handler.execute();
      }
      catch (RuntimeException e)
      {
        LogServiceFactory.getInstance().logError("Recycle failed: " + handler.getName(), e);
        errors.add(new RecycleErrorImpl(e.getLocalizedMessage(), e));
      }
    }
    // An empty list means every handler finished.
    return errors;
  }
}
