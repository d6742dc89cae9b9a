package blackboard.data.course;

import blackboard.data.course.impl.CourseManagerImpl;

/**
 * A public service factory for CourseManager<br>
 * <br>
 * Example: <br>
 * <br>
 * <code>CourseManager cMgr = CourseManagerFactory.getInstance();</code><br>
 */
public class CourseManagerFactory
{
    /**
     * Each call builds a new CourseManagerImpl, so callers never share an instance through this
     * factory.
     */
    static public CourseManager getInstance()
    {
        return new CourseManagerImpl();
    }
}
