/*
 * Holds the key strings for attempt attributes; Attempt stores its comments, submission, notes and
 * link reference in its attribute map under S_COMMENTS, S_SUMISSION, I_COMMENTS, I_NOTES and
 * LINKREFID.
 */
package blackboard.data.gradebook.impl;

import blackboard.data.BbObjectDef;

public interface AttemptDef
   extends BbObjectDef
{
    public static final String OUTCOME_ID = "OutcomeId";
    public static final String S_COMMENTS = "sComments";
    public static final String S_SUMISSION = "sSubmission";
    public static final String I_COMMENTS = "iComments";
    public static final String I_NOTES = "iNotes";
    public static final String ASI_RESULT_ID = "AsiResultId";
    public static final String ATTEMPT_DATE = "AttemptDate";
    public static final String SCORE = "Score";
    public static final String GRADE = "Grade";
    public static final String STATUS = "Status";
    public static final String CTIME = "ctime";
    public static final String MTIME = "mtime";
    public static final String HANDLER_URL = "HandlerUrl";
    /**
     * LINKREFID and LINK_REF_ID hold the same string, so both constants address one attribute;
     * Attempt uses LINKREFID.
     */
    public static final String LINKREFID = "LinkRefId";
    public static final String LINK_REF_ID = "LinkRefId";
    public static final String IS_VISIBLE = "IsVisible";
    public static final String COMMENTS = "Comments";
}
