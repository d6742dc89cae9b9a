package blackboard.platform.announcement.service.impl;

import blackboard.data.announcement.Announcement;
import blackboard.data.announcement.ExtendedAnnouncement;
import blackboard.data.content.Link;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.announcement.impl.AnnouncementDbMap;
import blackboard.persist.content.LinkDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.announcement.AnnouncementUtil;
import blackboard.platform.announcement.service.AnnouncementManagerEx;
import blackboard.platform.nautilus.NotificationException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/*  Implementation for announcement management - adds loading of
 * extended announcements by user and by course.
 * Implements AnnouncementManager.java and AnnouncementManagerEx.java
 */

public class AnnouncementManagerExImpl extends AnnouncementManagerImpl
        implements AnnouncementManagerEx
{
    public AnnouncementManagerExImpl()
    {
    }

    // external queries

    private static String GET_ANNOUNCEMENT_LIST_ALL =
            "announcement/announcement/announcement.get_announcement_list_all";
    /**
     * These are names of externally defined queries. The parameter names bound below ("course_id",
     * "user_id", "since_date", "announce_type") and the "observer" variable must match what those
     * queries expect.
     */
    private static String GET_ANNOUNCEMENT_LIST_SINCE =
            "announcement/announcement/announcement.get_announcement_list_since";
    private static String GET_ANNOUNCEMENT_LIST_FOR_COURSE_SINCE =
            "announcement/announcement/announcement.get_announcement_list_for_course_since";
    private static String GET_ANNOUNCEMENT_LIST_FOR_COURSE_ALL =
            "announcement/announcement/announcement.get_announcement_list_for_course_all";
    private static String GET_ANNOUNCEMENT_LIST_FOR_COURSE =
            "announcement/announcement/announcement.get_announcement_list_for_course";
    // by annoncement type
    private static String GET_ANNOUNCEMENT_LIST_FOR_ANNOUNCE_TYPE =
            "announcement/announcement/announcement.get_announcement_list_for_announce_type";
    private static String GET_ANNOUNCEMENT_LIST_FOR_ANNOUNCE_TYPE_SINCE =
            "announcement/announcement/announcement.get_announcement_list_for_announce_type_since";
    
    private static String GET_ANNOUNCEMENT_LIST_FOR_COURSE_ALL_WITH_UNAVAILABLE =
            "announcement/announcement/announcement.get_announcement_list_for_course_all_with_unavailable";

    // shared empty list returned when a query finds nothing
    static ArrayList<ExtendedAnnouncement> EMPTY_EXTENDED_ANNOUNCEMENT =
            new ArrayList<ExtendedAnnouncement>();


    /**
     * Retrieve a list of ExtendedAnnouncement for the given course.
     *
     * @param courseId - course
     * @param needAdminAnnouncements - whether to include announcements posted by administrators
     * @return list of ExtendedAnnuncements
     * @throws NotificationException
     */

    @Override
    public List<ExtendedAnnouncement> loadExtendedByCourse(Id courseId, boolean needAdminAnnouncements)
    {
        // A null or unset course returns an empty list without querying. The check uses ==, so
        // only the UNSET_ID instance itself is caught.
        if (courseId == null || courseId == Id.UNSET_ID)
        {
            return Collections.emptyList();
        }

        // needAdminAnnouncements selects the "_all" query; otherwise the plain course query runs.
        ExternalSelectQuery query = null;

    	// always add the course id.
    	query = ExternalQueryFactory.getInstance().loadSelect(
                    (needAdminAnnouncements ? GET_ANNOUNCEMENT_LIST_FOR_COURSE_ALL : GET_ANNOUNCEMENT_LIST_FOR_COURSE),
                    AnnouncementDbMap.MAP);
            // Here the Id itself is bound, whereas loadExtendedByCourseAndDateSince binds its raw
            // pk1.
            query.setValue("course_id", courseId);

        // run the query and return the object list.
        return executeExternalQuery(query);
    }
    
    // includes announcements that are not currently available
    @Override
    public List<ExtendedAnnouncement> loadExtendedByCourseWithUnavailable(Id courseId)
    {
        if (courseId == null || courseId == Id.UNSET_ID)
        {
            return Collections.emptyList();
        }

        ExternalSelectQuery query = null;

    	// always add the course id.
    	query = ExternalQueryFactory.getInstance().loadSelect(
                    GET_ANNOUNCEMENT_LIST_FOR_COURSE_ALL_WITH_UNAVAILABLE,
                    AnnouncementDbMap.MAP);
            query.setValue("course_id", courseId);

        // run the query and return the object list.
        return executeExternalQuery(query);
    }
    
    /**  
	 * Retieve a list of ExtendedAnnoucements for a given user.
	 * @param userId 	- The user whose announcements will be retrieved.
     * @param systemRole - the user's SystemRole.
	 * @return			- a list of ExtendedAnoucements for the user.  
	 * @throws NotificationException 
     */

    @Override
    public List<ExtendedAnnouncement> loadExtendedByUser(Id userId,
                                                         User.SystemRole systemRole)
    {
        if (userId == null || userId == Id.UNSET_ID)
        {
            return Collections.emptyList();
        }

        ExternalSelectQuery query = null;
        // userId must be a PkId; the cast below throws ClassCastException otherwise.
        query = ExternalQueryFactory.getInstance().loadSelect(
                GET_ANNOUNCEMENT_LIST_ALL, AnnouncementDbMap.MAP);
        // Set the user, then the observer flag
        query.setValue("user_id", ((PkId) userId).getPk1());
        // Observer is passed with setVariable, not setValue like the other parameters, and is true
        // only for the OBSERVER system role.
        query.setVariable("observer", systemRole == User.SystemRole.OBSERVER);

        // run the query and return the object list.
        return executeExternalQuery(query);
    }

    /**  
	 * Retrieve a list of ExtendedAnnoucements for the given course that are more recent then the given
     * calendar date.
	 *
     * @param courseId id of the course
     * @param sinceDate calendar containing the beginning date
     * @return			list of ExtendedAnnouncements
	 * @throws NotificationException 
	 */

    @Override
    public List<ExtendedAnnouncement> loadExtendedByCourseAndDateSince(
            Id courseId, Calendar sinceDate)
    {
        if (courseId == null || courseId == Id.UNSET_ID)
        {
            return Collections.emptyList();
        }

        ExternalSelectQuery query =
                ExternalQueryFactory.getInstance().loadSelect(
                        GET_ANNOUNCEMENT_LIST_FOR_COURSE_SINCE,
                        AnnouncementDbMap.MAP);
        // courseId must be a PkId here; the cast throws ClassCastException otherwise.
        query.setValue("course_id", ((PkId) courseId).getPk1());
        // sinceDate must not be null. The NullPointerException is raised here, before
        // executeExternalQuery, so it is not wrapped in NotificationException.
        query.setValue("since_date", new Timestamp(sinceDate.getTime().getTime()));
        // run the query and return the object list.
        return executeExternalQuery(query);
    }

    /**  
	 * list of annoucements for a user by user id and annoucement type.
	*
	 * @param announceType - character type of announce type
	 * @param userId - The user whose announcements will be retrieved.
     * @param systemRole - the user's SystemRole.
     * @param dtSince - if supplied, only look for posts after this date
     * @return			list of ExtendedAnnoucements
	*
	 * @exception NotificationException 
	 */
    @Override
    public List<ExtendedAnnouncement> loadExtendedByUserAndType(char announceType,
                                                                Id userId,
                                                                User.SystemRole systemRole, Calendar dtSince)
    {
        if (userId == null || userId == Id.UNSET_ID)
        {
            return Collections.emptyList();
        }

        ExternalSelectQuery query = null;
        // A null dtSince selects the query without a date bound, and since_date is then left
        // unset.
        String queryName = (dtSince == null) ?
                		GET_ANNOUNCEMENT_LIST_FOR_ANNOUNCE_TYPE : 
                		GET_ANNOUNCEMENT_LIST_FOR_ANNOUNCE_TYPE_SINCE;

        query = ExternalQueryFactory.getInstance().loadSelect(queryName,
                    AnnouncementDbMap.MAP);
        // add announcement type
        query.setValue("announce_type", Character.toString(announceType));

        // set the userId in query
        query.setValue("user_id", userId);
        // Set the observer flag
        query.setVariable("observer", systemRole == User.SystemRole.OBSERVER);
        if (dtSince != null) {
        	query.setValue("since_date", new Timestamp(dtSince.getTime().getTime()));
        }

        // run the query and return the object list.
        return executeExternalQuery(query);
    }

    @Override
    public List<ExtendedAnnouncement> loadExtendedByUserAndDateSince(
            Id userId,
            Calendar sinceDate,
            User.SystemRole systemRole)
    {
        if (userId == null || userId == Id.UNSET_ID)
        {
            return Collections.emptyList();
        }

        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
                GET_ANNOUNCEMENT_LIST_SINCE, AnnouncementDbMap.MAP);
        // sinceDate must not be null. This runs outside the try in executeExternalQuery, so the
        // failure is not wrapped.
        query.setValue("since_date", new Timestamp(sinceDate.getTime().getTime()));
        // Then the user, then the observer flag
        query.setValue("user_id", userId);
        // Same observer rule as the other user queries: true only for the OBSERVER role.
        if (systemRole == User.SystemRole.OBSERVER)
        {
            query.setVariable("observer", true);
        }
        else
        {
            query.setVariable("observer", false);
        }

        // run the query and return the object list.
        return executeExternalQuery(query);
    }

    // Shared method
    private List<ExtendedAnnouncement> executeExternalQuery(ExternalSelectQuery query)
    {
        // Runs once per result row. Every query passed here must return the firstname, lastname
        // and course_name columns alongside the announcement columns.
        query.setRowHandler(new RowHandler() {
            @Override
            public Object processRow(SelectQuery query, ResultSet rst)
                    throws SQLException, PersistenceException
            {
                // unmarshall the announcement and pull out the first/last
                // and the course names if present.
                Announcement an = (Announcement) ((ExternalSelectQuery) query).getUnmarshaller().unmarshall();

                ExtendedAnnouncement extendedAnnouncement =
                        new ExtendedAnnouncement(an);

                // DbUtil.getString reads these by column name from the current row.
                extendedAnnouncement.setFirstName(DbUtil.getString(rst, "firstname"));
                extendedAnnouncement.setLastName(DbUtil.getString(rst, "lastname"));
                // set the course name, if 'null' will be leaving this blank
                extendedAnnouncement.setCourseName(DbUtil.getString(rst, "course_name"));

                // Set the availability flag.
                extendedAnnouncement
                        .setAvailable(AnnouncementUtil.isAnnouncementAvailable(an));
                
                // A missing link shows up as KeyNotFoundException and leaves the announcement with
                // no link, URL or link title. Any other PersistenceException leaves processRow and
                // ends as the NotificationException below.
                Link link = null;
                try {
					link = LinkDbLoader.Default.getInstance().loadByReferrerIdAndType(an.getId(), Link.ReferrerType.ANNOUNCEMENT);
				} catch (KeyNotFoundException knfe) {
					// ignore the exception 
				}
				if(link != null) {
					extendedAnnouncement.setLink(link);

					// For example: /webapps/blackboard/content/launchLink.jsp?ann_id=<announcement
					// id>&course_id=<course id>&mode=view. The course id must be set, or
					// getCourseId().toExternalString() fails.
					StringBuilder result = new StringBuilder("/webapps/blackboard/content/launchLink.jsp?ann_id=");
					result.append(extendedAnnouncement.getAnnouncement().getId().toExternalString());
					result.append("&course_id=").append(
							extendedAnnouncement.getAnnouncement().getCourseId().toExternalString());
					result.append("&mode=").append("view");
					extendedAnnouncement.setUrl(result.toString());
					
					// getLocation runs outside the try above, so a link whose target cannot be
					// loaded fails the whole query instead of being skipped.
					String strLocation = new AnnouncementUtil().getLocation(link);
					// An empty path means the link type was not one getLocation handles, so the
					// announcement title is used instead.
					if("".equals(strLocation)) {
						strLocation = extendedAnnouncement.getAnnouncement().getTitle();
					}
					extendedAnnouncement.setLinkTitle(strLocation);
				}

                return extendedAnnouncement;
            }
        });

        try
        {
            query.run();

            // Then get the collection back
            QueryLoader<ExtendedAnnouncement> loader =
                    new QueryLoader<ExtendedAnnouncement>();
            // The results are the objects returned by processRow, in row order.
            List<ExtendedAnnouncement> results = loader.getResults(query);

            // If the collection is not empty, return it.
            if (!CollectionUtils.isEmpty(results))
            {
                return results;
            }
            else
            {
                // Return the shared empty list
                return EMPTY_EXTENDED_ANNOUNCEMENT;
            }
        }
        catch (Exception exc)
        {
            // Any failure, including one thrown inside the row handler, is rethrown here. The
            // public methods do not declare it, so NotificationException has to be unchecked for
            // this to compile.
            throw new NotificationException(
                    "Error attempting to load available announcements", exc);
        }
    }

    /**
     * Provide the next available ORDER_NUM
     *
     * @param courseId
     * @return
     */
    @Override
    public int getNextOrderNum(Id courseId)
    {
        // The highest order number among all the course's announcements, unavailable ones
        // included, as they keep their numbers too.
        int maxOrderNum = 0;

        try
        {
            for (ExtendedAnnouncement extAnnouncement : loadExtendedByCourseWithUnavailable(courseId))
            {
                maxOrderNum = Math.max(maxOrderNum, extAnnouncement.getAnnouncement().getPosition());
            }
        }
        catch (Exception ex)
        {
            // A failed load is only printed, so the method then returns 1.
            ex.printStackTrace();
        }

        return maxOrderNum + 1;
    }
}
