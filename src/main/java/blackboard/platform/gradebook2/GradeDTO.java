/*
 * Carries one user's grade for one item between layers. It holds ids, the typed text, the score
 * and possible points, and a set of status flags. Scores are rounded as they are set.
 * syncStatusFlags derives the in-progress and needs-grading flags together from a single attempt
 * status.
 */
package blackboard.platform.gradebook2;

public class GradeDTO
{

    /**
     * Raw numeric keys rather than Id objects, so callers convert before and after.
     */
    private long courseUserId;
    private long itemId;
    private String textInput;
    private double score;
    private double points;
    private boolean reset;
    private boolean override;
    private boolean inProgress;
    private boolean needsGrading;
    private boolean exempt;
    private boolean excluded;
    /**
     * Kept as text, so it can hold whatever string the caller builds, not just a count.
     */
    private String numOfAttempts;

    public GradeDTO()
    {
    }

    public boolean isExcluded()
    {
        return excluded;
    }

    public void setExcluded(boolean excluded)
    {
        this.excluded = excluded;
    }

    public boolean isExempt()
    {
        return exempt;
    }

    public void setExempt(boolean exempt)
    {
        this.exempt = exempt;
    }

    public long getCourseUserId()
    {
        return courseUserId;
    }

    public void setCourseUserId(long courseUserId)
    {
        this.courseUserId = courseUserId;
    }

    public long getItemId()
    {
        return itemId;
    }

    public void setItemId(long itemId)
    {
        this.itemId = itemId;
    }

    public double getScore()
    {
        return score;
    }

    public void setScore(double score)
    {
        // The score passes through Rounder.round5, so getScore may differ from the value passed
        // in; points are stored unrounded.
        this.score = Rounder.round5(score);
    }

    public String getTextInput()
    {
        return textInput;
    }

    public void setTextInput(String textInput)
    {
        this.textInput = textInput;
    }

    public boolean isOverride()
    {
        return override;
    }

    public void setOverride(boolean override)
    {
        this.override = override;
    }

    public boolean isInProgress()
    {
        return inProgress;
    }

    public void setInProgress(boolean inProgress)
    {
        this.inProgress = inProgress;
    }

    public boolean isNeedsGrading()
    {
        return needsGrading;
    }

    public void setNeedsGrading(boolean needsGrading)
    {
        this.needsGrading = needsGrading;
    }

    public double getPoints()
    {
        return points;
    }

    public void setPoints(double points)
    {
        this.points = points;
    }

    public boolean isReset()
    {
        return reset;
    }

    public void setReset(boolean reset)
    {
        this.reset = reset;
    }

    public void setNumOfAttempts(String numOfAttempts)
    {
        this.numOfAttempts = numOfAttempts;
    }

    public String getNumOfAttempts()
    {
        return numOfAttempts;
    }

    public void syncStatusFlags(AttemptStatus status)
    {
        // Both flags are set from one status, so at most one of them ends up true; any other
        // status clears both.
        inProgress = AttemptStatus.IN_PROGRESS.equals(status);
        needsGrading = AttemptStatus.NEEDS_GRADING.equals(status);
    }
}
