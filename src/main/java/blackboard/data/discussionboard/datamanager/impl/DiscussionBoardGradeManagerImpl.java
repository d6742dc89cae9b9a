/*
 * Links discussion forums and threads to gradebook outcome definitions, and reads and writes the
 * per-member outcomes and attempts stored under them. A forum is tied to its definition through
 * its FORUM_GRADE_HANDLE forum property, and a thread through its link ref id. The load methods
 * resolve that handle and look the definition up by link ref id, and the points, delete and
 * grade-map methods are built on those loads. Creating a definition also makes sure the course's
 * "Discussion.name" category exists and is user defined. deleteAllOutcomes removes the forum's
 * definition, then each thread's definition, and finally the forum itself.
 */
package blackboard.data.discussionboard.datamanager.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.datamanager.DiscussionBoardGradeManagerEx;
import blackboard.data.discussionboard.datamanager.DiscussionBoardManager;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.IAttempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.gradebook.ext.AttemptDbPersister;
import blackboard.persist.gradebook.ext.OutcomeDbPersister;
import blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbLoader;
import blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbPersister;
import blackboard.persist.gradebook.ext.OutcomeDefinitionScaleDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbPersister;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gradebook support for the discussion board. This class provides methods to
 * load, create and delete the outcome definitions and outcomes that belong to
 * graded forums and threads.
 */
public class DiscussionBoardGradeManagerImpl extends DiscussionBoardManager implements DiscussionBoardGradeManagerEx {

	/**
	 * Constructs a new DiscussionBoardGradeManagerImpl.
	 */
	public DiscussionBoardGradeManagerImpl() {
	}

	@Override
	public OutcomeDefinition loadOutcomeDefinitionByForumId(Id forum_id) throws PersistenceException {
		// A forum with no handle (null or empty) is treated as ungraded, and callers receive null
		// rather than an exception.
		String uuid = this.getForumGradeHandle(forum_id);
		if (StringUtil.isEmpty(uuid))
			return null;

		// load ocd
		OutcomeDefinitionDbLoader ocLoader = OutcomeDefinitionDbLoader.Default.getInstance();
		OutcomeDefinition oc = null;

		try {
			oc = ocLoader.loadByLinkRefId(uuid);
		} catch (KeyNotFoundException e) {
			// A handle that is present but matches no definition means the gradebook link is
			// broken, so the error is rethrown with a user-facing message and the original cause.
			throw new KeyNotFoundException(
					"The connection for the gradebook has been lost. It must be redefined in Modify Forum.", e);
		}
		return oc;
	}

	/**
	 * Same lookup as the forum variant, but scoped to one course. A missing definition yields null
	 * instead of throwing, and a handle that is only whitespace counts as absent because of the
	 * trim.
	 */
	@Override
	public OutcomeDefinition loadOutcomeDefinitionByForumIdAndCourseId(Id forum_id, Id course_id)
			throws PersistenceException {
		String uuid = this.getForumGradeHandle(forum_id);
		if (uuid == null || uuid.trim().equals(""))
			return null;

		// load ocd
		OutcomeDefinitionDbLoader ocLoader = OutcomeDefinitionDbLoader.Default.getInstance();
		OutcomeDefinition oc = null;

		try {
			// A KeyNotFoundException is swallowed here, so oc stays null and null is returned.
			oc = ocLoader.loadByCourseIdAndLinkRefId(course_id, uuid);
		} catch (KeyNotFoundException e) {
		}
		return oc;
	}

	@Override
	public OutcomeDefinition loadOutcomeDefinitionByThreadId(Id thread_id) throws PersistenceException {
		String uuid = this.getThreadGradeHandle(thread_id);
		if (StringUtil.isEmpty(uuid))
			return null;

		// load ocd
		OutcomeDefinitionDbLoader ocLoader = OutcomeDefinitionDbLoader.Default.getInstance();

		// Unlike the forum lookup, a KeyNotFoundException propagates unchanged.
		// getThreadPointsPossible and deleteOutcomeDefinitionByThreadId catch it.
		OutcomeDefinition oc = ocLoader.loadByLinkRefId(uuid);
		return oc;
	}

	@Override
	public String getForumGradeHandle(Id forum_id) throws PersistenceException {
		ForumManagerImpl forumMgrImpl = new ForumManagerImpl();
		// A new ForumManagerImpl is created on every call; the handle is read as a plain forum
		// property.
		return forumMgrImpl.getForumProperty("FORUM_GRADE_HANDLE", forum_id);
	}

	public String getThreadGradeHandle(Id thread_id) throws PersistenceException {
		MessageManagerImpl messsageMgrImpl = new MessageManagerImpl();
		Message thread = messsageMgrImpl.loadById(thread_id);
		// The thread's link ref id doubles as its grade handle and is matched against the
		// definition's link id.
		return thread.getLinkRefId();
	}

	@Override
	public float getForumPointsPossible(Id forum_id) throws PersistenceException {
		OutcomeDefinition oc = this.loadOutcomeDefinitionByForumId(forum_id);
		// NaN marks an ungraded forum, so callers must test it with Float.isNaN; a comparison such
		// as x == Float.NaN is always false. A broken link still throws KeyNotFoundException from
		// the load.
		if (oc != null)
			return oc.getPossible();
		else
			return Float.NaN;

	}

	@Override
	public float getThreadPointsPossible(Id thread_id) throws PersistenceException {
		OutcomeDefinition oc = null;
		try {
			// A broken link and a missing handle both end as null here, so each returns NaN.
			oc = this.loadOutcomeDefinitionByThreadId(thread_id);
		} catch (KeyNotFoundException e) {
		}
		if (oc != null)
			return oc.getPossible();
		else
			return Float.NaN;

	}

	@Override
	public void createOutcomeDefinition(Id course_id, String title, String uuid, float points)
			throws PersistenceException, ValidationException {
		// Delegates to the five-argument form with isForumGrade set to true.
		this.createOutcomeDefinition(course_id, title, uuid, points, true);
	}

	/**
	 * Works as an upsert: an existing definition for this course and uuid is reused, otherwise a
	 * new one is made. Either way every field below is overwritten and persisted, so a second call
	 * updates the entry rather than adding another.
	 */
	@Override
	public void createOutcomeDefinition(Id course_id, String title, String uuid, float points, boolean isForumGrade)
			throws PersistenceException, ValidationException {
		// check whether the outcome definition already exists in the gradebook
		OutcomeDefinitionDbLoader ocLoader = OutcomeDefinitionDbLoader.Default.getInstance();
		OutcomeDefinition od = null;

		// get category
		OutcomeDefinitionCategory category = new OutcomeDefinitionCategory("Discussion.name");
		try {
			// Any exception from the lookup, not only a missing key, leads to a fresh definition.
			od = ocLoader.loadByCourseIdAndLinkRefId(course_id, uuid);
		} catch (Exception e) {
			// discussion board grade def does not exist in gradebook
			// create new
			od = new OutcomeDefinition();
		}

		OutcomeDefinitionCategoryDbLoader odcLoader = OutcomeDefinitionCategoryDbLoader.Default.getInstance();
		OutcomeDefinitionCategoryDbPersister odcPersister = OutcomeDefinitionCategoryDbPersister.Default.getInstance();

		try {
			// An existing category that is not user defined is flipped and saved. If the load
			// fails, the in-memory category built above gets the course id and is persisted as a
			// new row.
			category = odcLoader.loadByCourseIdAndTitle(course_id, "Discussion.name");
			if (!category.isUserDefined()) {
				category.setUserDefined(true);
				odcPersister.persist(category);
			}
		} catch (Exception e) {
			// discussion board category does not exist in gradebook
			// create new
			category.setUserDefined(true);
			category.setCourseId(course_id);
			odcPersister.persist(category);
		}

		// get default scale
		OutcomeDefinitionScaleDbLoader odsLoader = OutcomeDefinitionScaleDbLoader.Default.getInstance();
		// This call is not caught, so a failing scale load aborts the method after the category
		// may already have been saved.
		OutcomeDefinitionScale scale = odsLoader.loadByCourseIdAndTitle(course_id, "Score.title");

		od.setCourseId(course_id);
		od.setTitle(title);
		od.setCategoryId(category.getId());
		od.setScale(scale);
		od.setCalculationType(OutcomeDefinition.CalculationType.NON_CALCULATED);
		od.setScorable(true);
		od.setVisible(true);
		od.setWeight(100);
		// The link id is what loadByLinkRefId and loadByCourseIdAndLinkRefId later match against
		// the forum or thread handle.
		od.setLinkId(uuid);
		od.setPossible(points);
		od.setDeleteInd(false);
		od.setScoreProviderHandle("resource/x-bb-forumlink");

		OutcomeDefinitionDbPersister odPersister = OutcomeDefinitionDbPersister.Default.getInstance();
		odPersister.persist(od);
	}

	@Override
	public void deleteOutcomeDefinitionByForumId(Id forum_id) throws PersistenceException {
		// load oc def and delete
		OutcomeDefinition oc = this.loadOutcomeDefinitionByForumId(forum_id);
		// A forum without a handle has nothing to delete. A broken link throws
		// KeyNotFoundException from the load above.
		if (oc == null)
			return;

		OutcomeDefinitionDbPersister odPersister = OutcomeDefinitionDbPersister.Default.getInstance();
		odPersister.deleteById(oc.getId());
	}

	@Override
	public void deleteOutcomeDefinitionByThreadId(Id thread_id) throws PersistenceException {
		// load oc def by linkRefId and delete
		try {
			// KeyNotFoundException is caught below, so a thread with a broken link is silently
			// skipped.
			OutcomeDefinition oc = this.loadOutcomeDefinitionByThreadId(thread_id);
			if (oc == null)
				return;

			OutcomeDefinitionDbPersister odPersister = OutcomeDefinitionDbPersister.Default.getInstance();
			odPersister.deleteById(oc.getId());
		} catch (KeyNotFoundException e) {
		}
	}

	@Override
	public Map<Integer, List<String>> loadGradeHashByForumId(Id forum_id) throws PersistenceException {
		// A null course id makes the two-argument form fall back to the lookup that is not scoped
		// to a course.
		return this.loadGradeHashByForumId(forum_id, null);
	}

	@Override
	public Map<Integer, List<String>> loadGradeHashByForumId(Id forum_id, Id course_id) throws PersistenceException {
		// Keys are the pk1 of each outcome's course membership id. Each value is a two-element
		// list of [manual or override grade, attempt grade or ""]; for example, with no manual
		// grade and an attempt graded "8" the entry is [null, "8"]. A repeated membership
		// overwrites the earlier entry.
		Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();

		OutcomeDbLoader ocLoader = OutcomeDbLoader.Default.getInstance();

		OutcomeDefinition ocd = null;
		Attempt attempt = null;
		List<String> grades;

		// Every exception in this block is swallowed. A broken link gives an empty map, and a
		// failure partway through the loop returns the entries collected so far.
		try {
			// get ocd
			if (course_id != null && course_id.isSet())
				ocd = this.loadOutcomeDefinitionByForumIdAndCourseId(forum_id, course_id);
			else
				ocd = this.loadOutcomeDefinitionByForumId(forum_id);

			if (ocd == null)
				return map;

			// retrieve grades
			List<Outcome> outcomes = ocLoader.loadByOutcomeDefinitionId(ocd.getId());

			for (Outcome oc : outcomes) {
				attempt = oc.getAttemptBasedOnAggregationModel();
				// no first attempt but a manual grade is set: use the manual
				// grade only
				if (oc.getManualGrade() != null && oc.getFirstAttemptId() == null) {
					String strOverrideGrade = oc.getManualGrade();
					grades = new ArrayList<String>();
					grades.add(strOverrideGrade);
					grades.add("");
					map.put(((PkId) oc.getCourseMembershipId()).getPk1(), grades);
				} else {
					String strGrade = Float.toString(oc.getScore());

					String strOverrideGrade = null;
					if (strGrade == null || strGrade.equals("")) {
						grades = new ArrayList<String>();
						grades.add(oc.getGrade());
						grades.add("");

						map.put(((PkId) oc.getCourseMembershipId()).getPk1(), grades);
					} else {
						// With an attempt chosen by the outcome's aggregation model, the pair
						// holds the manual grade, which may be null, and that attempt's grade.
						if (attempt != null) {
							strOverrideGrade = oc.getManualGrade();
							strGrade = attempt.getGrade();
							grades = new ArrayList<String>();
							grades.add(strOverrideGrade);
							grades.add(strGrade);

							map.put(((PkId) oc.getCourseMembershipId()).getPk1(), grades);
						} else {
							// Without an attempt, only the manual grade is reported, paired with
							// "".
							strOverrideGrade = oc.getManualGrade();
							grades = new ArrayList<String>();
							grades.add(strOverrideGrade);
							grades.add("");
							map.put(((PkId) oc.getCourseMembershipId()).getPk1(), grades);
						}
					}
				}
			}
		} catch (Exception e) {
		}

		return map;
	}

	@Override
	public Map<Integer, List<String>> loadGradeHashByThreadId(Id thread_id) throws PersistenceException {
		// Uses the same map layout and exception handling as loadGradeHashByForumId, but for the
		// thread's definition and with no course scoping.
		Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();

		OutcomeDbLoader ocLoader = OutcomeDbLoader.Default.getInstance();

		OutcomeDefinition ocd = null;
		Attempt attempt = null;
		List<String> grades;

		try {
			// get ocd
			ocd = this.loadOutcomeDefinitionByThreadId(thread_id);
			if (ocd == null)
				return map;

			// retrieve grades
			List<Outcome> outcomes = ocLoader.loadByOutcomeDefinitionId(ocd.getId());

			for (Outcome oc : outcomes) {
				attempt = oc.getAttemptBasedOnAggregationModel();
				// no first attempt but a manual grade is set: use the manual
				// grade only
				if (oc.getManualGrade() != null && oc.getFirstAttemptId() == null) {
					String strOverrideGrade = oc.getManualGrade();
					grades = new ArrayList<String>();
					grades.add(strOverrideGrade);
					grades.add("");
					map.put(((PkId) oc.getCourseMembershipId()).getPk1(), grades);
				} else {
					String strGrade = Float.toString(oc.getScore());
					String strOverrideGrade = null;

					if (strGrade == null || strGrade.equals("")) {
						grades = new ArrayList<String>();
						grades.add(Float.toString(oc.getScore()));
						grades.add("");

						map.put(((PkId) oc.getCourseMembershipId()).getPk1(), grades);
					} else {
						if (attempt != null) {
							strOverrideGrade = oc.getManualGrade();
							strGrade = attempt.getGrade();
							grades = new ArrayList<String>();
							grades.add(strOverrideGrade);
							grades.add(strGrade);

							map.put(((PkId) oc.getCourseMembershipId()).getPk1(), grades);
						} else {
							grades = new ArrayList<String>();
							strOverrideGrade = oc.getManualGrade();
							grades.add(strOverrideGrade);
							grades.add("");
							map.put(((PkId) oc.getCourseMembershipId()).getPk1(), grades);
						}
					}
				}
			}
		} catch (Exception e) {
		}

		return map;
	}

	@Override
	public void createOutcome(OutcomeDefinition ocd, CourseMembership cm, String points) throws PersistenceException,
			ValidationException {
		// check whether outcome exists
		OutcomeDbLoader ocLoader = OutcomeDbLoader.Default.getInstance();

		Outcome oc = null;
		Calendar cal = Calendar.getInstance();

		try {
			// The definition's outcome list is refreshed from storage before searching, so
			// findOutcome sees outcomes saved since the definition was loaded.
			ocd.setOutcomes(ocLoader.loadByOutcomeDefinitionId(ocd.getId()));
			oc = ocd.findOutcome(cm.getId());
			// The modified date is set only in memory; this path does not persist the outcome
			// itself.
			oc.setModifiedDate(cal);
		} catch (Exception e) {
			// outcome does not exist
			oc = new Outcome();
			// Any exception in the lookup counts as no outcome. The new one is persisted right
			// away so it has an id to assign to the attempt below.
			oc.setCreatedDate(cal);
			oc.setOutcomeDefinitionId(ocd.getId());
			oc.setCourseMembershipId(cm.getId());

			OutcomeDbPersister ocPersister = OutcomeDbPersister.Default.getInstance();
			ocPersister.persist(oc);
		}

		// check attempt exists
		Attempt attempt = oc.getAttemptBasedOnAggregationModel();

		if (attempt == null) {
			attempt = new Attempt();
			// New attempts are recorded as completed.
			attempt.setStatus(IAttempt.Status.COMPLETED);
			attempt.setGrade(points);
			// The grade keeps the raw string, while the score must parse as a float: "7.5" gives
			// 7.5, null or "" gives 0, and a non-numeric string throws NumberFormatException out
			// of this method.
			if (points != null && !points.equals(""))
				attempt.setScore(Float.parseFloat(points + ""));
			else
				attempt.setScore(0);
			oc.addAttempt(attempt);
		} else {
			// update the existing attempt in the last position
			attempt.setGrade(points);
			if (points != null && !points.equals(""))
				attempt.setScore(Float.parseFloat(points + ""));
			else
				attempt.setScore(0);
			// The updated attempt is written back at the last index, for example index 2 when
			// there are 3 attempts.
			oc.setAttempt(oc.getAttemptCount() - 1, attempt);
		}

		// Only the attempt is persisted, so it must carry the outcome id first.
		attempt.setOutcomeId(oc.getId());

		AttemptDbPersister attemptPersister = AttemptDbPersister.Default.getInstance();
		attemptPersister.persist(attempt);
	}

	/**
	 * Only the member's last attempt is deleted; the outcome row itself remains. Any exception,
	 * including having no outcome for the member, is swallowed.
	 */
	@Override
	public void deleteOutcome(OutcomeDefinition ocd, CourseMembership cm, Id messageId, Id userId)
			throws PersistenceException {
		// check whether outcome exists
		OutcomeDbLoader ocLoader = OutcomeDbLoader.Default.getInstance();
		Outcome oc = null;

		try {
			ocd.setOutcomes(ocLoader.loadByOutcomeDefinitionId(ocd.getId()));
			oc = ocd.findOutcome(cm.getId());

			// These ids are set only on the in-memory outcome and are not persisted here.
			oc.setOutcomeDefinitionId(ocd.getId());
			oc.setCourseMembershipId(cm.getId());

			// check attempt exists
			Id attemptId = oc.getLastAttemptId();
			if (attemptId != null && attemptId.isSet()) {
				AttemptDbPersister attemptPersister = AttemptDbPersister.Default.getInstance();
				attemptPersister.deleteById(attemptId);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void deleteAllOutcomes(Id forum_id) throws PersistenceException {
		MessageManagerImpl messageMgrImpl = new MessageManagerImpl();
		ForumManagerImpl forumMgr = new ForumManagerImpl();

		try {
			this.deleteOutcomeDefinitionByForumId(forum_id);
			List<Message> threads = null;

			threads = messageMgrImpl.loadAllByForum(forum_id);

			// Each thread is cleaned up in its own try block, so one failing thread does not stop
			// the rest.
			if (threads != null && threads.size() != 0) {
				// delete grades for all threads within a forum
				for (int i = 0; i < threads.size(); i++) {
					try {
						Message thread_now = threads.get(i);
						this.deleteOutcomeDefinitionByThreadId(thread_now.getId());
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}
		// This runs outside the try block, so the forum is deleted even when definition cleanup
		// failed, for example on a broken forum link, which also skips the thread loop.
		forumMgr.deleteById(forum_id);
	}
}
