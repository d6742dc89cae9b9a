/*
 * Maps a row of score_provider, describing how content with a given handle is graded. It holds a
 * name, the handle, grade and review actions, flags for allowing multiple and for being attempt
 * based, and the owning plug-in's id. The constants hold handles of known content types for
 * comparing against handle, and canOpenAttempts uses that comparison to decide whether a gradable
 * item may have attempts opened.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.plugin.ContentHandlerInfo;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.constraints.NotNull;

/**
 * Plugin that provides score and grading functionality.
 */

@Table(value="score_provider")
public class ScoreProvider extends AbstractIdentifiable
{
    public static final DataType DATA_TYPE = new DataType(ScoreProvider.class);

    public static final String ASSIGNMENT = ContentHandlerInfo.Assignment.getHandle();
    /**
     * The only handle given here as a literal; the others are read from ContentHandlerInfo when
     * the class loads.
     */
    public static final String ASSESSMENT = "resource/x-bb-assessment";
    public static final String SCORM = ContentHandlerInfo.Scorm.getHandle();
    public static final String DISCUSSION_BOARD = ContentHandlerInfo.DiscussionBoard.getHandle();

    @Column(value="name")
    private String name;

    @Column(value="handle")
    private String handle;

    @Column(value="grade_action")
    private String gradeAction;

    @Column(value="review_action")
    private String reviewAction;

    @Column(value="allow_multiple")
    private boolean allowMultiple;

    @Column(value="attempt_based_ind")
    private boolean attemptBasedInd;

    /**
     * The plug-in this score provider belongs to.
     */
    @Column(value="plugins_pk1")
    @RefersTo(PlugIn.class)
    private Id pluginId = Id.UNSET_ID;

    public ScoreProvider()
    {
        
    }

    public boolean isAttemptBased()
    {
        return attemptBasedInd;
    }

    public void setAttemptBased(boolean attemptBasedInd)
    {
        this.attemptBasedInd = attemptBasedInd;
    }

    public boolean isAllowMultiple()
    {
        return allowMultiple;
    }

    public void setAllowMultiple(boolean allowMultiple)
    {
        this.allowMultiple = allowMultiple;
    }

    /**
     * Constraints sit on the getters: grade and review actions are limited to 512 characters and
     * handle must not be null, each reporting through the data_validation bundle.
     */
    @Length(max=512, bundle="data_validation", message="maxlength")
    public String getGradeAction()
    {
        return gradeAction;
    }

    public void setGradeAction(String gradeAction)
    {
        this.gradeAction = gradeAction;
    }

    @NotNull(bundle="data_validation", message="required")
    public String getHandle()
    {
        return handle;
    }

    public void setHandle(String handle)
    {
        this.handle = handle;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Length(max=512, bundle="data_validation", message="maxlength")
    public String getReviewAction()
    {
        return reviewAction;
    }

    public void setReviewAction(String reviewAction)
    {
        this.reviewAction = reviewAction;
    }


    public Id getPluginId()
    {
        return pluginId;
    }

    public void setPluginId(Id pluginId)
    {
        this.pluginId = pluginId;
    }

    /**
     * Can this gradable item have attempts opened?
     * 
     * @param item
     */
    public boolean canOpenAttempts(GradableItem item)
    {
        // there should be an assessment on it
        if (handle.equals(ASSESSMENT))
        {
            // An assessment provider can open attempts only when the item's assessment id is
            // neither null nor UNSET_ID.
            return (item.getAssessmentId() != null && item.getAssessmentId() != Id.UNSET_ID);
        }

        // Every other handle, such as assignment, SCORM or discussion board, allows attempts
        // without looking at the item. The handle itself must be set, since equals is called on
        // it.
        return true;
    }


    
}
