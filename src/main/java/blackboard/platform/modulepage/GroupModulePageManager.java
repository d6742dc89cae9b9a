package blackboard.platform.modulepage;

import blackboard.data.course.Group;
import blackboard.db.Transaction;
import blackboard.persist.Id;

/**
 * Manager for group module pages.
 * 
 */
public interface GroupModulePageManager 
{

    /**
     * Get a GroupModulePage by group.
     * @param group
     * @return a GroupModulePage.
     */
    public abstract GroupModulePage getPageByGroup(Group group);

    /**
     * Create a new GroupModulePage.
     * @param group
     * @return a GroupModulePage.
     */
    @Transaction
    public abstract GroupModulePage createPage(Group group);

    /**
     * Edit layout properties for a GroupModulePage
     * @param cmp
     */
    public abstract void editPageProperties(GroupModulePage cmp);

    /**
     * Delete a GroupModulePage by its tabId 
     * @param tabId
     */
    public abstract void deletePageByTabId(Id tabId);

}
