package blackboard.data.gradebook;

import blackboard.base.BbList;
import blackboard.data.Available;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbLoader;
import blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbPersister;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A line item is a generic term for the columns that one sees in the grade book.  The backing objects for
 * these items can vary based upon what type of line item it is:
 *      - A line item for an internal gradebook item has a backing object of the gradebook entry.
 *      - A line item for an external gradebook item has a backing object of the gradebook entry as well.
 */
public class Lineitem extends BbObject implements Available {
    /**
     * Every property of the line item is stored on this outcome definition; this class holds no
     * grade data of its own apart from the assessment location.
     */
    private OutcomeDefinition _outcomeDefinition = null;
    private static BundleManager _bundleManager = BundleManagerFactory.getInstance();
    public static final DataType LINEITEM_DATA_TYPE = new DataType(Lineitem.class);
    private AssessmentLocation _assessmentLocation = AssessmentLocation.UNSET;

    /**
     * Empty constructor
     */
    public Lineitem() {
        this._outcomeDefinition = new OutcomeDefinition();
    }

    /**
     * Get the id of the Lineitem.
     */
    @Override
    public Id getId() {
        return this._outcomeDefinition.getId();
    }

    /**
     * Internal use only - builds up the Lineitem from an outcome definition
     *
     * @param outcomeDefinition DO NOT USE
     */
    public Lineitem(final OutcomeDefinition outcomeDefinition) {
        this._outcomeDefinition = outcomeDefinition;
        // The location is derived from which id is present. The ASI data id wins if both are set.
        if (null != _outcomeDefinition.getAsiDataId()) {
            setAssessmentLocation(AssessmentLocation.INTERNAL);
        }
        else if (null != _outcomeDefinition.getLinkId() &&
                null == _outcomeDefinition.getAsiDataId()) {
            setAssessmentLocation(AssessmentLocation.EXTERNAL);
        }
        else {
            setAssessmentLocation(AssessmentLocation.UNSET);
        }
    }

    /**
     * Internal use only.
     *
     * @return DO NOT USE
     */
    public OutcomeDefinition getOutcomeDefinition() {
        return _outcomeDefinition;
    }

    public Id getCourseId() {
        return _outcomeDefinition.getCourseId();
    }

    public void setCourseId(final Id id) {
        this._outcomeDefinition.setCourseId(id);
    }

    /**
     * This method is used to obtain the Id of the backing object, something
     * that is needed for assessment-related line items.  For an internal gradebook item
     * the external string of the blackboard.persist.Id is returned, for an external
     * gradebook item the link id String.
     *
     * @return A {@link java.lang.String} identifying the assessment referred to by this line item,
     * or null if the backing object of this line item is not an assessment.
     */
    public Object getAssessmentId() {
        // Uses the cached location, so a stale location gives a stale answer.
        // getAssessmentLocation recomputes it from the ids.
        if (_assessmentLocation == AssessmentLocation.EXTERNAL) {
            return this._outcomeDefinition.getLinkId();
        }
        else if (_assessmentLocation == AssessmentLocation.INTERNAL) {
            return this._outcomeDefinition.getAsiDataId().toExternalString();
        }
        return null;
    }

    /**
     * This method is used to set the assessment identifier.
     *
     * @param id       A Blackboard object id referencing an assessment or a string representing a
     *                 deep link reference from an external gradebook item.
     * @param location The location of the backing object that is used by this line item.  An Id
     *                 requires AssessmentLocation.INTERNAL, a String AssessmentLocation.EXTERNAL.
     */
    public void setAssessmentId(final Object id, final AssessmentLocation location) {
        // The id's type must match the location. On a mismatch both ids are cleared before the
        // exception, so a bad call also drops any earlier assessment id.
        if (location == AssessmentLocation.EXTERNAL && id instanceof String) {
            setExternalAssessmentId((String) id);
        }
        else if (location == AssessmentLocation.INTERNAL && id instanceof Id) {
            setInternalAssessmentId((Id) id);
        }
        else {
            clearAssessmentId();
            throw new IllegalArgumentException("The ID passed in does not conform to the standard required for the assessment location supplied.");
        }
    }


    /**
     * This method is used to set an assessment id for an internal assessment.  You probably should not invoke
     * this method as there is the generalized version called setAssessmentId that should be used.
     *
     * @param id The assessment ID of a internal assessment.
     */
    protected void setInternalAssessmentId(final Id id) {
        // The two ids are kept mutually exclusive, so the location derived later stays
        // unambiguous.
        this._outcomeDefinition.setLinkId(null);
        this._outcomeDefinition.setAsiDataId(id);
        setAssessmentLocation(AssessmentLocation.INTERNAL);
    }

    /**
     * This method is used to set the assessment id for an external assessment.  You probably should not
     * invoke this method as there is the generalized version called setAssessmentId that should be used.
     *
     * @param id The unique identifier from the external server to the assessment where the backing object is for this
     *           line item.
     */
    protected void setExternalAssessmentId(final String id) {
        this._outcomeDefinition.setLinkId(id);
        this._outcomeDefinition.setAsiDataId(null);
        setAssessmentLocation(AssessmentLocation.EXTERNAL);
    }

    /**
     * This method is used to clear the assessment Id values.  If an assessment id passed into
     * an object is incorrectly supplied, then it will clear out the assessment ID.  In addition,
     * it will set the value of the assessment location value to AssessmentLocation.UNSET.
     */
    protected void clearAssessmentId() {
        this._outcomeDefinition.setAsiDataId(null);
        this._outcomeDefinition.setLinkId(null);
        setAssessmentLocation(AssessmentLocation.UNSET);
    }


    /**
     * Returns the location of the backing object for this line item, recalculated on each call:
     * AssessmentLocation.INTERNAL if an ASI data id is set, AssessmentLocation.EXTERNAL if only
     * a link id is set, otherwise AssessmentLocation.UNSET.
     *
     * @return Assessment location and enumerated type reference.
     */
    public AssessmentLocation getAssessmentLocation() {
        if (null != this._outcomeDefinition.getAsiDataId()) {
            setAssessmentLocation(AssessmentLocation.INTERNAL);
        }
        else if (null != this._outcomeDefinition.getLinkId()) {
            setAssessmentLocation(AssessmentLocation.EXTERNAL);
        }
        else {
            setAssessmentLocation(AssessmentLocation.UNSET);
        }

        return this._assessmentLocation;
    }


    /**
     * Sets the location of the backing object for this line item.
     */
    public void setAssessmentLocation(final AssessmentLocation assessmentLocation) {
        this._assessmentLocation = assessmentLocation;
    }

    /**
     * Get the name of the Line Item.
     */
    public String getName() {
        return this._outcomeDefinition.getTitle();
    }

    /**
     * Set the name of the Line Item.
     */
    public void setName(final String strName) {
        this._outcomeDefinition.setTitle(strName);
    }

    /**
     * Get the Line Item Type.
     */
    public String getType() {
        // No category gives an empty string, never null.
        if (this._outcomeDefinition.getCategory() == null) {
            return "";
        }
        return this._outcomeDefinition.getCategory().getTitle();
    }

    /**
     * Set the Line Item Type, creating the course category if it does not exist yet.
     */
    public void setType(final String strType) throws IllegalArgumentException {
        // Category titles are looked up per course, so the course id should be set before the
        // type. Only when the lookup finds nothing is a user-defined category created and
        // persisted.
        try {
            OutcomeDefinitionCategory category = null;
            try {
                final OutcomeDefinitionCategoryDbLoader odcLoader =
                        OutcomeDefinitionCategoryDbLoader.Default.getInstance();
                category = odcLoader.loadByCourseIdAndTitle(getCourseId(), strType);
            }
            catch (final KeyNotFoundException knfe) {
                category = new OutcomeDefinitionCategory(strType);
                category.setUserDefined(true);
                category.setCourseId(getCourseId());

                final OutcomeDefinitionCategoryDbPersister odcPersister =
                        OutcomeDefinitionCategoryDbPersister.Default.getInstance();

                odcPersister.persist(category);
            }

            // Only the category id is stored on the outcome definition.
            this._outcomeDefinition.setCategoryId(category.getId());
        }
        catch (final ValidationException ve) {
            throw new IllegalArgumentException("Unable to set the line item type.", ve);
        }
        catch (final KeyNotFoundException knfe) {
            throw new IllegalArgumentException("Unable to set the line item type.", knfe);
        }
        catch (final PersistenceException pe) {
            throw new IllegalArgumentException("Unable to set the line item type.", pe);
        }
    }

    /**
     * Get whether or not the Line Item is visible to the student.
     */
    @Override
    public boolean getIsAvailable() {
        return this._outcomeDefinition.isVisible();
    }

    /**
     * Set whether or not the Line Item is visible to the student.
     */
    @Override
    public void setIsAvailable(final boolean bIsAvailable) {
        this._outcomeDefinition.setVisible(bIsAvailable);
    }

    /**
     * Get the column order of the Line Item.
     */
    public int getColumnOrder() {
        return this._outcomeDefinition.getPosition();
    }

    /**
     * Set the column order of the Line Item.
     */
    public void setColumnOrder(final int iColumnOrder) {
        this._outcomeDefinition.setPosition(iColumnOrder);
    }

    /**
     * Get the points possible for the Line Item.
     */
    public float getPointsPossible() {
        return this._outcomeDefinition.getPossible();
    }

    /**
     * Set the points possible for the Line Item.
     */
    public void setPointsPossible(final float fPointsPossible) {
        this._outcomeDefinition.setPossible(fPointsPossible);
    }

    /**
     * Get the weight of the Line Item.
     */
    public float getWeight() {
        return this._outcomeDefinition.getWeight();
    }

    /**
     * Set the weight of the Line Item.
     */
    public void setWeight(final float fWeight) {
        this._outcomeDefinition.setWeight(fWeight);
    }

    /**
     * Get the URL of the course handler for the Line Item.
     */
    public String getAttemptHandlerUrl() {
        return this._outcomeDefinition.getHandlerUrl();
    }

    /**
     * Set the URL of the course handler for the Line Item.
     */
    public void setAttemptHandlerUrl(final String attemptHandlerUrl) {
        this._outcomeDefinition.setHandlerUrl(attemptHandlerUrl);
    }

    /**
     * Get the URL of the course analysis handler for the Line Item.
     */
    public String getAnalysisHandlerUrl() {
        return this._outcomeDefinition.getAnalysisUrl();
    }

    /**
     * Set the URL of the course analysis for the Line Item.
     */
    public void setAnalysisHandlerUrl(final String analysisHandlerUrl) {
        this._outcomeDefinition.setAnalysisUrl(analysisHandlerUrl);
    }

    /**
     * Get the date that the Line Item was added.
     */
    public Calendar getDateAdded() {
        return this._outcomeDefinition.getDateAdded();
    }

    /**
     * Set the date that the Line Item was added to the current time.
     */
    public void setDateAdded() {
        this._outcomeDefinition.setDateAdded(Calendar.getInstance());
    }

    /**
     * Set the date when the line item was added.
     *
     * @param cDateAdded the date the lineitem was added
     */
    public void setDateAdded(final Calendar cDateAdded) {
        this._outcomeDefinition.setDateAdded(cDateAdded);
    }

    /**
     * Get the date that the Line Item was last changed.
     */
    public Calendar getDateChanged() {
        return this._outcomeDefinition.getDateModified();
    }

    /**
     * Set the date that the Line Item was last changed.
     */
    public void setDateChanged() {
        this._outcomeDefinition.setDateModified(Calendar.getInstance());
    }

    /**
     * Set the date that the Line Item was last changed.
     */
    public void setDateChanged(final Calendar cDateChanged) {
        this._outcomeDefinition.setDateModified(cDateChanged);
    }


    /**
     * Get the collection of scores for the Line Item.
     */
    public BbList<Score> getScores() {
        final BbList<Score> list = new BbList<Score>();
        final Outcome[] outcomeList = this._outcomeDefinition.getOutcomes();
        // Each call wraps the outcomes in new Score objects.
        for (final Outcome element : outcomeList) {
            list.add(new Score(element));
        }
        return list;
    }

    /**
     * Set the collection of scores for the Line Item.
     */
    public void setScores(final List<Score> scores) {
        // Null entries in the list are skipped. Each kept score is tied to this line item's id
        // before its outcome is taken.
        if (scores == null) {
            throw new IllegalArgumentException("null not allowed for input scores list");
        }

        Score score;
        Outcome outcome;
        final List<Outcome> outcomeList = new ArrayList<Outcome>();

        for (int x = 0; x < scores.size(); x++) {
            score = scores.get(x);
            if (score != null) {
                score.setLineitemId(getId());
                outcome = score.getOutcome();
                outcomeList.add(outcome);
            }
        }

        this._outcomeDefinition.setOutcomes(outcomeList);
    }

    /**
     * Get the DataType definition for the Line Item.
     */
    @Override
    public DataType getDataType() {
        return LINEITEM_DATA_TYPE;
    }

    /**
     * Output a string that represents this Line Item.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void validate() throws ValidationException {
        final ValidationException ve = new ValidationException();

        // Each problem adds a warning, and the exception is thrown only after every check has run,
        // so one throw reports every problem at once.
        final BbResourceBundle bundle = _bundleManager.getBundle("gradebook");

        if (!getCourseId().isSet()) {
            ve.addWarning(new ValidationWarning(
                    bundle.getString("Outcome.Score.validationWarning"), bundle.getString("lineItem.course.validation")));
        }

        if (this.getName() == null) {
            ve.addWarning(new ValidationWarning(
                    bundle.getString("Outcome.Score.validationWarning"), bundle.getString("lineItem.name.validation")));
        }

        // getType never returns null, so this warning is never added.
        if (this.getType() == null) {
            ve.addWarning(new ValidationWarning(
                    bundle.getString("Outcome.Score.validationWarning"), bundle.getString("lineItem.type.validation")));
        }

        if (ve.getWarnings().size() > 0) {
            throw ve;
        }
    }


    /**
     * Instances are compared by reference; only these three constants exist, since the constructor
     * is private.
     */
    public static final class AssessmentLocation {
        private AssessmentLocation() {
            /* This class is used as a "C" type enumeration */
        }

        /**
         * External assessments are those defined by a link id from an external server.
         */
        public static final AssessmentLocation EXTERNAL = new AssessmentLocation();

        /**
         * Internal assessments are those that are referenced as Blackboard Assessments by an ASI data id.
         */
        public static final AssessmentLocation INTERNAL = new AssessmentLocation();

        /**
         * Unset means that the line item is not backed by an internal or external assessment.
         */
        public static final AssessmentLocation UNSET = new AssessmentLocation();
    }
}
