/*
 * Publishes and withdraws the announcements tied to a deployment. When the course belongs to a
 * non-converted integration, the announcement goes through that integration's announcement
 * provider; otherwise it is saved locally. Each creation records a DeploymentAnnouncement row on
 * the caller's connection. That row holds either the local announcement id or the external course
 * and announcement ids. Deletion reads those rows back by deployment id and uses whichever id is
 * present to choose between local deletion and a provider call.
 */
package blackboard.platform.integration.announcement;

import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.data.course.Course;
import blackboard.data.course.CourseCourse;
import blackboard.data.course.CourseCourseManager;
import blackboard.data.course.CourseCourseManagerFactory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbPersister;
import blackboard.platform.announcement.service.AnnouncementManagerFactory;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.DeploymentAnnouncement;
import blackboard.platform.deployment.service.internal.DeploymentAnnouncementDbLoader;
import blackboard.platform.deployment.service.internal.DeploymentAnnouncementDbPersister;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.exchange.AnnouncementXO;
import blackboard.platform.integration.provider.AnnouncementProvider;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.util.List;

public class DeploymentAnnouncementHandler {

    /**
     * Takes the local path when the method is SystemAnnouncement or the course has no live
     * integration. Otherwise it fills an AnnouncementXO from the announcement and passes it to the
     * integration's provider. Both paths end by persisting a DeploymentAnnouncement that links the
     * deployment to what was created.
     */
    public void createCourseAnnouncement(Course course, Announcement announcement, Deployment.DeploymentMethod method, Deployment deployment, Connection con) throws PersistenceException,
            ValidationException, IntegrationException {
        // Stays null unless the course has a non-converted integration, and a null value here
        // forces the local path below.
        Id integrationId = null;
        AnnouncementXO announcementXO = new AnnouncementXO();
        DeploymentAnnouncement depAnn = new DeploymentAnnouncement();

        CourseLmsIntegration cLmsInt = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(course.getId());
        // A converted integration counts as none: the XO is left unfilled and integrationId stays
        // null.
        if (cLmsInt != null && !cLmsInt.isConverted()) {
            announcementXO.setCourseLmsInt(cLmsInt);
            integrationId = cLmsInt.getLmsIntegrationId();

            //load the course's parent
            CourseCourse parentCourse = null;
            CourseCourseManager courseCourseMgr = CourseCourseManagerFactory.getInstance();
            parentCourse = courseCourseMgr.loadParent(course.getId());
            //Configure parentCourseLmsInt param
            if (parentCourse != null) {
                Id parentCourseId = parentCourse.getParentCourseId();
                CourseLmsIntegration parentCourseLmsInt = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(parentCourseId);
                announcementXO.setParentCourseLmsInt(parentCourseLmsInt);
            } else {
                announcementXO.setParentCourseLmsInt(null);
            }
        }

        if (method == Deployment.DeploymentMethod.SystemAnnouncement || null == integrationId) {
            // save it to the course; also used when no integration is found for the course
            AnnouncementManagerFactory.getInstance().saveAnnouncement(announcement, null);
            // Only the local announcement id is recorded here, with course and external ids left
            // unset. deleteCourseAnnouncement relies on this to tell local rows from external
            // ones.
            depAnn.setAnnouncementId(announcement.getId());
            depAnn.setDeploymentId(deployment.getId());

            DeploymentAnnouncementDbPersister p = DeploymentAnnouncementDbPersister.Default.getInstance();
            p.persist(depAnn, con);
        } else {
            announcementXO.setBody(announcement.getBody().getText());
            announcementXO.setTitle(announcement.getTitle());
            // The XO keeps its own copy of this start date.
            announcementXO.setStartDate(announcement.getRestrictionStartDate().getTime());
            announcementXO.setPermanent(announcement.getIsPermanent());

            AnnouncementProvider provider = LmsProviderFactory.getAnnouncementProvider(integrationId);
            // A missing provider is logged and raised as IntegrationException, so no
            // DeploymentAnnouncement row is written for it.
            if (null == provider) {
                String fmt = "Deployment failed for course %s because integration %s does not have an AnnouncementProvider";
                String msg = String.format(fmt, course.getId().toExternalString(), integrationId.toExternalString());
                LogServiceFactory.getInstance().logError(msg);
                throw new IntegrationException(msg);
            } else {
                try {
                    // Any exception from the provider is wrapped and rethrown, so nothing is
                    // persisted. On success, the external ids the provider set on the XO are read
                    // back below.
                    provider.createAnnouncement(announcementXO);
                } catch (Exception e) {
                    throw new IntegrationException("External LMS Course Announcement could not be created", e);
                }
            }

            depAnn.setDeploymentId(deployment.getId());
            // getExtCourseId falls back to the course integration's course id when no external
            // course id was set on the XO.
            depAnn.setCourseId(announcementXO.getExtCourseId());
            // The long id is stored as its decimal string: 42 becomes "42". If it was never set,
            // the default 0 is stored as "0".
            depAnn.setExtAnnouncementId(String.valueOf(announcementXO.getExtAnnouncementId()));
            DeploymentAnnouncementDbPersister p = DeploymentAnnouncementDbPersister.Default.getInstance();
            p.persist(depAnn, con);
        }

    }

    /**
     * Removes every announcement recorded for the deployment. Rows holding an announcement id are
     * deleted locally; the others go through the provider of their course's integration. A course
     * no longer integrated, or an integration without a provider, only logs a warning and the loop
     * continues. A provider failure raises IntegrationException and stops the remaining rows.
     */
    public void deleteCourseAnnouncement(Deployment deployment, Connection con) throws PersistenceException {
        Id integrationId = null;
        // One XO is reused for every row; each external row overwrites its course integration and
        // announcement id before the provider call.
        AnnouncementXO announcementXO = new AnnouncementXO();
        List<DeploymentAnnouncement> depAnns = DeploymentAnnouncementDbLoader.Default.getInstance().loadByDeploymentId(deployment.getId(), con);
        AnnouncementDbPersister ap = AnnouncementDbPersister.Default.getInstance();

        for (DeploymentAnnouncement depAnn : depAnns) {
            Id annId = depAnn.getAnnouncementId();
            if (annId != null) {
                // the announcement was saved locally
                ap.deleteById(annId, con);
            } else {
                CourseLmsIntegration cLmsInt = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(depAnn.getCourseId());
                if (null != cLmsInt && !cLmsInt.isConverted()) {
                    integrationId = cLmsInt.getLmsIntegrationId();
                    announcementXO.setCourseLmsInt(cLmsInt);
                    // The stored decimal string is parsed back into a long, so "42" gives 42. A
                    // non-numeric value throws NumberFormatException.
                    announcementXO.setExtAnnouncementId(Long.valueOf(depAnn.getExtAnnouncementId()));
                    AnnouncementProvider provider = LmsProviderFactory.getAnnouncementProvider(integrationId);
                    if (null == provider) {
                        String fmt = "Cannot delete announcement [%s in course %s] because integration %s does not have an AnnouncementProvider";
                        String msg = String.format(fmt, depAnn.getId().toExternalString(), depAnn.getCourseId().toExternalString(), integrationId.toExternalString());
                        LogServiceFactory.getInstance().logWarning(msg);
                    } else {
                        try {
                            provider.deleteAnnouncement(announcementXO);
                        } catch (Exception e) {
                            throw new IntegrationException("External LMS Course Announcement could not be deleted", e);
                        }
                    }
                } else {
                    String fmt = "Cannot delete announcement [%s] because the course is no longer integrated";
                    LogServiceFactory.getInstance().logWarning(String.format(fmt, depAnn.getId().toExternalString()));
                }
            }
        }
    }

    public boolean isExternalCourseAnnouncement(Course course) {

        return CourseIntegrationManagerFactory.getInstance().isCourseOwnedByIntegration(course.getId());
    }
}
