package blackboard.platform.modulepage;

import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.portal.data.LayoutFamily;

/**
 * Bean representation of a group module page.  The group module page 
 * is simply wrapping the normal Tab, LayoutFamily, and Group objects 
 * neatly
 * together.
 *
 */
public class GroupModulePage 
{
    /**
     * The tab id is read from the group on every call rather than stored, so it follows later
     * changes to the group's tab.
     */
    private final Group        _group;
    private final LayoutFamily _layoutFamily;

    public GroupModulePage(Group group, LayoutFamily lf)
    {
        _group = group;
        _layoutFamily = lf;
    }

    /**
     * Returns null until the group has been given a tab, as createPage does before building this
     * object.
     */
    public Id getTabId()
    {
        return _group.getTabId();
    }

    public LayoutFamily getLayoutFamily()
    {
        return _layoutFamily;
    }

    /**
     * @return the group title
     */
    public String getTitle()
    {
        return _group.getTitle();
    }

    /**
     * @return the group id
     */
    public Id getGroupId()
    {
        return _group.getId();
    }
    
    /**
     * @return group object
     */
    public Group getGroup() {
      return _group;
    }
    
    /**
     * @return true if personalizable
     */
    public boolean isPersonalizable() {
      // Personalization is taken from the group's customizable flag, not from the layout family
      // held here.
      return _group.isCustomizable();
    }

}
