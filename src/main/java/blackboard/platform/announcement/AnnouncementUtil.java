/*
 * Turns an announcement's link into a slash-separated location path, and decides whether an
 * announcement is inside its restriction window. getLocation needs a link whose referred-to type
 * and id are set, and loads the target with the loader for that type. isAnnouncementAvailable is
 * static and checks only the start and end dates against the current time.
 */
package blackboard.platform.announcement;

import blackboard.base.BbList;
import blackboard.data.announcement.Announcement;
import blackboard.data.content.Content;
import blackboard.data.content.Link;
import blackboard.data.discussionboard.Forum;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.Tab;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.persist.navigation.impl.TabDAO;
import blackboard.platform.intl.LocalizationUtil;

import java.util.Calendar;

public class AnnouncementUtil 
{

    /**
     * Compares the referred-to type's field name ignoring case and appends one "/"-prefixed
     * segment for each loaded item. A type that matches no branch gives an empty string.
     */
    public String getLocation(Link link) throws KeyNotFoundException, PersistenceException {
    	StringBuilder location = new StringBuilder();
    	String linkType = link.getReferredToType().toFieldName();
    	
    	if("CONTENT".equalsIgnoreCase(linkType)) {
    		BbList<Content> contentList = null;
    		contentList  = ContentDbLoader.Default.getInstance().loadContentPath(link.getReferredToId(), null);
    		// Appends one segment per item, in the order loadContentPath returns them, so titles A
    		// then B give "/A/B".
    		for (Content content: contentList) {
				location.append("/").append(content.getTitle());
			}
    	} else if("FORUM".equalsIgnoreCase(linkType)) {
    		Forum forum = ForumDbLoader.Default.getInstance().loadById(link.getReferredToId());
    		// The localized discussion board label comes before the forum title, so this branch
    		// gives two segments.
    		location.append("/").append(LocalizationUtil.getBundleString("design_template_item", "discussion_board.DiscussionBoard.label"));
    		location.append("/").append(forum.getTitle());
    	} else if("TOOL".equalsIgnoreCase(linkType)) {
    		NavigationItem navItem = NavigationItemDbLoader.Default.getInstance().loadById(link.getReferredToId());
    		location.append("/").append(navItem.getLabel());
    	} else if("MODULE_PAGE".equalsIgnoreCase(linkType) || "TAB".equalsIgnoreCase(linkType)) {
    		Tab tab = TabDAO.get().loadById(link.getReferredToId());
    		location.append("/").append(tab.getLabel());
    	} 
    	
    	return location.toString();
    }
    
    /**
     * A null date leaves that side open. The comparisons are strict, so a start equal to now
     * counts as started. For example, no start and an end one day ago gives false.
     */
    public static boolean isAnnouncementAvailable(Announcement announcement) {
    	boolean available = true;
    	Calendar startDate = announcement.getRestrictionStartDate();
    	Calendar endDate = announcement.getRestrictionEndDate();
    	
    	if(startDate != null) {// if startDate is not null
    		if(startDate.after(Calendar.getInstance())) {
    			// startDate is after current date, not available 
    			available = false;
    		} else if(endDate != null && endDate.before(Calendar.getInstance())){
    			// startDate but endDate is before current date, not available
    			available = false;
    		}
    	} else if(endDate != null && endDate.before(Calendar.getInstance())) { // if startDate is null and endDate is expired, not available 
    		available = false;
    	}
    	
    	return available;
    }
}
