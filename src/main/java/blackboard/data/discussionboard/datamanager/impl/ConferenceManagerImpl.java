/*
 * Manages discussion-board conferences: it finds the conference for a course or group, loads
 * system-wide conferences, saves, deletes and reorders them, and builds per-user dashboard data.
 * Most methods hand off to the default loader and persister singletons. loadById also loads the
 * conference's owner record, attaches it to the conference and copies the owner's target id into
 * the course or group field. getConferenceOwnerType and getEnclosingCourse read that attached
 * owner, so they expect a conference that has been through loadById.
 */
package blackboard.data.discussionboard.datamanager.impl;

import blackboard.base.BbEnum;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumStatus;
import blackboard.data.discussionboard.datamanager.ConferenceManagerEx;
import blackboard.data.discussionboard.datamanager.DiscussionBoardManager;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.discussionboard.ConferenceDbPersister;
import blackboard.persist.discussionboard.ConferenceOwnerDbLoader;
import blackboard.persist.discussionboard.impl.ConferenceDbLoaderImpl;
import blackboard.persist.discussionboard.impl.ConferenceDbMap;
import blackboard.persist.gradebook.ext.GradebookCourseMembershipDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConferenceManagerImpl extends DiscussionBoardManager implements ConferenceManagerEx {

	/**
	 * Returns null when the loader finds no conference for the course. Loader exceptions pass to
	 * the caller.
	 */
	public Id getConferenceIdFromCourseId(Id course_id) throws PersistenceException, KeyNotFoundException {

		Conference conf = ConferenceDbLoader.Default.getInstance().loadByCourseId(course_id);
		if (conf != null)
			return conf.getId();

		return null;
	}

	/**
	 * Get the conference ID for a given group. If there is no conference
	 * associated with this given group, return null.
	 * 
	 * @param group_id
	 * @return
	 * @throws PersistenceException
	 * @throws KeyNotFoundException
	 */
	public Id getConferenceIdFromGroupId(Id group_id) throws PersistenceException, KeyNotFoundException {
		Conference conf = ConferenceDbLoader.Default.getInstance().loadByGroupId(group_id);
		if (conf != null)
			return conf.getId();
		return null;
	}

	/**
	 * Gives null when the conference has no attached owner or the owner name's field name is
	 * empty. Otherwise the field name is turned back into an OwnerType constant through
	 * BbEnum.fromFieldName.
	 */
	public ConferenceOwner.OwnerType getConferenceOwnerType(Conference conf){
		if(conf.getOwner()!=null){
			String name = conf.getOwner().getOwnerName().toFieldName();
			if((name!=null)&&!name.equals("")){
				return ((ConferenceOwner.OwnerType) BbEnum.fromFieldName(name,ConferenceOwner.OwnerType.class));
			}
		}
		return null;
	}
	
	/**
	 * Each branch reloads the ConferenceOwner by the attached owner's id and uses its owner id. A
	 * group owner needs one more hop, from group to its course. Any other owner type, or no owner,
	 * gives null.
	 */
	public Course getEnclosingCourse(Conference conf) throws PersistenceException{
		
		ConferenceOwner.OwnerType type = getConferenceOwnerType(conf);
		
		// Reference comparison works here because getConferenceOwnerType returns the enum constant
		// that fromFieldName resolves.
		if(ConferenceOwner.OwnerType.COURSE==type)
		{
			Id confOwnerId = conf.getOwner().getId();
			ConferenceOwner co = ConferenceOwnerDbLoader.Default.getInstance().loadById(confOwnerId);
			Course course = CourseDbLoader.Default.getInstance().loadById(co.getOwnerId());
			return course;
		}
		else if(ConferenceOwner.OwnerType.GROUP==type)
		{
			Id confOwnerId = conf.getOwner().getId();
			ConferenceOwner co = ConferenceOwnerDbLoader.Default.getInstance().loadById(confOwnerId);
			Group group = GroupDbLoader.Default.getInstance().loadById(co.getOwnerId());
			Id courseId  = group.getCourseId();
			Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
			return course;
		}
		return null;
	}
	
	public List<Conference> loadSystemConferences(boolean isAvailable) throws KeyNotFoundException, PersistenceException {

		return ConferenceDbLoader.Default.getInstance().loadSystemConferences(isAvailable, null, null);
	}

	/**
	 * Same as calling the one-argument form with isAvailable set to false. No map or extra loader
	 * argument is passed.
	 */
	public List<Conference> loadSystemConferences() throws KeyNotFoundException, PersistenceException {

		return this.loadSystemConferences(false);
	}

	/**
	 * The caller's map is passed on, so it decides which columns are filled in.
	 */
	public List<Conference> loadSystemConferences(boolean isAvailable, DbObjectMap map) throws KeyNotFoundException, PersistenceException {

		return ConferenceDbLoader.Default.getInstance().loadSystemConferences(isAvailable, map, null);
	}

	public List<Conference> loadAvailableSystemConferencesById(List<Id> confIds) throws KeyNotFoundException, PersistenceException {

		// Build our own version of the db object map
		String[] _fields = { "Title", "Description", "id", "Position", "Icon" };
		// Narrows the conference mapping to the five fields listed above for this lookup by ids.
		DbObjectMap map = new FilteredDbObjectMap(ConferenceDbMap.MAP, _fields);

		List<Conference> confs = ConferenceDbLoader.Default.getInstance().loadSystemConferencesByIds(confIds, map);

		return confs;
	}

	public void deleteById(Id id) throws PersistenceException {
		ConferenceDbPersister.Default.getInstance().deleteById(id);

	}

	/**
	 * Renumbers the system conferences in the order the loader returns them, starting at 1. For
	 * example, three conferences get positions 1, 2 and 3. Each one is saved on its own as it is
	 * renumbered.
	 */
	public void resetPosition() throws PersistenceException, ValidationException {

		List<Conference> sysconfs = this.loadSystemConferences();

		for (int i = 0; i < sysconfs.size(); i++) {
			Conference conf_now = sysconfs.get(i);
			conf_now.setPosition(i + 1);
			this.save(conf_now);
		}

	}

	public void save(Conference conference) throws PersistenceException, ValidationException {

		ConferenceDbPersister.Default.getInstance().persist(conference);
	}

	public Conference loadById(Id id) throws PersistenceException {

		Conference conf = ConferenceDbLoader.Default.getInstance().loadById(id);

		ConferenceOwner conf_owner = null;

		// The owner is looked up only when the owner id is non-null and set. Otherwise conf_owner
		// stays null, and setOwner below clears any owner, so getConferenceOwnerType later returns
		// null.
		if (conf.getConferenceOwnerId() != null && conf.getConferenceOwnerId().isSet()) {
			conf_owner = ConferenceOwnerDbLoader.Default.getInstance().loadById(conf.getConferenceOwnerId());

			// A COURSE owner fills courseId and a GROUP owner fills groupId. Any other owner name
			// leaves both unchanged.
			if (ConferenceOwner.OwnerType.COURSE.equals(conf_owner.getOwnerName())) {
				conf.setCourseId(conf_owner.getOwnerId());
			} else if (ConferenceOwner.OwnerType.GROUP.equals(conf_owner.getOwnerName())) {
				conf.setGroupId(conf_owner.getOwnerId());
			}
		}

		conf.setOwner(conf_owner);

		return conf;
	}

	public List<CourseMembership> loadUsersByCourseId(Id id) throws PersistenceException {
		return CourseMembershipDbLoader.Default.getInstance().loadByCourseId(id, null, true);
	}

	public List<CourseMembership> loadGradebookUsersByCourseId(Id id) throws PersistenceException {
	    // Uses a gradebook-specific membership loader built on the database persistence manager
	    // instead of the default CourseMembershipDbLoader.
	    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
	    GradebookCourseMembershipDbLoader cmLoader = new GradebookCourseMembershipDbLoader(pm);
		return cmLoader.loadByCourseId(id, null, true);
		
	}

	public List<CourseMembership> loadUsersByGroupId(Id id) throws PersistenceException {

        return ConferenceDbLoader.Default.getInstance().loadUserMembershipsByGroupId(id);
	}

	public void reposition(Id conf_id, int position) throws PersistenceException {

		ConferenceDbPersister.Default.getInstance().reposition(conf_id, position);

	}

	/**
	 * Returns one entry per group of the course, in loader order, and then the course's own
	 * conference last. For example, two groups give three entries. A group without a conference
	 * adds whatever loadByGroupId returns for it.
	 */
	public List<Conference> loadByCourseId(Id id) throws PersistenceException {
		List<Group> groupList = GroupDbLoader.Default.getInstance().loadByCourseId(id);

		List<Conference> ls = new ArrayList<Conference>();

		if (groupList != null && groupList.size() > 0) {

			for (int i = 0; i < groupList.size(); i++) {
				Conference groupConf = ConferenceDbLoader.Default.getInstance().loadByGroupId(groupList.get(i).getId());
				ls.add(groupConf);
			}
		}

		Conference confCourse = ConferenceDbLoader.Default.getInstance().loadByCourseId(id);
		ls.add(confCourse);
		return ls;
	}

	public List<Conference> loadWithStatusByCourseId(Id id) throws PersistenceException {

		List<Conference> sysconfs = null;

		try {
			// Each conference is reloaded with loadById so its owner is attached. Then the owner
			// record is loaded again to read its type.
			sysconfs = ConferenceDbLoader.Default.getInstance().loadConferenceWithStatusByCourseId(id);
			if (sysconfs != null && sysconfs.size() != 0) {
				for (int i = 0; i < sysconfs.size(); i++) {
					Id conf_id = sysconfs.get(i).getId();
					Conference con = this.loadById(conf_id);

					Id ownerId = con.getOwner().getId();
					ConferenceOwner owner = ConferenceOwnerDbLoader.Default.getInstance().loadById(ownerId);

					String type = owner.getOwnerName().toFieldName();

					// Only for group-owned conferences, the list element's conferenceOwnerId is
					// replaced by the group's id itself. Course-owned entries keep the value the
					// loader set.
					if (type.equals(ConferenceOwner.OwnerType.GROUP.toFieldName())) {
						Id groupId = owner.getOwnerId();
						sysconfs.get(i).setConferenceOwnerId(groupId);
					}
				}
			}

		} catch (Exception e) {
			// Any failure in the loop, including a missing owner, is rethrown as a
			// PersistenceException wrapping the cause.
			throw new PersistenceException(e);
		}

		return sysconfs;
	}
	
	public List <Forum>  loadDashboardDetails (Id course_id, Id user_id, CourseMembership cm) throws PersistenceException {
		List <Forum> forums = null;
		OutcomeDefinition ocd = null;
		Outcome oc = null;
		ForumStatus forumS = null;
		OutcomeDbLoader ocLoader = OutcomeDbLoader.Default.getInstance();
		DiscussionBoardGradeManagerImpl _gradeMgr = new DiscussionBoardGradeManagerImpl();
		ForumManagerImpl forumMgrImpl = new ForumManagerImpl();
		
		// Each forum title is then replaced with the title from a full forum load.
		forums = ConferenceDbLoader.Default.getInstance().loadDashboardDetails(course_id, user_id);
		try {
			for (int i = 0; i < forums.size(); i++) {
				Forum forum = forums.get(i);
				forum.setTitle(forumMgrImpl.loadById(forum.getId()).getTitle());
				
				forumS = forum.getStatus();
				// Every failure in the grade chain sets the grade to an empty string and moves on
				// to the next forum. This covers no outcome definition, no outcome for this
				// membership, no attempt, or a null cm.
				try {
					ocd = _gradeMgr.loadOutcomeDefinitionByForumIdAndCourseId(forum.getId(), course_id);
					// The outcome is keyed by the course membership id, so cm has to be the user's
					// membership in course_id.
					oc = ocLoader.loadByOutcomeDefinitionIdAndCourseUserId(ocd.getId(), cm.getId());	
					Attempt attempt = oc.getAttemptBasedOnAggregationModel();						
					forumS.setGrade(attempt.getGrade());
				} catch (Exception e) {
					forumS.setGrade("");
				}
			}
		} catch (Exception e) {
			
		}
		
		return forums;
	}
	
	public Id getSystemOwnerId() {

		// Returns the static system conference id held by the loader implementation.
		return ConferenceDbLoaderImpl.system_conf_id;

	}
	
	public boolean checkForumName(String forumName, Id conferenceId) {
		ForumManagerImpl forumMgrImpl = new ForumManagerImpl();
		boolean isSameName = false;
		try {
			List<Forum> forumInConf = forumMgrImpl.loadByConferenceId(conferenceId);
			
			Iterator<Forum> iterForum = forumInConf.iterator();
			// Titles are map keys, so two forums with the same title take up one entry. The later
			// one wins, which does not change the yes-or-no result.
			Map<String, Forum> mapForum = new HashMap<String, Forum>();
			while(iterForum.hasNext()){
				Forum agFr = iterForum.next();
				mapForum.put(agFr.getTitle(), agFr);
			}
			// Matching is exact and case-sensitive. "General" does not match "general".
			if(mapForum.get(forumName) != null){
				isSameName = true;
			}
		} catch (Exception e) {
			
		}
		// False when no forum has that title, and also when loading the forums throws.
		return isSameName;	
	}

}
