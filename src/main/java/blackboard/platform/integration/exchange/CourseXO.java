/*
 * Wraps a course as an ExchangeObject whose id is the course id and whose launch URL comes from
 * InternalLaunchHelper. It also derives integration-dependent values for the course. The
 * institution name and the tab string branch the same way. A course with a non-converted
 * integration uses that integration's record; any other course falls back to local settings,
 * either the local_institution_name registry entry or the courses tab.
 */
package blackboard.platform.integration.exchange;

import blackboard.data.course.Course;
import blackboard.data.navigation.Tab;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.launch.InternalLaunchHelper;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;
import blackboard.platform.integration.service.LmsIntegrationManager;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;

public class CourseXO implements ExchangeObject {
    private Course _course = null;

    public CourseXO(Course course) {
        _course = course;
    }

    @Override
    public Id getId() {
        return _course.getId();
    }

    @Override
    public String getLaunchUrl() throws IntegrationException {
        return InternalLaunchHelper.getInstance().getUrl(this);
    }

    /**
     * Loader exceptions reach the caller unchanged; no default name is substituted.
     */
    public String getInstitutionName() throws KeyNotFoundException, PersistenceException {
        CourseLmsIntegration cLmsInt = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(_course.getId());
        if (null != cLmsInt && !cLmsInt.isConverted()) {
            LmsIntegrationManager mgr = LmsIntegrationManagerFactory.getInstance();

            // integrated courses use the integration's short name
            return mgr.getIntegrationById(cLmsInt.getLmsIntegrationId()).getShortName();
        } else {
            SystemRegistryEntry sysEntry = SystemRegistryEntryDbLoader.Default.getInstance().loadByKey("local_institution_name");
            return sysEntry.getValue();
        }
    }

    /**
     * Builds the tab and tab-group id string from one tab id. That id is the integration's own tab
     * for a non-converted integrated course, or the system courses tab otherwise.
     */
    public String getTabTabGroupStr() throws KeyNotFoundException, PersistenceException {
        LmsIntegrationManager mgr = LmsIntegrationManagerFactory.getInstance();
        TabManager tabMgr = TabManagerFactory.getInstance();
        CourseLmsIntegration cLmsInt = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(_course.getId());
        Id tabId = null;
        if (cLmsInt != null && !cLmsInt.isConverted()) {
            LmsIntegration lmsInt = mgr.getIntegrationById(cLmsInt.getLmsIntegrationId());
            tabId = lmsInt.getTabId();
        } else {
            // The courses tab is located by the handle of TabType.courses.
            tabId = tabMgr.loadByNavigationItem(Tab.TabType.courses.getHandle()).getId();
        }

        String tabTabGrpStr = tabMgr.getTabTabGroupIdStr(null, tabId);
        return tabTabGrpStr;
    }
}
