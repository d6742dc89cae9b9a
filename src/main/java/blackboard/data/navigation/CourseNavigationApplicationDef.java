/*
 * Attribute names for a course navigation application, adding a course link, observer and guest
 * access, and enabled and visible flags to the inherited names.
 */
package blackboard.data.navigation;

public interface CourseNavigationApplicationDef extends ApplicationLabelDef
{
  public static final String COURSE_ID = "CourseId";
  public static final String ALLOW_OBSERVERS = "AllowObservers";
  public static final String ALLOW_GUESTS = "AllowGuests";
  public static final String IS_ENABLED = "IsEnabled";
  public static final String IS_VISIBLE = "IsVisible";
}
