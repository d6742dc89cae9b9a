/*
 * Grades, clears and reads collaboration collection grades through gradebook DAOs and managers. A
 * collab object resolves to a gradable item by course id and link ref id. On a group collection, a
 * null contributor course user id targets the whole group attempt, while a non-null id targets one
 * member. Grading a member saves an attempt with a history log, and clearing resets group or
 * member attempts. getGradeData combines the visibility rules of canViewGradingResult with
 * getAttempt to build a CollabGradeData, or returns null.
 */
package blackboard.platform.collab.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.collab.CollabGradeData;
import blackboard.platform.collab.CollabGradeManager;
import blackboard.platform.collab.CollabObject;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradebookManager;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.GroupAttemptManagerFactory;
import blackboard.platform.gradebook2.impl.AttemptDAO;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.gradebook2.impl.GroupAttemptDAO;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.util.StringUtil;

import java.util.Calendar;
import java.util.Collection;

public class CollabGradeManagerImpl implements CollabGradeManager
{
  @Override
  public AttemptDetail grade(CollabObject collabObject, Id contributorCourseUserId, Id contributorGroupAttemptId, float points, String feedback, String notes)
      throws BbSecurityException, PersistenceException
  {
    // The gradable item is used straight away, so the collab object must carry a non-empty link
    // ref id that resolves to an item.
    GradableItem gradableItem = getGradableItem(collabObject);
    Id gradableItemId = gradableItem.getId();
    Calendar now = Calendar.getInstance();
    AttemptDetail attempt = null;

    // grade the whole group
    if (null != collabObject.getGroupId() && null == contributorCourseUserId)
    {
      // Whole-group grading is handed to the group attempt manager. The value returned is the copy
      // that getAttempt builds from the group attempt.
      GroupAttemptManagerFactory.getInstance().gradeGroupAttempt(contributorGroupAttemptId, collabObject.getGroupId(), gradableItemId, points, notes, feedback);
      return getAttempt(collabObject, contributorCourseUserId, contributorGroupAttemptId);
    }

    GradeDetail gradeDetail = GradeDetailDAO.get().getGradeDetail(gradableItemId, contributorCourseUserId);

    // A missing grade detail is created in memory and saved below, so the attempt can reference a
    // grade detail id through setGradeId.
    if (gradeDetail == null)
    {
      gradeDetail = new GradeDetail();
      gradeDetail.setCourseUserId(contributorCourseUserId);
      gradeDetail.setGradableItemId(gradableItemId);
    }

    // Clear the manual grade before grading the attempt
    gradeDetail.setManualGrade(null);
    // The cleared manual grade is saved first because CollabGradeData lets any non-null manual
    // grade win over the attempt grade.
    GradeDetailDAO.get().persist(gradeDetail);

    Id attemptId = GradebookManagerFactory.getInstance().getAttemptId(gradableItem, gradeDetail);

    if (Id.isValid(attemptId))
    {
      attempt = AttemptDAO.get().loadById(attemptId);
    }

    // no attempt?
    if (null == attempt)
    {
      // A new attempt is linked to the grade detail id and to the group attempt id, which may be
      // null.
      attempt = new AttemptDetail();
      attempt.setGroupAttemptId(contributorGroupAttemptId);
      attempt.setGradeId(gradeDetail.getId());
    }

    // Manual overrides are reset only for an individual collection, not for a member inside a
    // group.
    if (null == collabObject.getGroupId() && null != contributorCourseUserId)
    {
      resetOverride(gradableItem, contributorCourseUserId, gradeDetail);
    }

    // A member graded within a group attempt is flagged as override, so clearing the group grade
    // later leaves this attempt untouched.
    attempt.setOverride(null != contributorGroupAttemptId);
    attempt.setStatus(AttemptStatus.COMPLETED);
    // Joining the float to an empty string gives text such as "7.0" for 7 or "7.5" for 7.5. The
    // score keeps the numeric value.
    attempt.setGrade(points + "");
    attempt.setScore(points);
    attempt.setFeedBackToUser(feedback);
    attempt.setInstructorNotes(notes);
    attempt.setAttemptDate(now);

    AttemptDAO.get().persistAttemptGradeWithHistoryLog(attempt, "", false, true, true);

    return attempt;
  }

  @Override
  public AttemptDetail getAttempt(CollabObject collabObject, Id contributorCourseUserId, Id contributorGroupAttemptId) throws PersistenceException
  {
    // The group attempt is loaded first even for member lookups, but it becomes the result only
    // when no course user id is given.
    GroupAttempt groupAttempt = GroupAttemptDAO.get().loadById(contributorGroupAttemptId);

    if (null != groupAttempt && null == contributorCourseUserId)
    {
      // Only date, status, grade, score, feedback and notes are copied. No grade id is set, so
      // getGradeData finds no grade detail through this copy.
      AttemptDetail attempt = new AttemptDetail();
      attempt.setAttemptDate(groupAttempt.getAttemptedDate());
      attempt.setStatus(groupAttempt.getStatus());
      attempt.setGrade(groupAttempt.getGrade());
      attempt.setScore(groupAttempt.getScore());
      attempt.setFeedBackToUser(groupAttempt.getFeedbackToUser());
      attempt.setInstructorNotes(groupAttempt.getInstructorNotes());

      return attempt;
    }

    if (null == contributorCourseUserId)
    {
      return null;
    }

    GradableItem gradableItem = getGradableItem(collabObject);

    GradeDetail gradeDetail = GradeDetailDAO.get().getGradeDetail(gradableItem.getId(), contributorCourseUserId);

    if (null == gradeDetail)
    {
      return null;
    }

    Id attemptId = GradebookManagerFactory.getInstance().getAttemptId(gradableItem, gradeDetail);

    // Null is returned at each missing link: no course user id, no grade detail, or no attempt id.
    if (null == attemptId)
    {
      return null;
    }

    return AttemptDAO.get().loadById(attemptId);
  }

  @Override
  public AttemptDetail revertGrade(CollabObject collabObject, Id contributorCourseUserId)
  {
    GradableItem gradableItem = getGradableItem(collabObject);
    // No null checks are made here, so the member is expected to have a grade detail. The group
    // attempt manager restores the member's attempt to the group's grade.
    GradeDetail gradeDetail = GradeDetailDAO.get().getGradeDetail(gradableItem.getId(), contributorCourseUserId);

    Id attemptId = GradebookManagerFactory.getInstance().getAttemptId(gradableItem, gradeDetail);
    return GroupAttemptManagerFactory.getInstance().revertAttemptToGroupGrade(attemptId);
  }

  @Override
  public AttemptDetail clearGrade(CollabObject collabObject, Id contributorCourseUserId, Id contributorGroupAttemptId) throws PersistenceException
  {
    try
    {
      if (null != collabObject.getGroupId())
      {
        // On a group collection, clearing the whole group zeroes the group attempt. Clearing one
        // member instead reverts that member to the group's grade.
        if (null == contributorCourseUserId)
        {
          // update group attempt
          GroupAttempt groupAttempt = GroupAttemptDAO.get().loadById(contributorGroupAttemptId);
          groupAttempt.setScore(0.0);
          groupAttempt.setGrade("");
          groupAttempt.setFeedbackToUser(null);
          groupAttempt.setInstructorNotes(null);
          // The group attempt returns to a zero score, an empty grade, no comments and
          // NEEDS_GRADING.
          groupAttempt.setStatus(AttemptStatus.NEEDS_GRADING);
          GroupAttemptDAO.get().persist(groupAttempt);

          // update all not overridden user attempt
          Collection<AttemptDetail> attempts = AttemptDAO.get().loadAttemptsByGroupAttempt(groupAttempt.getId());
          for (AttemptDetail attempt : attempts)
          {
            // Overridden member attempts keep their own grade, and only their grade detail version
            // is raised. Other attempts are reset to match the group and saved with a history log
            // tagged grp_grade_update.
            if (attempt.isOverride())
            {
              // increase only version
              GradeDetailDAO.get().increaseVersion(attempt.getGradeId());
            }
            else
            {
              attempt.setScore(0.0);
              attempt.setGrade("");
              attempt.setStatus(AttemptStatus.NEEDS_GRADING);
              attempt.setFeedBackToUser(null);
              attempt.setInstructorNotes(null);

              AttemptDAO.get().persistAttemptGradeWithHistoryLog(attempt, "grp_grade_update", false, true, true);
            }

          }
        }
        else
        {
          // reset user attempt
          revertGrade(collabObject, contributorCourseUserId);
        }
      }
      else
      {
        GradableItem gradableItem = getGradableItem(collabObject);
        GradeDetail gradeDetail = GradeDetailDAO.get().getGradeDetail(gradableItem.getId(), contributorCourseUserId);
        Id attemptId = GradebookManagerFactory.getInstance().getAttemptId(gradableItem, gradeDetail);
        // An individual clear stores a score of 0.0 with the grade text "-", then removes any
        // manual override so the cleared value is the one shown.
        GradebookManagerFactory.getInstance().updateAttemptGrade(contributorCourseUserId, gradableItem.getId(), attemptId, 0.0, "-");

        resetOverride(gradableItem, contributorCourseUserId, gradeDetail);
      }
    }
    catch (Exception e)
    {
      // Every failure, including persistence errors, is rethrown unchecked with the cause wrapped.
      throw new RuntimeException(e);
    }

    // The post-clear state is read back through getAttempt, so a whole-group clear returns the
    // group copy.
    return getAttempt(collabObject, contributorCourseUserId, contributorGroupAttemptId);
  }

  @Override
  public GradableItem getGradableItem(CollabObject collabObject)
  {
    // Returns null for a null or empty link ref id. Otherwise the DAO lookup result is returned,
    // which may itself be null.
    if (StringUtil.notEmpty(collabObject.getLinkRefId()))
    {
      return GradableItemDAO.get().getGradableItemByCourseIdAndLinkRefId(collabObject.getCourseId(), collabObject.getLinkRefId());
    }
    return null;
  }

  @Override
  public boolean canViewGradingResult(CollabObject collabObject, Id currentContributorId, boolean isCurrentViewerAGrader)
  {
    boolean isCurrentContributorAGrader = false;
    boolean isGroupGrading = false;

    // With a contributor id, the membership role is checked for the gradebook modify entitlement.
    // Without one, the target counts as a group only if the collab object has a group id.
    if (currentContributorId != null)
    {
      try
      {
        CourseMembershipDbLoader loader = CourseMembershipDbLoader.Default.getInstance();
        CourseMembership theCourseMembership = (CourseMembership) loader.loadById(currentContributorId);
        if (theCourseMembership == null || theCourseMembership.getRole() == null)
        {
          // A missing membership or role denies viewing.
          return false;
        }
        isCurrentContributorAGrader = theCourseMembership.getRole().getEntitlements().has(new Entitlement("course.gradebook.MODIFY"));
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logError("Cannot get course membership due to exception ", e);
        return false;
      }
    }
    else
    {
      isGroupGrading = null != collabObject.getGroupId();
    }
    // A grader sees results for a non-grader member, or for the group attempt of a group
    // collection. Example: a grader viewing another grader falls through to false, because the
    // check below applies only to non-graders.
    if (isCurrentViewerAGrader && (!isCurrentContributorAGrader && currentContributorId != null || isGroupGrading))
    {
      return true;
    }

    if (!isCurrentViewerAGrader)
    {
      Context ctx = ContextManagerFactory.getInstance().getContext();
      if (ctx == null)
      {
        return false;
      }
      CourseMembership courseMembership = ctx.getCourseMembership();
      // A non-grader sees only their own result: the context's course membership id must equal the
      // contributor id.
      if (courseMembership != null && courseMembership.getId().equals(currentContributorId))
      {
        return true;
      }
    }

    return false;
  }

  @Override
  public CollabGradeData getGradeData(CollabObject collabObject, Id contributorCourseUserId, String contributorDisplayName, Id contributorGroupAttemptId,
      boolean isCurrentViewerAGrader) throws PersistenceException
  {
    GradableItem gradableItem = getGradableItem(collabObject);
    boolean hasGrade = (null != gradableItem);
    // Graders always qualify, and other viewers need the item marked visible to students. The
    // hasGrade test comes first so a null item is never dereferenced.
    boolean showGrade = isCurrentViewerAGrader || (hasGrade && gradableItem.isVisibleToStudents());
    // A null member id is accepted only on a group collection, where it means the group attempt.
    boolean isGradableCourseUser = (null != contributorCourseUserId || collabObject.isGroup());

    if (hasGrade && showGrade && isGradableCourseUser && canViewGradingResult(collabObject, contributorCourseUserId, isCurrentViewerAGrader))
    {
      AttemptDetail attempt = getAttempt(collabObject, contributorCourseUserId, contributorGroupAttemptId);

      AttemptDetail groupAttempt = null;
      GradeDetail gradeDetail = null;

      if (null != attempt)
      {
        // A group copy from getAttempt has no grade id set, so no grade detail is loaded for it.
        if (null != attempt.getGradeId())
        {
          gradeDetail = GradeDetailDAO.get().loadById(attempt.getGradeId());
        }

        // For an overridden member of a group, the group attempt is fetched too, so
        // CollabGradeData can show the group's grade.
        if (collabObject.isGroup() && attempt.isOverride() && null != contributorCourseUserId)
        {
          groupAttempt = getAttempt(collabObject, null, contributorGroupAttemptId);
        }
      }
      else
      {
        // With no attempt, a manual grade may still exist on the member's grade detail.
        gradeDetail = GradeDetailDAO.get().getGradeDetail(gradableItem.getId(), contributorCourseUserId);
      }

      return new CollabGradeData(collabObject, contributorCourseUserId, contributorDisplayName, contributorGroupAttemptId, attempt, groupAttempt, gradeDetail,
          gradableItem.getPoints());
    }

    return null;
  }

  private void resetOverride(GradableItem gradableItem, Id contributorCourseUserId, GradeDetail gd) throws BbSecurityException
  {
    if (null != gradableItem)
    {
      // Only an overridden grade detail is reset. Its manual score becomes 0, the manual grade
      // becomes null and both comments are emptied, with both change flags set to true.
      if (gd != null && gd.isOverridden())
      {
        updateOverride(gradableItem, contributorCourseUserId, gd, 0D, null, "", "", true, true);
      }
    }
  }

  private void updateOverride(GradableItem gradableItem, Id contributorCourseUserId, GradeDetail gd, Double manualScore, String manualGrade, String comments,
      String feedbackComments, boolean fb2UserChanged, boolean instCommentsChanged) throws BbSecurityException
  {
    Id itemId = gradableItem.getId();

    if (gd == null)
    {
      // With no grade detail given, a new one with a null id is filled in and handed to the
      // gradebook manager.
      gd = new GradeDetail();
      gd.setId(null);
    }

    gd.setCourseUserId(contributorCourseUserId);
    gd.setGradableItemId(gradableItem.getId());
    gd.setManualScore(manualScore);
    gd.setManualGrade(manualGrade);
    gd.setInstructorComments(comments);
    gd.setStudentComments(feedbackComments);

    try
    {
      GradebookManager manager = GradebookManagerFactory.getInstance();
      manager.updateOverride(gd, false, instCommentsChanged, fb2UserChanged);
      manager.handleGradeDetailNotification(itemId, gd, contributorCourseUserId);
    }
    catch (BbSecurityException be)
    {
      // Rethrown as a new BbSecurityException with an empty message, with the original kept as its
      // cause.
      throw new BbSecurityException("", be);
    }
  }

}
