/*
 * Holds one course's gradebook display and weighting settings as a persisted row of
 * gradebook_settings, with each field tied to a column by its annotation. Callers read and change
 * the settings through plain getters and setters, none of which validate or cross-check values. A
 * new object starts with category weighting, two frozen columns and a modification date equal to
 * the moment of construction. Its references to course, custom view, grading period and public
 * item stay null until set.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;

import java.util.Calendar;

/**
 * Manages the information about the current gradebook,
 * such as whether to display student names sorted first/last,
 * last/first, or sorted by student id.
 */
@Table("gradebook_settings")
public class GradebookSettings extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(GradebookSettings.class);
  /**
   * The values list pairs with the constants in order: CATEGORY is stored as "C" and ITEM as "I".
   */
  @EnumValueMapping(values = {"C", "I"})
  public static enum WeightType { CATEGORY, ITEM}
  /**
   * Get the number of frozen columns on the left side of the gradebook.
   */
  public int getNumFrozenColumns()
  {
    return numFrozenColumns;
  }
  /**
   * Accepts any int, including zero or negative counts, because nothing here clamps the value.
   */
  public void setNumFrozenColumns(int numFrozenColumns)
  {
    this.numFrozenColumns = numFrozenColumns;
  }
  public Id getCourseId()
  {
    return _courseId;
  }
  public void setCourseId(Id id)
  {
    _courseId = id;
  }
  public boolean isFirstLastVisible()
  {
    return firstLastVisible;
  }
  public void setFirstLastVisible(boolean firstLastVisible)
  {
    this.firstLastVisible = firstLastVisible;
  }
  public boolean isLastFirstVisible()
  {
    return lastFirstVisible;
  }
  public void setLastFirstVisible(boolean lastFirstVisible)
  {
    this.lastFirstVisible = lastFirstVisible;
  }
  public boolean isStudentIdVisible()
  {
    return studentIdVisible;
  }
  public void setStudentIdVisible(boolean studentIdVisible)
  {
    this.studentIdVisible = studentIdVisible;
  }

  public boolean isUserIdVisible()
  {
      return userIdVisible;
  }
  public void setUserIdVisible(boolean userIdVisible)
  {
      this.userIdVisible = userIdVisible;
  }
  public WeightType getWeightType()
  {
    return weightType;
  }
  public void setWeightType(WeightType weightType)
  {
    this.weightType = weightType;
  }
  public Id getDefaultCustomViewId()
  {
    return defaultCustomViewId;
  }
  public void setDefaultCustomViewId(Id defaultCustomViewId)
  {
    this.defaultCustomViewId = defaultCustomViewId;
  }
  public Id getDefaultGradingPeriodId()
  {
      return defaultGradingPeriodId;
  }
  public void setDefaultGradingPeriodId(Id defaultGradingPeriodId)
  {
      this.defaultGradingPeriodId = defaultGradingPeriodId;
  }
  public Id getPublicItemId()
  {
    return publicItemId;
  }
  public void setPublicItemId(Id publicItemId)
  {
    this.publicItemId = publicItemId;
  }
  @Column("crsmain_pk1")
  @RefersTo(Course.class)
  private Id _courseId;

  /**
   * The four visibility flags are independent booleans and all start false on a new object;
   * nothing keeps them exclusive, so several may be true at once.
   */
  @Column("fl_ind")
  private boolean firstLastVisible;

  @Column("lf_ind")
  private boolean lastFirstVisible;

  @Column("sid_ind")
  private boolean studentIdVisible;

  @Column("uid_ind")
  private boolean userIdVisible;

  @Column("weighted_by_ind")
  private WeightType weightType = WeightType.CATEGORY;

  /**
   * A new object freezes two columns until a stored or set value replaces this default.
   */
  @Column("num_frozen_columns")
  private int numFrozenColumns = 2;

  /**
   * Final and filled by Calendar.getInstance() at construction, so a new object carries the
   * current time. There is no setter, and getGradeModifiedDate hands out this same mutable
   * Calendar, so changes made through the returned object alter this one.
   */
  @Column("date_grade_modified")
  @UpdateUse(Use.None)
  private final Calendar gradeModifiedDate = Calendar.getInstance();

  @Column("default_custom_view_pk1")
  @RefersTo(GradebookCustomView.class)
  private Id defaultCustomViewId;

  @Column("default_grading_period_pk1")
  @RefersTo(GradingPeriod.class)
  private Id defaultGradingPeriodId;

  @Column("public_item_pk1")
  @RefersTo(GradableItem.class)
  private Id publicItemId;
  
  public Calendar getGradeModifiedDate()
  {
    return gradeModifiedDate;
  }
}
