package blackboard.platform.course.recycle;

import blackboard.platform.intl.BundleManagerFactory;

import java.util.List;

/**
 * Recycles data traditionally held within a course. See {@link #addComponent(Component, Object...)}
 * to schedule a recycle handler.
 */
public interface Recycler
{
  /**
   * Each constant pairs a localization bundle with a resource key for its display name; getId
   * returns the constant name, so renaming a constant changes its ID.
   */
  public static enum Component
  {
    /**
     * The first constant's spelling is part of its ID and of anything that matches on name(), so
     * it must stay as written.
     */
    ANNOUNCMENTS("course", "recycle.area.announcements"), CONTENT("application_label",
        "content.Content.label"), STAFF_INFORMATION("application_label",
            "staff_information.StaffInformation.label"), USERS("course",
                "recycle.area.users"), GROUPS("course", "recycle.area.groups"), DISCUSSION_BOARD(
                    "course",
                    "recycle.area.discussion_board"), ASSESSMENT("course",
                        "recycle.area.assessment"), ASSIGNMENT("application_label",
                            "content.Assignments.label"), GRADE_CENTER("course",
                                "recycle.area.gradebook"), STATISTICS("course",
                                    "recycle.area.statistics"), DROPBOX("course",
                                        "recycle.area.dropbox"), GLOSSARY("course",
                                            "recycle.area.glossary"), BLOG("course",
                                                "recycle.area.blog"), JOURNAL("course",
                                                    "recycle.area.journal"), MESSAGES("course",
                                                        "recycle.area.messages");

    private final String _bundle;

    private final String _resourceKey;

    /**
     * Constructor.
     * 
     * @param bundle The localization bundle for this component
     * @param resourceKey The resource key within the localization bundle that corresponds to this
     *          component's name
     */
    private Component(String bundle, String resourceKey)
    {
      _bundle = bundle;
      _resourceKey = resourceKey;
    }

    /**
     * The ID is the enum constant name, so it is stable across locales, unlike getName.
     */
    public String getId()
    {
      return name();
    }

    /**
     * Looked up on every call, so the result follows the current locale; a missing bundle or key
     * fails here rather than at enum load.
     */
    public String getName()
    {
      return BundleManagerFactory.getInstance().getBundle(_bundle).getString(_resourceKey);
    }

  }

  /**
   * Add a component to be recycled.
   * 
   * @param component An enumeration that matches a component name/ID
   * @param args Arguments required for the configuration of a given component
   */
  public void addComponent(Component component, Object... args);

  /**
   * Triggers the recycle tasks.
   * 
   * @return A list of errors encountered while recycling the scheduled components
   */
  public List<RecycleError> execute();
}
