/*
 * Turns a deployment into announcements: a system announcement, course announcements, or both,
 * according to the deployment's flags. Both paths end in deployAnnouncement, which fills an
 * Announcement with a title, body, link URL, start date, creator and position and hands it to
 * DeploymentAnnouncementHandler. The system path first looks up the course whose service level is
 * SYSTEM and posts against it. Failures in either path are logged rather than thrown, and each
 * course is tried on its own.
 */
package blackboard.platform.deployment.service.internal;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.announcement.service.AnnouncementManagerExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.DeploymentUrlManager;
import blackboard.platform.deployment.service.DeploymentUrlManagerFactory;
import blackboard.platform.deployment.util.MessageDisplayUtil;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.announcement.DeploymentAnnouncementHandler;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * The <code>DeploymentAnnouncementUtil</code> posts deployments as system and course announcements.
 */
public class DeploymentAnnouncementUtil
{
    /**
     * Creates the system and/or course announcements for the given deployment
     * 
     * @param deployment
     * @param courses
     * @param con
     * @throws IntegrationException
     */
	public static void deployToAnnouncements(Deployment deployment, List<Course> courses, Connection con)
	throws IntegrationException {		
		// Only the course path writes to this report, adding the title of each course that
		// succeeded.
		DeploymentReport errors = deployment.getErrors();
		// The two flags are checked independently, so one call may produce a system announcement
		// and course announcements.
		if (deployment.getIsSystemAnnouncement()) {
			createSystemAnnouncement(deployment, con);
		}		
		if (deployment.getIsCourseAnnouncement()) {
			createCourseAnnouncements(deployment, courses, con, errors);
		}	           
	}
			
    /**
     * Creates a system announcement
     * 
     * @param deployment
     * @param con
     */
    private static void createSystemAnnouncement(Deployment deployment, Connection con)
    {
       	try {	    	
	    	String [] fieldList = { "id", "ServiceLevelType" };
	    	// Only the id and ServiceLevelType columns are selected, which is enough to address
	    	// the system course.
	    	SimpleSelectQuery query = new SimpleSelectQuery(new FilteredDbObjectMap(CourseDbMap.MAP, fieldList));
	    	// The query gets the database of the deployment id's container before it runs.
	    	query.init(((DatabaseContainer) deployment.getId().getContainer()).getBbDatabase(), deployment.getId()
			        .getContainer());
	    	query.addWhere("ServiceLevelType", Course.ServiceLevel.SYSTEM);
	    	query.executeQuery(con);
	    	Course systemCourse = (Course) query.getResult();	
	    	
			deployAnnouncement(Deployment.DeploymentMethod.SystemAnnouncement, deployment, systemCourse, con);		
	       	
       	} catch (Exception e) {
       		LogServiceFactory.getInstance().logError("Unexpected exception", e);
       	} 	
    }	      
       
    /**
     * Creates a course announcements
     * 
     * @param deployment
     * @param courses
     * @param con
     */
    private static void createCourseAnnouncements(Deployment deployment, List<Course> courses, Connection con, DeploymentReport errors) {	
    	
    	// A null list yields no course announcements and adds nothing to the report; an empty list
    	// does the same through the loop.
    	if (null == courses) return;
    	
        // Sorting by id in a TreeSet also drops duplicates: if the list holds course 5 twice and
        // course 2 once, announcements go to 2 and then 5, one each.
        TreeSet<Course> courseSet = new TreeSet<Course>(new CourseComparator());
        courseSet.addAll(courses);

        for (Course course : courseSet) {	
	       	try {
				deployAnnouncement(Deployment.DeploymentMethod.CourseAnnouncement, deployment, course, con);	
				// Reached only when deployAnnouncement returns normally, so the report lists just
				// the courses that received an announcement.
				errors.getSuccessfulCourseOrgNames().add(course.getTitle());
	       	} catch (Exception e) {
	       		LogServiceFactory.getInstance().logError("Unexpected exception", e);
	       	} 
        }       	
    }	      
     
	private static void deployAnnouncement(Deployment.DeploymentMethod method, Deployment deployment, Course course, Connection con)
	throws PersistenceException, ValidationException {
		
		BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_instrument_core");
		String url = null;
		Announcement announcement = new Announcement();
		DeploymentAnnouncementHandler annHandler = new DeploymentAnnouncementHandler();
		FormattedText ann = null; 
		String announcementSubject = null;
		String instrumentLink = null;
		String title = bundle.getString("deployment.announce.title");	
    	DeploymentUrlManager depUrlMgr = DeploymentUrlManagerFactory.getInstance();
    	if (method == Deployment.DeploymentMethod.SystemAnnouncement) {        		
    		url = depUrlMgr.getSystemAnnouncementUrl(deployment);
    		announcement.setType(Announcement.Type.SYSTEM);
    		announcement.setIsPermanent(deployment.getIsPermanentSystemAnnouncement());
    		ann = deployment.getSystemAnnouncement();
    		announcementSubject = deployment.getSystemAnnouncementSubject();
    		instrumentLink = deployment.getSystemAnnInstLinkMessage();
    	}  else {	
	    	// The handler decides whether the course is external, and that answer becomes the last
	    	// argument of the URL lookup.
	    	if (annHandler.isExternalCourseAnnouncement(course)) {	        		
	    		url = depUrlMgr.getCourseAnnouncementUrl(deployment, course.getId(), true);
	    	} else {
	    		url = depUrlMgr.getCourseAnnouncementUrl(deployment, course.getId(), false);
	    	}
			announcement.setType(Announcement.Type.COURSE);
			announcement.setIsPermanent(deployment.getIsPermanentCourseAnnouncement());
    		ann = deployment.getCourseAnnouncement();
    		announcementSubject = deployment.getCourseAnnouncementSubject();
    		instrumentLink = deployment.getCourseAnnInstLinkMessage();
    	}	
    	
		// The body is built from the chosen announcement text, its link message and the URL picked
		// above; the title is built from the chosen subject.
		ann = MessageDisplayUtil.displayMessage(ann, instrumentLink, url, deployment, null); 
    	title = MessageDisplayUtil.displayTitle(announcementSubject, deployment, null);
    	     
        announcement.setTitle(title); 
        announcement.setCourseId(course.getId());
        announcement.setBody(ann);
        announcement.setRestrictionStartDate(deployment.getStartDate());
      	announcement.setCreatorUserId(getDeployerId());      	
     	// The position is the course's next order number, fetched each time an announcement is
     	// built.
     	announcement.setPosition(AnnouncementManagerExFactory.getInstance().getNextOrderNum(course.getId()));
		
        // Called for both methods; method tells the handler which kind of announcement this is.
        annHandler.createCourseAnnouncement(course, announcement, method, deployment, con);
	}


    /**
     * Orders courses by id alone, so two Course objects with equal ids count as one in the
     * TreeSet, and every course passed in must have a non-null id.
     */
    @SuppressWarnings("synthetic-access")
	static private class CourseComparator implements Comparator<Course>, Serializable
	{
		private static final long serialVersionUID = -583549882624839203L;
	
        @Override
		public int compare(Course o1, Course o2)
        {
        	return o1.getId().compareTo(o2.getId());
        }    	
    }
    
    /**
     * Prefers the current context's user. When that is null or the UNSET_ID instance, it falls
     * back to the user named administrator, and it returns null if that load returns null.
     */
    private static Id getDeployerId() throws PersistenceException
	{
		Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
		if (null != userId && Id.UNSET_ID != userId)
		{
			return userId;	
		} else {
			UserDbLoader loader = UserDbLoader.Default.getInstance();
			User admin = loader.loadByUserName("administrator");
			if (admin != null ) {
				return admin.getId();
			}
		}
		return null;
	}

}
