/*
 * Manages grade rows, their attempts, manual overrides, exemptions and comments for course members
 * on gradebook items, and writes a grade-history entry after most changes. Public methods that
 * guard themselves test the course.gradebook.MODIFY entitlement only when the instance was built
 * with securityCheck true, then delegate to DAOs set up in the constructor. Writes first obtain a
 * grade row through getOrCreateGradeId, then store either an override on that row or a grade on
 * one attempt, and finally log the operations with the context user and IP. The item's attempt
 * aggregation model decides which attempt stands for the grade when reading, removing or updating
 * it.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.gradebook2.AttemptDTO;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.gradebook2.BookDataRequest;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDTO;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradeHistoryEntry;
import blackboard.platform.gradebook2.GradeManager;
import blackboard.platform.gradebook2.GradeWithAttemptScore;
import blackboard.platform.gradebook2.GradebookException;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.impl.GradeHistoryDAO.OperationType;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class GradeManagerImpl implements GradeManager
{
    /**
     * The DAO fields are package-private and assigned once in the constructor, so code in the same
     * package can read or replace them.
     */
    CourseUserInformationDAO memberDAO;
    GradableItemDAO gradableItemDAO;
    DefaultGradingSchemaDAO defaultGradingSchemaDAO;
    DefaultGradingSchemeSymbolDAO defaultGradebookSymDAO;
    GradebookTypeDAO gradeTypeDAO;
    GradingPeriodDAO gradingPeriodDAO;
    GradebookStudentInfoLayoutDAO gradebookStudentInfoLayoutDAO;
    GradebookSettingsDAO gradebookSettingsDAO;
    GradebookCustomViewDAO customViewDAO;
    GroupViewDAO groupDAO;
    GroupMembershipViewDAO groupMembershipDAO;

    CumulativeGradingFormulaDAO cumulativeGradingFormulaDAO;

    GradeDAO gradeDAO;
    GradeDetailDAO gradeDetailDAO;
    GradeHistoryDAO gradeHistoryDAO;
    AttemptDAO attemptDAO;
    LogService logger;
    GradebookManagerImpl gradebookManagerImpl;

    /**
     * When false, each entitlement test guarded by this flag is skipped. The flag is also handed
     * to the item, student-info and most gradebook managers that methods here create.
     */
    private final boolean securityCheck;
    
    /**
     * Package-private, so instances come only from code in this package. Some DAOs come from their
     * get() factories and others are constructed directly.
     */
    GradeManagerImpl(boolean securityCheck)
    {
        memberDAO = CourseUserInformationDAO.get();
        gradableItemDAO = GradableItemDAO.get();
        defaultGradingSchemaDAO = new DefaultGradingSchemaDAO();
        defaultGradebookSymDAO = new DefaultGradingSchemeSymbolDAO();
        gradeTypeDAO = new GradebookTypeDAO();
        gradingPeriodDAO = new GradingPeriodDAO();
        gradebookStudentInfoLayoutDAO = new GradebookStudentInfoLayoutDAO();
        gradebookSettingsDAO = new GradebookSettingsDAO();
        customViewDAO = new GradebookCustomViewDAO();
        groupDAO = GroupViewDAO.get();
        groupMembershipDAO = GroupMembershipViewDAO.get();
        cumulativeGradingFormulaDAO = CumulativeGradingFormulaDAO.get();
        
        gradeDAO = GradeDAO.get();
        gradeDetailDAO = GradeDetailDAO.get();
        gradeHistoryDAO = GradeHistoryDAO.get();
        attemptDAO = AttemptDAO.get();
        
        this.securityCheck = securityCheck;
        logger = LogServiceFactory.getInstance();
        // Built with false whatever this instance's flag is, so getStudentChanges reads book data
        // without an entitlement check at that level.
        gradebookManagerImpl = new GradebookManagerImpl(false);
    }

    /**
     * Rejects the call only when security checking is on and the current user lacks
     * course.gradebook.MODIFY; otherwise it returns the DAO's grade for the item and course
     * member.
     */
    public GradeWithAttemptScore getGrade(Id gradeableItemId, Id courseUserId) 
        throws KeyNotFoundException, BbSecurityException
    {
        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        {
            throw new BbSecurityException();
        }
        
        return gradeDAO.getGrade(gradeableItemId, courseUserId);
    }
    
    /**
     * Maps the item's aggregation model to the matching attempt id stored on the grade detail.
     * When the model's own id is absent, no other id is substituted and null comes back. For
     * example, a LAST item whose detail has a first attempt id but no last attempt id returns
     * null.
     */
    public Id getAttemptId(GradableItem item, GradeDetail detail)
    {
        // in a situation where we recently created the item and no grades have been saved, the gradeDetail will be null
        if(null == item || null == detail)
        {
            return null;
        }
        
        GradableItem.AttemptAggregationModel am = item.getAggregationModel();
        if(am.equals(GradableItem.AttemptAggregationModel.HIGHEST) && detail.getHighestAttemptId() != null)
        {
            return detail.getHighestAttemptId();
        }
        else if(am.equals(GradableItem.AttemptAggregationModel.LOWEST) && detail.getLowestAttemptId() != null)
        {
            return detail.getLowestAttemptId();
        }
        else if((GradableItem.AttemptAggregationModel.AVERAGE.equals(am) ||
                am.equals(GradableItem.AttemptAggregationModel.FIRST)) && 
                detail.getFirstAttemptId() != null)
        {
            return detail.getFirstAttemptId();
        }
        else if(am.equals(GradableItem.AttemptAggregationModel.LAST) && detail.getLastAttemptId() != null)
        {
            return detail.getLastAttemptId();
        }
        
        return null;
    }
    
    /**
     * Returns the detail with its item, history and derived grade attached. It returns null when
     * no detail row exists or when the course user or item cannot be found.
     */
    public GradeDetail getGradeDetail(Id itemId, Id userId)
        throws BbSecurityException
    {
        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        {
            throw new BbSecurityException();
        }
        
        GradeDetail detail = gradeDetailDAO.getGradeDetail(itemId, userId);
        
        // in a situation where the item gets saved, but the grade doesn't, gradeDetail will be null
        // and possibly other records if the page gets reloaded
        if(null == detail) return null;
        
        List<GradeHistoryEntry> history = null;
        
        GradableItem item = null;
        try
        {
            GCStudentInfoManagerImpl studentInfoMgr = new GCStudentInfoManagerImpl(securityCheck);
            // History is queried by the member's user id, so the userId argument is first resolved
            // through getCourseUserInfo to the user id the history DAO takes.
            history = gradeHistoryDAO.getGradeHistory(itemId, studentInfoMgr.getCourseUserInfo(userId).getUserId());
            item = gradableItemDAO.loadById(itemId);
        }
        catch (KeyNotFoundException e)
        {
            // A missing course user or item abandons the whole result rather than returning a
            // detail without its history or item.
            return null;
        }
        
        detail.setGradableItem(item);
        detail.setHistory(history);
        // Runs after the item is loaded, because the item's aggregation model picks the attempt;
        // it also loads and attaches the attempts.
        deriveGradeScore(detail, item);
        return detail;
    }
    
    /**
     * Fills in the attempts, calculated grade, status key and displayed grade on detail. The
     * attempt picked by the aggregation model supplies the calculated grade and status, while
     * AVERAGE uses the stored average score; a manual grade then replaces the displayed grade.
     * Example: an AVERAGE item with average 7.5 and no manual grade ends with both calculated
     * grade and grade set to "7.5".
     */
    public void deriveGradeScore(GradeDetail detail, GradableItem item) {
        // A grade with no value and no exempt attempt is left as loaded: attempts, calculated
        // grade and grade are not set.
        if(detail.isNullGrade() && !detail.isHasExemptAttempt()){
            return;
        }

         // The attempts are kept on the detail, and the selected one is found among them by id
         // below.
         List<AttemptDetail> attempts = attemptDAO.getAttemptsOrderedByDate(detail.getId());
         detail.setAttempts(attempts);

         GradableItem.AttemptAggregationModel am = item.getAggregationModel();

         double score = 0.0;
         Id attemptId = null;

         // Unlike getAttemptId, AVERAGE is not mapped to the first attempt here. If a model's
         // attempt id is missing, attemptId stays null and score stays 0.0.
         if(am.equals(GradableItem.AttemptAggregationModel.HIGHEST) && detail.getHighestAttemptId() != null) {
            attemptId = detail.getHighestAttemptId();
        } else if(am.equals(GradableItem.AttemptAggregationModel.LOWEST) && detail.getLowestAttemptId() != null) {
            attemptId = detail.getLowestAttemptId();
        } else if(am.equals(GradableItem.AttemptAggregationModel.FIRST) && detail.getFirstAttemptId() != null) {
            attemptId = detail.getFirstAttemptId();
        } else if(am.equals(GradableItem.AttemptAggregationModel.LAST) && detail.getLastAttemptId() != null) {
            attemptId = detail.getLastAttemptId();
        } else if(am.equals(GradableItem.AttemptAggregationModel.AVERAGE)) {
            // With no stored average, the last attempt id is used. That id can itself be null,
            // which leads to the 0.0 branch.
            if(detail.getAverageScore() == null) {
                // have to default this to something, whatever the last attempt is should work
                attemptId = detail.getLastAttemptId();
            } else {
                score = detail.getAverageScore();
            }
        }

        if (null != attemptId) {
            // The chosen attempt is looked up in the loaded list, and its status key and display
            // grade become the detail's.
            AttemptDetail attemptDetail = getAttempt(attempts, attemptId);
            detail.setGradeStatusKey(attemptDetail.getStatusKey());
            detail.setCalculatedGrade(attemptDetail.getDisplayGrade());
        } else {
            // Reached for AVERAGE with a stored average, or when no attempt was selected. String
            // concatenation produces Java's double text, so 7.5 becomes "7.5" and the default 0.0
            // becomes "0.0".
            detail.setCalculatedGrade( score + "" );
        }

        // apply overrides if requested
        if(detail.getManualGrade() != null)
        {
            // A manual score takes precedence over the manual grade text: manual score 42.0 shows
            // as "42.0", while a null score with manual grade "A" shows "A". The status key is
            // cleared because the shown grade no longer comes from an attempt.
            detail.setGrade(detail.getManualScore() != null ? detail.getManualScore().toString() : detail.getManualGrade());
            detail.setGradeStatusKey(null);
        }
        else
        {
            // Without an override, the displayed grade is the calculated one.
            detail.setGrade(detail.getCalculatedGrade());
        }
    }
    
    /**
     * Fetches the detail through the GradeDetailDAO accessor and returns it as stored, without
     * attaching history or attempts and without deriving a grade.
     */
    public GradeDetail getGradeDetailForAttempt(Id attemptId)
        throws BbSecurityException
    {
        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        {
            throw new BbSecurityException();
        }
        
        return GradeDetailDAO.get().getGradeDetailByAttempt(attemptId);
    }
    
    /**
     * Find and return the {@link AttemptDetail} with the provided <code>attemptId</code> within the
     * list of <code>attempts</code>.  Returns <code>null</code> if no {@link AttemptDetail} is found.
     * 
     * @param attempts List of {@link AttemptDetail} objects to search within
     * @param attemptId Id key to {@link AttemptDetail} object to find within <code>attempts</code> list
     * @return The instance of found attempt within <code>attempts</code> matching <code>attemptId</code>
     */
    private AttemptDetail getAttempt(List<AttemptDetail> attempts, Id attemptId)
    {
        // An absent or unset id matches nothing, so the list is not scanned. Otherwise the first
        // attempt with an equal id is returned.
        if(null==attemptId || !attemptId.isSet()) return null;
        for(AttemptDetail attemptDetail : attempts )
        {
            if(attemptId.equals(attemptDetail.getId())) return attemptDetail;
        }
        return null;
    }

    /**
     * creates/updates exemption for grade detail. If the grade detail does not have any grade
     * and the exemption is cleared, its comments are cleared as well.
     * 
     * @param courseUserId
     * @param gradableItemId
     * @param exempt
     * @throws BbSecurityException
     */
    public void updateExemption(Id courseUserId, Id gradableItemId, boolean exempt)
        throws BbSecurityException
    {
        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        {
            throw new BbSecurityException();
        }
        
        // Looked up by item and course member; note that the DAO takes the item id first.
        GradeDetail gradeDetail = gradeDetailDAO.getGradeDetail(gradableItemId, courseUserId);

        // create a grade detail if none exists yet
        if ( gradeDetail == null ){
            // A missing row is created with manual grade "-", marked as needing grading and given
            // the requested flag. The three booleans follow the order exemptChanged, notesChanged,
            // commentsChanged, as updateOverride passes them to the same DAO method.
            gradeDetail = new GradeDetail();
            gradeDetail.setManualGrade( "-" );
            gradeDetail.setCourseUserId( courseUserId );
            gradeDetail.setGradableItemId( gradableItemId );
            gradeDetail.setGradingRequired( true );
            gradeDetail.setExempt(exempt);

            gradeDetailDAO.persistGrade(gradeDetail, true, false, false);
        } else if(gradeDetail.isNullGrade() && !exempt ) {
            gradeDetail.setExempt( false );
            gradeDetail.setInstructorComments( "" );
            gradeDetail.setStudentComments( "" );

            gradeDetailDAO.persistGrade(gradeDetail, true, true, true);
        } else {
            // In every other case only the exemption flag is set to the requested value.
            gradeDetail.setExempt( exempt );
            gradeDetailDAO.persistGrade( gradeDetail, true, false, false );
        }

        // log exemptions
        Id modifierId = null;
        String ip = null;
        // Without a context, the modifier and IP are logged as null.
        Context ctx = ContextManagerFactory.getInstance().getContext();
        if( ctx != null )
        {
            modifierId = ctx.getUserId();
            ip = ctx.getIPAddress();
        }

        // EXEMPTED is logged whether the exemption was set or cleared, and even when the value did
        // not change.
        gradeHistoryDAO.logGradeChange( gradeDetail.getId(), ip, modifierId, "", OperationType.EXEMPTED );
    }
        
    /*
     * updates grade, either by setting an override or an attempt grade
     */
    public void updateGrade(double score, String textInput, Id courseUserId, Id itemId) throws BbSecurityException
    {
        try
        {
            GradableItemManagerImpl itemMgr = new GradableItemManagerImpl(securityCheck);
            GradableItem item = itemMgr.getGradebookItem(itemId);
            // checkCanModifyItem throws unless the item belongs to the context's course.
            if(securityCheck)
                checkCanModifyItem(item);
            
            // The row may be null when nothing has been stored yet, and getAttemptId then returns
            // null.
            GradeDetail grade = gradeDetailDAO.getGradeDetail(itemId, courseUserId);
                
            // A second instance with the same flag performs the writes, so each delegated call
            // repeats its own entitlement check.
            GradeManager gradeMgr = new GradeManagerImpl(securityCheck);
            Id attemptId = gradeMgr.getAttemptId(item, grade);
    
            boolean isUserCreated = item.isUserCreatedColumn();
            boolean isOverridden = grade != null && grade.getManualGrade() != null;
            // textInput must not be null, since equals is called on it.
            boolean isNullGrade = textInput.equals("-") || 
                textInput.equals("");
            
            // Any non-null manual grade counts as an existing override.
            if(isOverridden || (!isUserCreated && !isNullGrade))
            {
                gradeMgr.updateOverride(courseUserId, itemId, score, textInput);
            }
            else //Attempt
            {
                if(isNullGrade && isUserCreated)
                {    
                    gradeMgr.removeAttempt(attemptId);
                }
                else
                {
                    // if there is no selected attempt but exactly one exempted attempt, update that attempt
                    if(!Id.isValid(attemptId) && grade != null && grade.isHasExemptAttempt())
                    {
                        List<Id> exemptedAttempts = AttemptDAO.get().getExemptedAttemptIds(grade.getId());
                        // An exempted attempt is used only when it is the only one. With two or
                        // more, the original attemptId is kept.
                        if(exemptedAttempts.size() == 1)
                            attemptId = exemptedAttempts.get(0);
                    }

                    // Empty input without a usable attempt writes nothing. Non-empty input is
                    // always passed on, even when no attempt was selected.
                    if (!isNullGrade || (null != attemptId && !Id.UNSET_ID.equals(attemptId)))
                    {
                        gradeMgr.updateAttemptGrade(courseUserId, itemId, attemptId, score, textInput);
                    }
                }
            }
        }
        catch (PersistenceException e)
        {
            // Persistence failures surface as the unchecked PersistenceRuntimeException, so
            // callers only declare BbSecurityException.
            throw new PersistenceRuntimeException(e);
        }
    }

    /*
     * clears all grades, used when deleting a user created item
     */
    public void clearAll(boolean isDelete, Id courseUserId, Id itemId) throws BbSecurityException
    {
        clearGradeAndAttempts(null, isDelete, courseUserId, itemId, true);
    }
    
    /*
     * allows admin to clear the grades for selected attempts
     */
    public void clearSelected(Collection<Id> attemptIds, boolean isDelete, 
                               Id courseUserId, Id itemId) throws BbSecurityException
    {
        clearGradeAndAttempts(attemptIds, isDelete, courseUserId, itemId, false);
    }

     /**
     * This method clears grade results for selected attempts on an item. 
     *      
     * @param attemptIds
     * @param isDelete if true
     *                  - if isAll == false then irrespective of status, selected attempts are deleted
     *                  - if isAll == true then irrespective of status, all attempts are deleted
     *                 if false
     *                  - attempts not in progress are set back to needs grading
     * @param courseUserId
     * @param itemId
     * @param isAll
     * @throws BbSecurityException
     */
    private void clearGradeAndAttempts(Collection<Id> attemptIds, boolean isDelete, 
                                       Id courseUserId, Id itemId, boolean isAll) throws BbSecurityException
    {
        try
        {
            GradableItemManagerImpl itemMgr = new GradableItemManagerImpl(securityCheck);
            GradableItem item = itemMgr.getGradebookItem(itemId);
            if(securityCheck)
            {
                checkCanModifyItem(item);
            }
            
            // With no grade row there are no attempts or override to clear, and nothing happens.
            GradeDetail grade = gradeDetailDAO.getGradeDetail(itemId, courseUserId);
            if(null != grade)
            {
                //Delete or clear the affected attempts for the user
                List<AttemptDetail> attempts = attemptDAO.getAttemptsOrderedByDate(grade.getId());
                // The context is used without a null check when attempts are reset, so a context
                // must exist whenever the non-delete branch touches an attempt.
                Context ctx = ContextManagerFactory.getInstance().getContext();
                for(AttemptDetail attempt : attempts)
                {
                    if(isDelete)
                    {
                        // Deletion goes through removeAttempt whatever the attempt's status;
                        // removeAttempt checks the entitlement again and logs DELETED before
                        // removing the row.
                        if (isAll || attemptIds.contains(attempt.getId())) 
                            removeAttempt(attempt.getId());
                    }
                    else
                    {
                        // When clearing rather than deleting, in-progress attempts keep their
                        // status and are not logged.
                        if((isAll || attemptIds.contains(attempt.getId())) && 
                           !AttemptStatus.IN_PROGRESS.equals(attempt.getStatus()))
                        {
                            attempt.setStatus(AttemptStatus.NEEDS_GRADING); //clear attempt status after grade
                            attemptDAO.persist(attempt);
                            // A reset attempt is logged as DELETED even though its row remains.
                            GradeHistoryDAO.get().logAttemptChange(attempt.getId(), ctx.getIPAddress(), 
                                ctx.getUserId(), "", OperationType.DELETED);
                        }
                    }                    
                }
                
                // Only after attempts were reset, not after they were deleted.
                if(!isDelete)
                {
                    //Also update the overall grade to reflect the change in attempt grades
                    GradeDetailDAO.get().updateGrade(grade.getId());
                }
                    
                //Delete Override
                if(grade.isOverridden())
                {
                    updateOverride(courseUserId, itemId, 0, "-");
                }
            }
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException(e);
        }
    }
    
    /**
     * The entitlement check runs first, then the item's course must equal the course in the
     * current context, which must be non-null. Example: editing an item from course B while the
     * context is course A throws BbSecurityException.
     */
    private void checkCanModifyItem(GradableItem item) throws BbSecurityException
    {
        // verify permission
        SecurityUtil.checkEntitlement("course.gradebook.MODIFY");
        Id currentCourseId = ContextManagerFactory.getInstance().getContext().getCourseId();
        if(!item.getCourseId().equals(currentCourseId))
        {
            throw new BbSecurityException("Attempting to alter grades from another course");
        }
    }
    
    /**
     * Get the modified grade's information for the specified participant.  For every grade
     * that is more recent than the specified version number, add it to the list of changes. 
     *  <br>
     * Grades with version 0 are always returned.
     */
    public Collection<GradeDTO> getStudentChanges(Id courseId, Id studentId, long version)
    {
        Collection<GradeDTO> changes = new ArrayList<GradeDTO>();
        
        try {
            
            BookDataRequest req = new BookDataRequest(courseId);
            req.setStudentId(studentId);
            req.setForGradesOnly(true);
            // Uses the instance built without a security check, and the request is limited to one
            // student's grades.
            BookData studentData = gradebookManagerImpl.getBookData(req);
            Map<Id, AttemptStatus> statusByGradeId = studentData.getAttemptStatus(); 

            for(GradeWithAttemptScore grade : studentData.getGradeWithAttemptScore())
            {
                // Example: with version 5, grades at version 7 and at version 0 are returned,
                // while a grade at version 5 is not.
                if(grade.getVersion() > version || grade.getVersion() == 0)
                {
                    GradeDTO gradeDTO = new GradeDTO();
                    // Both ids must be PkId instances, since their numeric keys are read through a
                    // cast.
                    gradeDTO.setCourseUserId(((PkId)studentId).getPk1());
                    gradeDTO.setItemId(((PkId)grade.getGradableItemId()).getPk1());
                    
                    // Score and points are set only when present; otherwise the DTO keeps its own
                    // defaults.
                    if(grade.getScoreValue() != null)
                    {
                        gradeDTO.setScore(grade.getScoreValue());
                    }
                    gradeDTO.setTextInput(grade.getTextValue());
                    // A grade with neither a score nor text is marked as reset.
                    gradeDTO.setReset(grade.getScoreValue() == null && grade.getTextValue() == null);
                    gradeDTO.setExempt(grade.isExempt());
                    gradeDTO.setExcluded(grade.isExcluded());
                    gradeDTO.setOverride(grade.isOverridden());
                    gradeDTO.setNumOfAttempts(grade.getAttemptCardinality());
                    // The status is looked up by grade id and is passed as null when the book data
                    // holds none for this grade.
                    gradeDTO.syncStatusFlags(statusByGradeId.get(grade.getId()));
                    if(grade.getPointsPossible() != null)
                    {
                        gradeDTO.setPoints(grade.getPointsPossible());
                    }

                    changes.add(gradeDTO);
                }
            }

        } catch (BbSecurityException bbse) {
            // The checked security exception becomes the unchecked GradebookException, so this
            // method declares none.
            throw new GradebookException(bbse);
        }
        
        return changes;
    }

    /**
     * Ensures a grade row exists and stores the score and text on the attempt. GRADE_MODIFIED is
     * logged against the id of the attempt the DAO returns, not the id passed in.
     */
    public void updateAttemptGrade(Id courseUserId, Id itemId, Id attemptId, double score, String textInput)
            throws BbSecurityException
    {
        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        {
            throw new BbSecurityException();
        }

        Id gradeId = getOrCreateGradeId(courseUserId, itemId);
        AttemptDetail ad = attemptDAO.persistAttemptGrade( attemptId, gradeId, score, textInput );
        logAttemptChange( ad.getId(), OperationType.GRADE_MODIFIED );
    }

    /**
     * The single comments string goes to the student or the instructor according to
     * isCommentsForStudent, and the log records COMMENT_MODIFIED or NOTE_MODIFIED to match.
     */
    public void updateAttemptGrade(Id courseUserId, Id itemId, Id attemptId, double score, String textInput,
            String comments, boolean isCommentsForStudent)
            throws BbSecurityException
    {
        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        {
            throw new BbSecurityException();
        }

        Id gradeId = getOrCreateGradeId(courseUserId, itemId);
        AttemptDetail attempt = attemptDAO.persistAttemptGrade(attemptId, gradeId, score, textInput, comments, isCommentsForStudent);
        
        // Log history
        logAttemptChange(attempt.getId(), OperationType.GRADE_MODIFIED, 
            isCommentsForStudent ? OperationType.COMMENT_MODIFIED : OperationType.NOTE_MODIFIED);
    }

    /**
     * Stores both comment strings at once. GRADE_MODIFIED, COMMENT_MODIFIED and NOTE_MODIFIED are
     * logged on every call, whether or not the texts differ.
     */
    public void updateAttemptGrade(Id courseUserId, Id itemId, Id attemptId, double score, String textInput,
            String comments, String forStudentComments)
            throws BbSecurityException
    {
        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        {
            throw new BbSecurityException();
        }

        Id gradeId = getOrCreateGradeId(courseUserId, itemId);
        AttemptDetail attempt = attemptDAO.persistAttemptGrade(attemptId, gradeId, score, textInput, comments, forStudentComments);
        logAttemptChange( attempt.getId(), OperationType.GRADE_MODIFIED, OperationType.COMMENT_MODIFIED, OperationType.NOTE_MODIFIED );
    }

    /**
     * Writes a caller-built attempt. Both ids must be set or IllegalArgumentException is thrown. A
     * missing grade id on the attempt is filled from getOrCreateGradeId and set on the caller's
     * object. GRADE_MODIFIED is always logged, plus one operation per true flag; for example, only
     * notesChanged gives GRADE_MODIFIED and NOTE_MODIFIED.
     */
    public void updateAttemptGrade(AttemptDetail attempt, Id courseUserId, Id itemId, boolean exemptChanged, boolean notesChanged, boolean commentsChanged ) throws BbSecurityException {
        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
            throw new BbSecurityException();
        }

        if(courseUserId == null || !courseUserId.isSet() ||
           itemId == null || !itemId.isSet()) throw new IllegalArgumentException();

        Id gradeId = attempt.getGradeId();
        if ( gradeId == null || !gradeId.isSet() ){
            gradeId = getOrCreateGradeId( courseUserId, itemId );
            attempt.setGradeId( gradeId );
        }

        // persist new attempt
        attemptDAO.persistAttemptGrade( attempt, exemptChanged, notesChanged, commentsChanged );

        // log it
        List<OperationType> operationType = new ArrayList<OperationType>();
        operationType.add( OperationType.GRADE_MODIFIED );
        if( exemptChanged) operationType.add( OperationType.EXEMPTED );
        if( notesChanged ) operationType.add( OperationType.NOTE_MODIFIED );
        if( commentsChanged ) operationType.add( OperationType.COMMENT_MODIFIED );
        logAttemptChange( attempt.getId(), operationType.toArray(new OperationType[0]) );
    }

    /**
     * Persists the override held in gd, giving gd a grade id first when it has none. It returns
     * the grade id only when the exemption changed and null otherwise, and logs the same
     * flag-driven operation list as the attempt overload.
     */
    public Id updateOverride(GradeDetail gd, boolean exemptChanged, boolean notesChanged, boolean commentsChanged) throws BbSecurityException {
        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
            throw new BbSecurityException();
        }

        // use existing or create new gradeid
        Id gradeId = gd.getId();
        if ( gradeId == null || !gradeId.isSet() )
        {
            gradeId = getOrCreateGradeId( gd.getCourseUserId(), gd.getGradableItemId() );
            gd.setId( gradeId );
        }

        // update the grade
        gradeDetailDAO.persistGrade(gd, exemptChanged, notesChanged, commentsChanged);

        // log it
        List<OperationType> operationType = new ArrayList<OperationType>();
        operationType.add( OperationType.GRADE_MODIFIED );
        if( exemptChanged) operationType.add( OperationType.EXEMPTED );
        if( notesChanged ) operationType.add( OperationType.NOTE_MODIFIED );
        if( commentsChanged ) operationType.add( OperationType.COMMENT_MODIFIED );
        logGradeChange( gd.getId(), operationType.toArray(new OperationType[0]) );

        return exemptChanged ? gradeId : null;
    }

    /**
     * Returns the grade id only when the stored override differs from the new score or text, and
     * null otherwise. GRADE_MODIFIED is logged either way.
     */
    public Id updateOverride(Id courseUserId, Id itemId, double score, String textInput)
            throws BbSecurityException
    {
        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        {
            throw new BbSecurityException();
        }

        Id gradeId = getOrCreateGradeId(courseUserId, itemId);

        // Compare Grade prior to persisting entry in grade_detail
        boolean gradeHasChanged = hasGradeChanged(gradeId, score, textInput);
        gradeDetailDAO.persistGrade(gradeId, score, textInput);

        // Log history
        logGradeChange(gradeId, OperationType.GRADE_MODIFIED);

        return gradeHasChanged ? gradeId : null;
    }
    
    /**
     * Compares a requested override with the one stored on the row. NaN is treated as a missing
     * score and turned into null first, so a row with no manual score and manual grade "-",
     * compared with NaN and "-", gives false. A row that cannot be loaded is logged and reported
     * as unchanged.
     */
    private boolean hasGradeChanged(Id existingGradeId, double score, String textInput)
    {
        boolean gradeHasChanged = false;
        
        try {
		    GradeDetail grade = gradeDetailDAO.loadById(existingGradeId);
		    
		    Double newScore = Double.isNaN(score) ? null : Double.valueOf(score);
            // Both score and text must match for the grade to count as unchanged; a difference in
            // either one gives true.
            if (!(ObjectUtils.equals(grade.getManualScore(), newScore) && StringUtil.isEqual(textInput, grade.getManualGrade())))
            {
                gradeHasChanged = true;
            }
            
		} catch (KeyNotFoundException knfe) {
		    // exception occurred in finding the existing grade
		    LogServiceFactory.getInstance().log("Error in finding Grade Detail with id: " + 
		            existingGradeId.toExternalString() + " during Gradebook Upload. Exception: " + 
		            knfe.getMessage(), LogService.Verbosity.ERROR);
		}
		
        return gradeHasChanged;
    }

    /**
     * Works like the basic overload, with the comment routed to the student or instructor field.
     * The return value follows hasGradeChanged, which ignores comments.
     */
    public Id updateOverride(Id courseUserId, Id itemId, double score, String textInput, String comments, boolean isCommentsForStudent)
            throws BbSecurityException
    {
        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        {
            throw new BbSecurityException();
        }

        Id gradeId = getOrCreateGradeId(courseUserId, itemId);

        // Compare Grade prior to persisting entry in grade_detail
        boolean gradeHasChanged = hasGradeChanged(gradeId, score, textInput);
        
        gradeDetailDAO.persistGrade(gradeId, score, textInput, comments, isCommentsForStudent);

        // Log history
        logGradeChange(gradeId, OperationType.GRADE_MODIFIED, 
                       isCommentsForStudent ? OperationType.COMMENT_MODIFIED :
                       OperationType.NOTE_MODIFIED);
        
        return gradeHasChanged ? gradeId : null;
    }

    /**
     * Stores both comment strings and always logs grade, comment and note operations. The return
     * value follows hasGradeChanged, so a comment-only change returns null.
     */
    public Id updateOverride(Id courseUserId, Id itemId, double score, String textInput, String comments, String forStudentComments)
            throws BbSecurityException
    {
        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        {
            throw new BbSecurityException();
        }

        Id gradeId = getOrCreateGradeId(courseUserId, itemId);

        // Compare Grade prior to persisting entry in grade_detail
        boolean gradeHasChanged = hasGradeChanged(gradeId, score, textInput);
        
        gradeDetailDAO.persistGrade(gradeId, score, textInput, comments, forStudentComments);

        // Log history
        logGradeChange( gradeId, OperationType.GRADE_MODIFIED, OperationType.COMMENT_MODIFIED, OperationType.NOTE_MODIFIED);

        return gradeHasChanged ? gradeId : null;
    }

    /**
     * Records operations for one grade row with the context user and IP, or with nulls when there
     * is no context. The operations array can be empty, as setComments can pass.
     */
    private void logGradeChange(Id gradeId, OperationType ... operations)
    {
        Id modifierId = null;
        String ip = null;
        Context ctx = ContextManagerFactory.getInstance().getContext();
        if( ctx != null )
        {
            modifierId = ctx.getUserId();
            ip = ctx.getIPAddress();
        }

        gradeHistoryDAO.logGradeChange(gradeId, ip, modifierId, "", operations);
    }

    /**
     * Same as logGradeChange, but for a single attempt.
     */
    private void logAttemptChange(Id attemptId, OperationType ... operations)
    {
        Id modifierId = null;
        String ip = null;
        Context ctx = ContextManagerFactory.getInstance().getContext();
        if( ctx != null )
        {
            modifierId = ctx.getUserId();
            ip = ctx.getIPAddress();
        }

        gradeHistoryDAO.logAttemptChange(attemptId, ip, modifierId, "", operations);
    }
    
    /**
     * The history entry is written before the attempt row is deleted.
     */
    public void removeAttempt(Id attemptId)
        throws BbSecurityException
    {
        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        {
            throw new BbSecurityException();
        }

        logAttemptChange(attemptId, OperationType.DELETED);
        attemptDAO.deleteById(attemptId, false);
    }
    
    /**
     * Returns the existing grade id, or creates an empty grade row for the member and item when
     * none exists. The update methods call this so attempts and overrides have a row to attach to.
     */
    public Id getOrCreateGradeId(Id courseUserId, Id itemId)
    {
        Id gradeId = gradeDAO.getGradeId(courseUserId, itemId);
        if(gradeId == null)
        {
            return gradeDetailDAO.createNullGrade(courseUserId, itemId);
        }
        return gradeId;
    }
    
    /**
     * The DAO filters attempts on one item by type and date range.
     */
    public List<Id> getAttemptIds(Id itemId, String type, Calendar startDate, Calendar endDate)
            throws BbSecurityException
    {
        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        {
            throw new BbSecurityException();
        }
        return attemptDAO.getAttemptIds(itemId, type, startDate, endDate);
    }

    // **------------------------ neo methods ----------------------------------** /

    // **------------------------ retrieve grades ----------------------------** /
    // Get the latest attempt of a student for a specific item.
    public AttemptDetail getLatestAttemptTaken ( Id gradableItemId, Id courseMembershipId ){
        // No entitlement check is made. The last element of the date-ordered list is returned, and
        // an empty list gives null.
        GradeDetail gradeDetail = null;
        gradeDetail = GradeDetailDAO.get().getGradeDetail( gradableItemId, courseMembershipId );
        if ( gradeDetail == null ) return null;

        List<AttemptDetail> attempts = this.attemptDAO.getAttemptsOrderedByDate( gradeDetail.getId() );

        if( attempts.size() > 0 )
            return attempts.get( attempts.size() - 1 );
        else
            return null;
    }

    /**
     * Returns an empty immutable list when the member has no grade row, otherwise the attempts in
     * date order; no entitlement check is made.
     */
    public List<AttemptDetail> getAttempts ( Id gradableItemId, Id courseMembershipId ){
        GradeDetail gradeDetail = null;
        gradeDetail = GradeDetailDAO.get().getGradeDetail( gradableItemId, courseMembershipId );
        if ( gradeDetail == null ) return Collections.emptyList();

        return this.attemptDAO.getAttemptsOrderedByDate( gradeDetail.getId() );
    }

    // **--------------------- create attempt ----------------------------------** /
    // Instructor creation of grade attempt.
    public AttemptDetail createAttempt( Id gradeId, Id courseMembershipId  ){
        // Create gradeDetail if one does not exist.
        GradeDetail gradeDetail = null;
        // The gradeId argument is used as the gradable item id, both for the lookup and on a newly
        // created grade detail. No entitlement check or history entry is made.
        gradeDetail = GradeDetailDAO.get().getGradeDetail(gradeId, courseMembershipId);
        if (gradeDetail == null) {
            gradeDetail = new GradeDetail();
            gradeDetail.setCourseUserId( courseMembershipId );
            gradeDetail.setGradableItemId( gradeId );
            GradeDetailDAO.get().persist(gradeDetail);
        }

        // The new attempt starts as NOT_ATTEMPTED with an empty grade and is attached to the found
        // or just-created grade row.
        AttemptDetail attempt = new AttemptDetail();
        attempt.setGradeId(gradeDetail.getId());
        attempt.setStatus( AttemptStatus.NOT_ATTEMPTED );
        attempt.setGrade("");
        AttemptDAO.get().persist(attempt);
        return attempt;
    }

    // **------------- student wants to add a bonus attempt. --------------- **/
    public boolean addBonusAttempt( Id gradeId ){
        // check if attempts are still waiting to be worked on.
        if(GradeDAO.get().hasAttemptInProgress(gradeId))
            return false;

        // Add attempt
        AttemptDetail bonusAttempt = new AttemptDetail();
        // A new bonus attempt is added only when none of the grade's attempts is in progress;
        // otherwise the method returns false. The new attempt is stored as IN_PROGRESS, stamped
        // with the current time.
        bonusAttempt.setStatus( AttemptStatus.IN_PROGRESS );
        bonusAttempt.setGradeId(gradeId);
        bonusAttempt.setCreationDate(Calendar.getInstance());
        AttemptDAO.get().persist(bonusAttempt);
        return true;
    }

    /**
     * Applies a caller-built GradeDetail inside one database transaction. It writes an override
     * when the stored grade already has a non-empty manual grade, when a user-created column is
     * edited with overrideIfManualItem, or when another column gets a real value. Otherwise it
     * removes or grades the attempt chosen by the aggregation model, and after an attempt update
     * it writes the grade id back onto gradeDetail.
     */
    public void updateGrade(final GradeDetail gradeDetail, final boolean overrideIfManualItem, final Id courseId)
            throws BbSecurityException
    {
        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        {
            throw new BbSecurityException();
        }

        try
        {
            final Id gradeableItemId = gradeDetail.getGradableItemId();
            final Id courseUserId = gradeDetail.getCourseUserId();
            
            // The item load, the old-grade lookup and the writes all happen in run(), so they are
            // performed inside the transaction.
            DatabaseTransaction tx = new DatabaseTransaction("updateGrade")
            {
                @Override
                public void run(Connection con) throws PersistenceException
                {
                    try {
                        GradableItem item = gradableItemDAO.loadById(gradeableItemId);
                        GradeDetail oldGrade = gradeDetailDAO.getGradeDetail(gradeableItemId, courseUserId);

                        String manualGrade = gradeDetail.getManualGrade();
                        boolean isUserCreatedColumn = item.isUserCreatedColumn();
                        // Here an empty manual grade does not count as an override, unlike
                        // updateGrade(double, ...), which checks only for null.
                        boolean isOverridden = oldGrade != null && StringUtil.notEmpty( oldGrade.getManualGrade() );
                        // Null input means a null or empty manual grade, or "-".
                        boolean isNullGrade = StringUtil.isEmpty(manualGrade) || manualGrade.equals("-");

                        if(isOverridden || (isUserCreatedColumn && overrideIfManualItem)
                                || (!isUserCreatedColumn && !isNullGrade))
                        {
                            updateOverride( gradeDetail, oldGrade );
                        }
                        else //Attempt
                        {
                            if(isNullGrade && isUserCreatedColumn)
                            {
                                // Removes whichever attempt the aggregation model selects from the
                                // stored grade.
                                Id attemptId = getAttemptId(item, oldGrade);
                                removeAttempt(attemptId);
                            }
                            else
                            {
                                // A transient attempt carries the selected id. updateAttemptGrade
                                // loads the stored attempt with that id, or starts a new one when
                                // loadById throws KeyNotFoundException.
                                Id attemptId = getAttemptId( item, oldGrade );
                                AttemptDetail attempt = new AttemptDetail();
                                attempt.setId(attemptId);
                                Double manualScore = gradeDetail.getManualScore();
                                // A missing manual score is stored as 0.
                                attempt.setScore( manualScore == null ? 0 : manualScore );
                                attempt.setGrade( gradeDetail.getManualGrade() );
                                attempt.setStudentComments( gradeDetail.getStudentComments() );
                                attempt.setInstructorNotes( gradeDetail.getInstructorComments() );
                                attempt.setExempt( gradeDetail.isExempt() );
                                attempt.setOverride( false ); // override must be false when updating an attempt.

                                updateAttemptGrade( attempt, gradeDetail.getCourseUserId(), gradeDetail.getGradableItemId() );
                                // updateAttemptGrade writes the grade id into the attempt, so it
                                // can be copied back to the caller here.
                                gradeDetail.setId( attempt.getGradeId() );
                            }
                        }
                    } catch (BbSecurityException be) {
                        // run cannot declare BbSecurityException, so the exception is wrapped in
                        // an unchecked one.
                        throw new RuntimeException(be);
                    }
                }
            };
            
            ConnectionManager.getDefaultInstance().performTransaction(tx, true);
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException(e);
        } catch (ValidationException e) {
            // Validation failures are wrapped the same way as persistence failures.
            throw new PersistenceRuntimeException(e);
        }
    }

    /**
     * Loads the attempt with newAttempt's id, or starts a new one on the grade row when none
     * exists, then copies score, grade, comments, exemption and override across and writes the ids
     * back to newAttempt.
     */
    public void updateAttemptGrade(AttemptDetail newAttempt, Id courseUserId, Id gradableItemId) throws BbSecurityException {
        if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
            throw new BbSecurityException();
        }

        // we need to get or create if grade detail doesn't exist.
        Id gradeId = getOrCreateGradeId( courseUserId, gradableItemId );

        // persist.
        AttemptDetail attempt = null;
        try
        {
            // retrieve the existing attempt
            attempt = attemptDAO.loadById( newAttempt.getId() );
        }
        catch (KeyNotFoundException knfe)
        {
            // set the new attempt id to null
            attempt = new AttemptDetail();
            // A new attempt gets a null id and the ensured grade row; an existing attempt keeps
            // its own grade id.
            attempt.setId( null );
            attempt.setGradeId( gradeId );
        }

        /*
         * Handle logging
         */
        boolean exemptChanged = true;
        boolean instructorNotesChanged = true;
        boolean commentsToUserChanged = true;
        if ( attempt.getId() != null )
        {
            // compare with the existing attempt to find what changed
            exemptChanged = newAttempt.isExempt() != attempt.isExempt();
            instructorNotesChanged = !StringUtil.isEqual(newAttempt.getInstructorNotes(), attempt.getInstructorNotes());
            commentsToUserChanged = !StringUtil.isEqual(newAttempt.getFeedBackToUser(), attempt.getFeedBackToUser());
        }
        // Score, grade, feedback, notes, exemption and override all overwrite the stored attempt's
        // values.
        attempt.setScore( newAttempt.getScore() );
        attempt.setGrade( newAttempt.getGrade() );
        attempt.setFeedBackToUser( newAttempt.getFeedBackToUser() );
        attempt.setInstructorNotes( newAttempt.getInstructorNotes() );
        attempt.setExempt( newAttempt.isExempt() );
        attempt.setOverride( newAttempt.isOverride() );
        
        // persist
        attemptDAO.persistAttemptGrade(attempt, exemptChanged, instructorNotesChanged, commentsToUserChanged );
        
        // log it
        logAttemptChange(attempt.getId(), OperationType.GRADE_MODIFIED);
        // The detailed entry adds one operation per changed flag after GRADE_MODIFIED; the line
        // above also logs GRADE_MODIFIED on its own.
        List<OperationType> operationType = new ArrayList<OperationType>();
        operationType.add(OperationType.GRADE_MODIFIED);
        if (exemptChanged) operationType.add(OperationType.EXEMPTED);
        if (instructorNotesChanged) operationType.add(OperationType.NOTE_MODIFIED);
        if (commentsToUserChanged) operationType.add(OperationType.COMMENT_MODIFIED);
        logAttemptChange(attempt.getId(), operationType.toArray(new OperationType[0]));

        
        // get back items.
        newAttempt.setId( attempt.getId() );
        newAttempt.setGradeId( attempt.getGradeId() );
    }

    /**
     * Works out which flags changed between the stored grade and the new one; with no stored
     * grade, all three count as changed. It delegates to the public overload, which repeats the
     * entitlement check and returns the grade id only when the exemption changed.
     */
    private Id updateOverride(GradeDetail newGrade,  GradeDetail oldGrade) throws BbSecurityException {
        // compare the values.
        boolean exemptChanged = true;
        boolean instCommentsChanged = true;
        boolean feedbackToUserChanged = true;

        if ( oldGrade != null )
        {
            exemptChanged = oldGrade.isExempt() != newGrade.isExempt();
            instCommentsChanged = !StringUtil.isEqual(oldGrade.getInstructorComments(), newGrade.getInstructorComments());
            feedbackToUserChanged = !StringUtil.isEqual(oldGrade.getStudentComments(), newGrade.getStudentComments());
        }

        return updateOverride( newGrade, exemptChanged, instCommentsChanged, feedbackToUserChanged );
    }

    /**
     * Passes straight to the DAO with no entitlement check.
     */
    public List<AttemptDTO> getAttemptsByStatusItemIdAndUserId( AttemptStatus status, Id itemId, Id userId, Id courseId  )
    {
        return this.attemptDAO.getAttemptsByStatusItemIdAndUserId( status, itemId, userId, courseId );
    }

    /**
     * Retrieves comments from gradeDetail object. If the grade has no manual grade and the
     * item is a user created column with a selected attempt, the attempt's instructor/student
     * comments will be returned. Otherwise, comments contained in the grade detail object will be returned.
     *
     * @param courseUserId
     * @param gradableItemId
     * @return Map<String, String>
     *          studentComment
     *          instructorComment
     * @throws BbSecurityException
     */
    public Map<String, String> getComments(Id courseUserId, Id gradableItemId) throws BbSecurityException {
        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        {
            throw new BbSecurityException();
        }

        try
        {
            GradableItem item = gradableItemDAO.loadById(gradableItemId);
            GradeDetail grade = gradeDetailDAO.getGradeDetail(gradableItemId, courseUserId);

            // get attemptId first.
            Id attemptId = getAttemptId( item, grade );

            // retrieve grade comments.
            String studentComments = "", instructorComments = "";
            // An override's comments win. Next, a user-created column's selected attempt supplies
            // them, and last an exempt grade's own comments; otherwise both stay "". Example: a
            // system column that is neither overridden nor exempt returns two empty strings even
            // when the row holds comments.
            if ( null != grade && null != grade.getManualGrade() )
            {
                studentComments = grade.getStudentComments();
                instructorComments = grade.getInstructorComments();
            }
            else if(item.isUserCreatedColumn() && null != attemptId)
            {
                AttemptDetail attempt = attemptDAO.loadById(attemptId);
                studentComments = attempt.getFeedBackToUser();
                instructorComments = attempt.getInstructorNotes();
            } else if ( null != grade && grade.isExempt() ){
                studentComments = grade.getStudentComments();
                instructorComments = grade.getInstructorComments();
            }

            // Callers read the results under the keys instructorComment and studentComment.
            Map<String, String> map = new HashMap<String, String>();
            map.put( "instructorComment", instructorComments );
            map.put( "studentComment", studentComments );

            return map;
        } catch ( PersistenceException e ){
            throw new PersistenceRuntimeException(e);
        }
    }

    /**
     * Writes only the comments whose flag is set. Nothing happens when the member has no grade
     * row, or has an empty grade that is not exempt. Overridden or exempt grades take the comments
     * on the grade row; otherwise a user-created column's selected attempt takes them, and any
     * other column writes nothing.
     */
    public void setComments(Id courseUserId, Id gradableItemId, String studentComments, String instructorComments, boolean studentCommentsChanged, boolean instructorCommentsChanged)
            throws BbSecurityException {

        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        {
            throw new BbSecurityException();
        }

        try {
            GradableItemManagerImpl itemMgr = new GradableItemManagerImpl(securityCheck);
            GradableItem item = itemMgr.getGradebookItem(gradableItemId);

        GradeDetail grade = gradeDetailDAO.getGradeDetail(gradableItemId, courseUserId);

        // @todo - possible for grade detail to be null, we would have to create.
        if(null == grade
                || (grade.isNullGrade() && !grade.isExempt()) )
            return;

        // get attempt id
        Id attemptId = getAttemptId( item, grade );

        if(grade.isOverridden() || grade.isExempt())
        {
            if(studentCommentsChanged)
                grade.setStudentComments( studentComments );
            if(instructorCommentsChanged)
                grade.setInstructorComments( instructorComments );
            gradeDetailDAO.persist(grade);
            // Only changed fields are logged; with both flags false, the row is still persisted
            // and an empty operation list is logged.
            List<OperationType> operationType = new ArrayList<OperationType>();
            if (instructorCommentsChanged) operationType.add(OperationType.NOTE_MODIFIED);
            if (studentCommentsChanged) operationType.add(OperationType.COMMENT_MODIFIED);
            logGradeChange(grade.getId(), operationType.toArray(new OperationType[0]));
        }
        else if(item.isUserCreatedColumn() && null != attemptId)
        {
            AttemptDetail attempt = attemptDAO.loadById(attemptId);
            if(studentCommentsChanged)
                attempt.setFeedBackToUser( studentComments );
            if(instructorCommentsChanged)
                attempt.setInstructorNotes( instructorComments );

            attemptDAO.persist(attempt);

            List<OperationType> operationType = new ArrayList<OperationType>();
            if (instructorCommentsChanged) operationType.add(OperationType.NOTE_MODIFIED);
            if (studentCommentsChanged) operationType.add(OperationType.COMMENT_MODIFIED);
            logAttemptChange(attempt.getId(), operationType.toArray(new OperationType[0]));
        }

        } catch (PersistenceException e){
            throw new PersistenceRuntimeException( e );
        }
    }

    /**
     * Returns the student's grade on the item named by the gradebook settings' public item id,
     * with that item, its grading schema and the schema's symbols attached. It returns null when
     * no public item is set, the item is missing from the book data, or the student has no grade
     * on it.
     */
    public GradeWithAttemptScore getCourseGrade(Id courseId, Id studentId) throws BbSecurityException
    {
        if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
        {
            throw new BbSecurityException();
        }
        
        try
        {
            GradeWithAttemptScore grade = null;
            
            BookDataRequest req = new BookDataRequest(courseId);
            req.setStudentId(studentId);
            req.setForGradesOnly(true);

            GradebookManagerImpl bookMgr = new GradebookManagerImpl(securityCheck);
            BookData studentData = bookMgr.getBookDataForStudent(req);

            Id publicItemId = studentData.getGradebookSettings().getPublicItemId();
            if(publicItemId == null) return null;
            
            GradableItem publicItem = studentData.getItem(publicItemId);
            if(publicItem == null) return null;
        
            studentId = CourseUserInformation.fixDataType(studentId);
            grade = studentData.get(studentId, publicItemId);
            
            if(grade == null) return null;
            
            grade.setGradableItem(publicItem);
            
            // The schema's symbols are loaded separately and set on the schema before it is
            // attached to the item.
            GradingSchema schema = GradingSchemaDAO.get().loadById(publicItem.getGradingSchemaId());
            schema.setSymbols(GradingSchemeSymbolDAO.get().getSymbolsForSchema(schema.getId()));
            publicItem.setGradingSchema(schema);
            return grade;
        } catch (GradebookException e){
            throw new GradebookException( e );
        } catch (BbSecurityException e){
            throw new GradebookException( e );
        } catch (KeyNotFoundException e) {
            throw new GradebookException( e );
        } catch (PersistenceRuntimeException pre){
            throw new GradebookException( pre );
        }
    }

    /**
     * Delegates to the attendance DAO for the item and group with no entitlement check;
     * persistence failures become PersistenceRuntimeException.
     */
    public void addAllAsAttendee( Id gradableItemId, Id groupId ) {
        try {
            GradeAttendanceDAO.get().addAllAsAttendee( gradableItemId, groupId );
        } catch ( PersistenceException pe ){
            throw new PersistenceRuntimeException( pe );
        }
    }

    /**
     * Same delegation and exception wrapping as addAllAsAttendee, using the DAO's sync operation.
     */
    public void syncAttendanceWithGroup( Id gradableItemId, Id groupId ){
        try {
            GradeAttendanceDAO.get().syncAttendanceWithGroup( gradableItemId, groupId );
        } catch ( PersistenceException pe ){
            throw new PersistenceRuntimeException( pe );
        }
    }
}
