/*
 * Models one gradebook column as a persistent record: the annotated fields map onto the
 * gradebook_main columns, and the accessors add display logic on top. Titles and descriptions may
 * hold resource-bundle keys, which the getters resolve against the "gradebook" bundle. Linked
 * course content is fetched lazily and cached through the courseContentLoaded/courseContent pair.
 * Score providers and calculation usage are fetched through DAOs on every call. Predicates such as
 * isManual, isGradeItem and the attempt checks derive their answers from the stored flags,
 * identifiers and counts rather than from fields of their own.
 */
package blackboard.platform.gradebook2;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.RowVersion;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.gradebook2.impl.CumulativeGradingFormulaDAO;
import blackboard.platform.gradebook2.impl.ScoreProviderDAO;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.validation.constraints.Length;
import blackboard.util.StringUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@Table("gradebook_main")
public class GradableItem extends AbstractIdentifiable {
    @EnumValueMapping(values={"T","W","N","A","M"})
    public enum CalculationType{TOTAL,WEIGHTED_TOTAL,NON_CALCULATED,AVERAGE,MINMAX;

        // Matches against the default enum toString, which is the constant name, so "TOTAL"
        // returns TOTAL while "total", an unknown name or null returns null.
        public static CalculationType fromToString(String name)
        {
            for(CalculationType type : values())
            {
                if(type.toString().equals(name))
                    return type;
            }
            return null;
        }

    };
    /**
     * These codes are the same strings, in the same order, as the _dbValue arguments below, so a
     * change to one list needs the same change to the other.
     */
    @EnumValueMapping(values={"1","2","3","4","5"})
    public enum AttemptAggregationModel{LAST("Last","1"),HIGHEST("Highest","2"),LOWEST("Lowest","3"),FIRST("First","4"),AVERAGE("Average","5");

        // Mixed-case label such as "Last"; toString, getValue and fromName all use it, while
        // getDbValue returns the numeric code.
        private final String _name;
        private final String _dbValue;
        private final String _bundleName = "gradebook2";

        private AttemptAggregationModel(String name, String dbValue)
        {
            _name = name;
            _dbValue = dbValue;
        }

        // Case-sensitive lookup on the mixed-case label, so "Highest" returns HIGHEST but
        // "HIGHEST" or null returns null.
        public static AttemptAggregationModel fromName(String name)
        {
            for(AttemptAggregationModel model : values())
            {
                if(model._name.equals(name))
                    return model;
            }
            return null;
        }

        public String toString()
        {
            return _name;
        }

        public String getValue()
        {
            return _name;
        }

        public String getDbValue()
        {
            return _dbValue;
        }

        public String getDisplayName()
        {

            // Builds the key from the label, so FIRST reads "Attempt.Aggregation.Model.First" from
            // the gradebook2 bundle.
            return BundleManagerFactory.getInstance().getBundle(_bundleName).getString("Attempt.Aggregation.Model." + _name);
        }

        // Collects the distinct enum constants through reflection over the public static fields
        public static AttemptAggregationModel[] getValues()
        {
            try{
                Class enumClass = AttemptAggregationModel.class;
                Field fields[] = enumClass.getFields();
                List valueslist = new ArrayList(fields.length);
                Field fieldArray[] = fields;
                int count = fieldArray.length;
                for(int i = 0; i < count; i++)
                {
                    Field f = fieldArray[i];
                    // The argument to Field.get is ignored for static fields; the instanceof test
                    // keeps only fields that hold a constant of this enum.
                    if(Modifier.isStatic(f.getModifiers()) && f.get(enumClass) instanceof AttemptAggregationModel)
                    {
                        AttemptAggregationModel val = (AttemptAggregationModel)f.get(enumClass);
                        // Two fields holding the same constant would otherwise put it in the array
                        // twice.
                        if(!valueslist.contains(val))
                            valueslist.add(val);
                    }
                }

                int arrayDims[] = {
                    valueslist.size()
                };
                // Array.newInstance gives a typed array of exactly the collected size, so toArray
                // fills it and the cast to AttemptAggregationModel[] succeeds.
                return (AttemptAggregationModel[])valueslist.toArray((Object[])(AttemptAggregationModel[])Array.newInstance(enumClass, arrayDims));
            }
            catch(IllegalAccessException ignored)
            {
                ignored.printStackTrace();
            }
            // Reached only after an IllegalAccessException, so callers get an empty array rather
            // than null.
            return new AttemptAggregationModel[0];
        }
    };

    public GradableItem()
    {
        // Starting the row version at 1 lets getVersion be called on a fresh item without its null
        // check throwing.
        _bookVersionNumber = new RowVersion(1L);
        _points = 0.0D;
        weight = Float.valueOf(0.0F);
        _scorable = true;
        // A new item is a plain, non-calculated column, so isCalculated is false and getTitle
        // returns the raw title.
        _calculatedInd = CalculationType.NON_CALCULATED;
        _aggregationModel = AttemptAggregationModel.LAST;
        _hideAttempt = false;
        _visibleToStudents = false;
        _visibleInBook = true;
        _visibleInAllTerms = false;
        _showStatsToStudent = false;
        _singleAttempt = false;
        _userCreatedColumn = false;
        _limitedAttendance = false;
        courseContentLoaded = false;
        // _maxAttempts is left at 0, which isAllowUnlimitedAttempts treats as unlimited and
        // isAllowMultipleAttempts as multiple.
        courseContent = null;
    }

    public ScoreProvider getScoreProvider()
    {
        // A null or empty handle means no provider and skips the DAO; any other handle is looked
        // up again on every call, with no caching.
        if(scoreProviderHandle == null || scoreProviderHandle.length() == 0)
            return null;
        else
            return ScoreProviderDAO.get().getByHandle(scoreProviderHandle);
    }


    @Column(value="crsmain_pk1")
    @RefersTo(Course.class)
    private Id _courseId;
    @Column(value="title",multiByte=true)
    private String _title;
    @Column(value="display_title",multiByte=true)
    private String _displayTitle;
    @Column(value="position")
    private int _position;
    @Column(value="deleted_ind")
    private boolean _deleted;
    @Column(value="gradebook_translator_pk1")
    @RefersTo(GradingSchema.class)
    private Id _gradingSchemaId;
    @Column(value="secondary_translator_pk1")
    @RefersTo(GradingSchema.class)
    private Id _secondaryGradingSchemaId;
    @Column(value="version")
    private RowVersion _bookVersionNumber;
    @Column(value="possible")
    private double _points;
    @Column(value="weight")
    private Float weight;
    @Column(value="scorable_ind")
    private boolean _scorable;
    @Column(value="calculated_ind")
    private CalculationType _calculatedInd;
    @Column(value="aggregation_model")
    private AttemptAggregationModel _aggregationModel;
    @Column(value="hide_attempt_ind")
    private boolean _hideAttempt;
    @Column(value="visible_ind")
    private boolean _visibleToStudents;
    @Column(value="visible_in_book_ind")
    @UpdateUse(Use.None)
    private boolean _visibleInBook;
    @Column(value="visible_in_all_terms_ind")
    @UpdateUse(Use.None)
    private boolean _visibleInAllTerms;
    @Column(value="stat_visible_to_stu_ind")
    private boolean _showStatsToStudent;
    @Column(value={"description","description_type"},multiByte=true)
    private FormattedText _description;
    @Column(value="date_added")
    @UpdateUse(Use.None)
    private Calendar date_added;
    @Column(value="date_modified")
    private Calendar _dateModified;
    @Column(value="due_date")
    private Calendar due_date;
    @Column(value="gradebook_type_pk1")
    @RefersTo(GradebookType.class)
    private Id categoryId;
    @Column(value="linkrefid")
    @UpdateUse(Use.None)
    private String _linkId;
    @Column(value="ext_asmt_analysis_url")
    @UpdateUse(Use.None)
    private String _analysisUrl;
    @Column(value="ext_atmpt_handler_url")
    @UpdateUse(Use.None)
    private String _externalAttemptHandlerUrl;
    @Column(value="score_provider_handle")
    @UpdateUse(Use.None)
    private String scoreProviderHandle;
    @Column(value="course_contents_pk1")
    @RefersTo(Content.class)
    @UpdateUse(Use.None)
    private Id _courseContentId;
    @Column(value="qti_asi_data_pk1")
    @RefersTo(value=Object.class,name="blackboard.data.qti.asi.AsiObject")
    @UpdateUse(Use.None)
    private Id _assessmentId;
    @Column(value="single_attempt_ind")
    private boolean _singleAttempt;
    @Column(value="user_created_ind")
    @UpdateUse(Use.None)
    private boolean _userCreatedColumn;
    /**
     * Not a mapped column: getSchemaValue and getScore read this object, so it has to be filled by
     * setGradingSchema before they are used.
     */
    private GradingSchema _gradingSchema;
    @Column(value="grading_term_pk1")
    @RefersTo(GradingPeriod.class)
    private Id _gradingPeriodId;
    /**
     * Also unmapped: only setCategory sets it, and nothing here keeps it in step with categoryId.
     */
    private String _category;
    @Column(value="limited_attendance_ind")
    @UpdateUse(Use.None)
    private boolean _limitedAttendance;
    @Column(value="multiple_attempts")
    private int _maxAttempts;
    /**
     * Set only after a load attempt finishes, so a cached null (content not found) is told apart
     * from "not loaded yet".
     */
    private boolean courseContentLoaded = false;
    private Content courseContent = null;








    public static final DataType DATA_TYPE = new DataType(GradableItem.class);
    public static final String LINK_ID_PLACE_HOLDER = "@X@";


    public CalculationType getCalculatedInd()
    {
        return _calculatedInd;
    }

    public void setCalculatedInd(CalculationType ind)
    {
        _calculatedInd = ind;
    }

    public Id getCategoryId()
    {
        return categoryId;
    }

    public void setCategoryId(Id categoryId)
    {
        this.categoryId = categoryId;
    }

    public Calendar getDateAdded()
    {
        return date_added;
    }

    public void setDateAdded(Calendar date_added)
    {
        this.date_added = date_added;
    }

    public Calendar getDueDate()
    {
        return due_date;
    }

    /**
     * A null date gives the localized "gradebook.none" string from the gradebook2 bundle; any
     * other date is formatted MEDIUM in the current locale.
     */
    private String getFormattedDate(Calendar date)
    {
        if(date == null)
        {
            BundleManager bundleManager = BundleManagerFactory.getInstance();
            BbResourceBundle resourceBundle = bundleManager.getBundle("gradebook2");
            return resourceBundle.getString("gradebook.none");
        } else
        {
            return LocaleManagerFactory.getInstance().getLocale().formatDate(date.getTime(), BbLocale.Date.MEDIUM);
        }
    }

    public String getFormattedDateAdded()
    {
        return getFormattedDate(date_added);
    }

    public String getFormattedDueDate()
    {
        return getFormattedDate(due_date);
    }

    public void setDueDate(Calendar due_date)
    {
        this.due_date = due_date;
    }

    public boolean isDueDateSet()
    {
        return due_date != null;
    }

    @Length(max=2000,message="grade.item.validation.description.provider.handle.length")
    public FormattedText getDescription()
    {
        return _description;
    }

    public void setDescription(FormattedText _description)
    {
        this._description = _description;
    }

    public FormattedText getDescriptionForDisplay()
    {
        // A fresh empty FormattedText is returned so display callers never get null.
        if(_description == null)
            return new FormattedText();
        String text = _description.getText();
        if(text != null)
        {
            // The stored text is looked up in the "gradebook" bundle; only a different result is
            // treated as a resolved key and wrapped with the original text type.
            String value = BundleManagerFactory.getInstance().getBundle("gradebook").getStringWithDefault(text);
            if(!text.equals(value))
                return new FormattedText(value, _description.getType());
        }
        return _description;
    }

    public AttemptAggregationModel getAggregationModel()
    {
        return _aggregationModel;
    }

    public void setAggregationModel(AttemptAggregationModel model)
    {
        _aggregationModel = model;
    }

    public boolean isHideAttempt()
    {
        return _hideAttempt;
    }

    public void setHideAttempt(boolean attempt)
    {
        _hideAttempt = attempt;
    }

    public boolean isScorable()
    {
        return _scorable;
    }

    public void setScorable(boolean _scorable)
    {
        this._scorable = _scorable;
    }

    public Id getCourseId()
    {
        return _courseId;
    }

    public void setCourseId(Id id)
    {
        _courseId = id;
    }

    @Length(max=333,message="grade.item.validation.column.title.length")
    public String getTitle()
    {
        // Only calculated columns can carry a bundle key as title: a non-calculated column titled
        // "OutcomeDefinition.x" is returned as it stands, while a calculated one with that title
        // is looked up in the "gradebook" bundle.
        if(_calculatedInd == CalculationType.NON_CALCULATED)
            return _title;
        if(!_title.startsWith("OutcomeDefinition"))
        {
            return _title;
        } else
        {
            BundleManager bundleManager = BundleManagerFactory.getInstance();
            BbResourceBundle resourceBundle = bundleManager.getBundle("gradebook");
            return resourceBundle.getString(_title);
        }
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    @Length(max=333,message="grade.item.validation.display.title.length")
    public String getDisplayTitle()
    {
        return _displayTitle;
    }

    public void setDisplayTitle(String displayTitle)
    {
        _displayTitle = displayTitle;
    }

    public int getPosition()
    {
        return _position;
    }

    public int getMaxAttempts()
    {
        return _maxAttempts;
    }

    public String getDisplayColumnName()
    {
        // An empty or null display title falls back to getTitle, so the fallback is localized the
        // same way getTitle is.
        if(getDisplayTitle() == null || getDisplayTitle().length() == 0)
            return getTitle();
        else
            return getDisplayTitle();
    }

    public void setPosition(int _position)
    {
        this._position = _position;
    }

    public void setMaxAttempts(int multipleAttempts)
    {
        _maxAttempts = multipleAttempts;
    }

    public long getVersion()
    {
        // Requires a row version; the constructor sets 1, and setVersion refuses null, so this
        // throws only if the field is cleared some other way.
        if(_bookVersionNumber == null)
            throw new IllegalStateException();
        else
            return _bookVersionNumber.getValue();
    }

    public void setVersion(RowVersion bookVersionNumber)
    {
        // Rejects null so that getVersion's precondition keeps holding.
        if(bookVersionNumber == null)
        {
            throw new IllegalStateException();
        } else
        {
            _bookVersionNumber = bookVersionNumber;
            return;
        }
    }

    public boolean isCalculated()
    {
        return _calculatedInd != CalculationType.NON_CALCULATED;
    }

    public Id getGradingSchemaId()
    {
        return _gradingSchemaId;
    }

    public void setGradingSchemaId(Id schemaId)
    {
        _gradingSchemaId = schemaId;
    }

    public Id getSecondaryGradingSchemaId()
    {
        return _secondaryGradingSchemaId;
    }

    public void setSecondaryGradingSchemaId(Id gradingSchemaId)
    {
        _secondaryGradingSchemaId = gradingSchemaId;
    }

    public double getPoints()
    {
        return _points;
    }

    public String getDisplayPoints()
    {
        BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
        // Formats the possible points with the current locale's number format, rather than the raw
        // double that getPoints returns.
        return locale.formatNumber(_points);
    }

    public void setPoints(double _points)
    {
        this._points = _points;
    }

    public boolean isDeleted()
    {
        return _deleted;
    }

    public void setDeleted(boolean deleted)
    {
        _deleted = deleted;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("GradableItem[");
        // Prints the course id in its external form, or "(null)" when no course is set.
        sb.append("[bookID(courseId):").append(_courseId == null ? "(null)" : _courseId.getExternalString()).append("]");
        sb.append("[bookVersion:").append(_bookVersionNumber).append("]");
        sb.append("[title:").append(_title).append("]");
        sb.append("[position:").append(_position).append("]");
        sb.append("]");
        return sb.toString();
    }

    public String getExternalId()
    {
        // Relies on getId() returning non-null.
        return getId().toExternalString();
    }

    public Calendar getDateModified()
    {
        return _dateModified;
    }

    public void setDateModified(Calendar dateModified)
    {
        _dateModified = dateModified;
    }

    @Length(max=255,message="grade.item.validation.link.ref.id.length")
    public String getLinkId()
    {
        return _linkId;
    }

    public void setLinkId(String linkId)
    {
        _linkId = linkId;
    }

    @Length(max=255,message="grade.item.validation.ext.analysis.url.length")
    public String getExternalAnalysisUrl()
    {
        return _analysisUrl;
    }

    public void setExternalAnalysisUrl(String analysisUrl)
    {
        _analysisUrl = analysisUrl;
    }

    @Length(max=255,message="grade.item.validation.attempt.handler.url.length")
    public String getExternalAttemptHandlerUrl()
    {
        return _externalAttemptHandlerUrl;
    }

    public void setExternalAttemptHandlerUrl(String externalAttemptHandler)
    {
        _externalAttemptHandlerUrl = externalAttemptHandler;
    }

    public Id getCourseContentId()
    {
        return _courseContentId;
    }

    public void setCourseContentId(Id courseContentId)
    {
        _courseContentId = courseContentId;
    }

    public Content getCourseContent()
    {
        // A completed lookup is served from the cache, including a null from a missing row.
        if(courseContentLoaded)
            return courseContent;
        // Without a content id nothing is loaded and the flag stays false, so a later call tries
        // again.
        if(_courseContentId == null)
            return null;
        try
        {
            courseContent = ContentDbLoader.Default.getInstance().loadById(_courseContentId);
        }
        catch(KeyNotFoundException e) { }
        catch(PersistenceException e)
        {
            // Other persistence failures surface unchecked and leave the flag false, so the next
            // call retries the load.
            throw new PersistenceRuntimeException(e);
        }
        courseContentLoaded = true;
        return courseContent;
    }

    public Id getAssessmentId()
    {
        return _assessmentId;
    }

    public void setAssessmentId(Id assessmentId)
    {
        _assessmentId = assessmentId;
    }

    public boolean isSingleAttempt()
    {
        return _singleAttempt;
    }

    public void setSingleAttempt(boolean singleAttempt)
    {
        _singleAttempt = singleAttempt;
    }

    public boolean isManual()
    {
        // Manual means no valid content id, no valid assessment id, an empty link id and not
        // calculated; for example, an item that has only an assessment id set is not manual.
        return !(Id.isValid(_courseContentId) || Id.isValid(_assessmentId) || !StringUtil.isEmpty(_linkId) || isCalculated());
    }

    @Length(max=65,message="grade.item.validation.score.provider.handle.length")
    public String getScoreProviderHandle()
    {
        return scoreProviderHandle;
    }

    public void setScoreProviderHandle(String scoreProviderHandle)
    {
        this.scoreProviderHandle = scoreProviderHandle;
    }

    public void setGradingSchema(GradingSchema schema)
    {
        _gradingSchema = schema;
    }

    public GradingSchema getGradingSchema()
    {
        return _gradingSchema;
    }

    public String getSchemaValue(Double score)
    {
        // Converts a numeric score to the schema's value relative to this item's possible points;
        // setGradingSchema must have been called first.
        return getGradingSchema().getSchemaValue(score, getPoints());
    }

    public Double getScore(String schemaValue)
    {
        // Inverse of getSchemaValue, turning a schema value back into a score scaled to
        // getPoints().
        return getGradingSchema().getScore(schemaValue, getPoints());
    }

    public Id getGradingPeriodId()
    {
        return _gradingPeriodId;
    }

    public void setGradingPeriodId(Id periodId)
    {
        _gradingPeriodId = periodId;
    }

    public boolean isVisibleInAllTerms()
    {
        return _visibleInAllTerms;
    }

    public void setVisibleInAllTerms(boolean visibleInAllTerms)
    {
        _visibleInAllTerms = visibleInAllTerms;
    }

    public boolean isVisibleInBook()
    {
        return _visibleInBook;
    }

    public void setVisibleInBook(boolean visibleInBook)
    {
        _visibleInBook = visibleInBook;
    }

    public boolean isVisibleToStudents()
    {
        return _visibleToStudents;
    }

    public void setVisibleToStudents(boolean visibleToStudents)
    {
        _visibleToStudents = visibleToStudents;
    }

    public String getCategory()
    {
        return _category;
    }

    public void setCategory(String category)
    {
        _category = category;
    }

    public boolean isGradeItem(boolean includeExtraCredits)
    {
        // Scorable, non-calculated items with positive points always count; a 0-point item counts
        // only when includeExtraCredits is true.
        return _scorable && _calculatedInd == CalculationType.NON_CALCULATED && (_points > 0.0D || includeExtraCredits);
    }

    public float getWeight()
    {
        // A null mapped weight reads as 0.
        if(weight == null)
            return 0.0F;
        else
            return weight.floatValue();
    }

    public void setWeight(float weight)
    {
        this.weight = Float.valueOf(weight);
    }

    public boolean isShowStatsToStudent()
    {
        return _showStatsToStudent;
    }

    public void setShowStatsToStudent(boolean showStatsToStudent)
    {
        _showStatsToStudent = showStatsToStudent;
    }

    public boolean isUsedInCalculation()
    {
        // An unsaved item cannot be referenced by a formula, so it returns false without querying;
        // otherwise the DAO is asked on every call.
        if(getId().equals(Id.UNSET_ID))
            return false;
        else
            return CumulativeGradingFormulaDAO.get().isItemUsedInCalculation(getId());
    }

    public boolean isAllowMultipleAttempts()
    {
        // Any count other than 1 allows multiple attempts, so 0 (unlimited) and 3 both return
        // true.
        return _maxAttempts != 1;
    }

    public boolean isAllowUnlimitedAttempts()
    {
        return _maxAttempts == 0;
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof GradableItem))
        {
            return false;
        } else
        {
            GradableItem i = (GradableItem)o;
            // Equality rests only on the Id, so two instances loaded for the same row are equal
            // whatever their other fields hold.
            return i.getId().equals(getId());
        }
    }

    public int hashCode()
    {
        int prime = 31;
        int result = super.hashCode();
        result = 31 * result + (getId() != null ? getId().hashCode() : 0);
        return result;
    }

    public boolean isLimitedAttendance()
    {
        return _limitedAttendance;
    }

    public void setLimitedAttendance(boolean limitedAttendance)
    {
        _limitedAttendance = limitedAttendance;
    }

    public void setUserCreatedColumn(boolean userCreatedColumn)
    {
        _userCreatedColumn = userCreatedColumn;
    }

    public boolean isUserCreatedColumn()
    {
        // The stored flag counts only while the item is still manual; adding a link id, for
        // example, makes this false even with the flag set.
        return _userCreatedColumn && isManual();
    }
}
