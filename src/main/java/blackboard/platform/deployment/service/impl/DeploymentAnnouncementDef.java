/*
 * Names the bean property keys of a deployment announcement; each value equals a property name
 * mapped in DeploymentAnnouncementDbMap, not a column name.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.BbObjectDef;

public interface DeploymentAnnouncementDef extends BbObjectDef
{
    public static final String DEPLOYMENT_PK1 = "deploymentId";
    public static final String ANNOUNCEMENT_PK1 = "announcementId";
    public static final String EXT_ANNOUNCEMENT_INFO = "extAnnouncementId";
    public static final String COURSE_PK1 = "courseId";
}
