/*
 * Maps DeploymentAnnouncement objects onto the deployment_announcements table. The map is built
 * once in a static block and shared as MAP by the announcement loader and persister. Each
 * addMapping ties a bean property to a column: the id to pk1, three Id references to deployment,
 * announcement and course keys, and one string external id.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.announcement.Announcement;
import blackboard.data.course.Course;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.DeploymentAnnouncement;

public class DeploymentAnnouncementDbMap extends ReflectionObjectMap
{
    public static final DbObjectMap MAP;
    
    static {
        (MAP = new DeploymentAnnouncementDbMap(DeploymentAnnouncement.class, "deployment_announcements")).addMapping(new DbIdMapping("id", DeploymentAnnouncement.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        DeploymentAnnouncementDbMap.MAP.addMapping(new DbIdMapping("deploymentId", Deployment.DATA_TYPE, "deployment_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        DeploymentAnnouncementDbMap.MAP.addMapping(new DbIdMapping("announcementId", Announcement.DATA_TYPE, "announcement_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        DeploymentAnnouncementDbMap.MAP.addMapping(new DbStringMapping("extAnnouncementId", "ext_announcement_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        DeploymentAnnouncementDbMap.MAP.addMapping(new DbIdMapping("courseId", Course.DATA_TYPE, "course_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    }
    
    public DeploymentAnnouncementDbMap(final Class<?> objectClass, final String strTableName) {
        super(objectClass, strTableName);
    }
}
