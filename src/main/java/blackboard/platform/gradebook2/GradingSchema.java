package blackboard.platform.gradebook2;

import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.RowVersion;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.constraints.NotNull;

import java.util.Collections;
import java.util.List;

/**
 * Grading schemes that can be applied to grade items
 * 
 */
@Table("gradebook_translator")
public class GradingSchema extends BaseGradingSchema
{
  public final static DataType DATA_TYPE = new DataType(GradingSchema.class);

  @Column("crsmain_pk1")
  @RefersTo(Course.class)
  private Id _courseId;

  @Column(value = "description", multiByte = true)
  private String _description;

  /**
   * A new schema starts at row version 1. Both getVersion and setVersion reject null with
   * IllegalStateException.
   */
  @Column("version")
  private RowVersion _version = new RowVersion(1L);

  @Column("user_defined")
  private boolean _userDefined = true;

  /** Transient field */
  private boolean _inuse;

  /** Child data. Transient field */
  private List<GradingSchemaSymbol> _symbols = Collections.emptyList();

  /**
   * @return grading schema symbols
   */
  public List<GradingSchemaSymbol> getSymbols()
  {
    return _symbols;
  }

  /**
   * @param symbols
   *          to be associated with this schema.
   */
  public void setSymbols(List<GradingSchemaSymbol> symbols)
  {
    _symbols = symbols;
  }

  /**
   * Returns the course id.
   * 
   * @return Id The course id.
   */
  @NotNull(message = "grading.schema.validation.course.id.required", bundle = "gradebook2")
  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId(Id id)
  {
    _courseId = id;
  }

  /*
   * Return the localized title of this schema
   */
  @Override
  public String getLocalizedTitle()
  {
    // The stored title is used as a key in the gradebook2 bundle.
    return BundleManagerFactory.getInstance().getBundle("gradebook2").getStringWithDefault(getTitle());
  }

  /*
   * Return the description
   */
  @Length(max = 1000, message = "grading.schema.validation.description.length")
  public String getDescription()
  {
    return _description;
  }

  /**
   * @param description
   *          to be set
   */
  public void setDescription(String description)
  {
    _description = description;
  }

  public boolean isUserDefined()
  {
    return _userDefined;
  }

  public void setUserDefined(boolean userDefined)
  {
    _userDefined = userDefined;
  }

  public boolean getCanRemove()
  {
    // Removable only when user defined and not marked in use. _inuse is never loaded from storage,
    // so it depends on setInuse having been called.
    return !_inuse && _userDefined;
  }

  public boolean isInuse()
  {
    return _inuse;
  }

  public void setInuse(boolean _inuse)
  {
    this._inuse = _inuse;
  }

  public long getVersion()
  {
    if (_version == null)
    {
      throw new IllegalStateException();
    }
    return _version.getValue();
  }

  public void setVersion(RowVersion version)
  {
    if (version == null)
    {
      throw new IllegalStateException();
    }
    _version = version;
  }

  /**
   * Convenience method that returns the corresponding schema value passing the grading schema symbols.
   * 
   * @param score
   * @param answerPoints
   */
  public String getSchemaValue(Double score, double answerPoints)
  {
    // Conversion uses whatever symbols are currently set. With the default empty list, no symbols
    // are passed.
    return getScaleType().getSchemaValue(score, answerPoints, _symbols);
  }

  /**
   * Convenience method that returns the corresponding schema value passing the grading schema symbols.
   * 
   * @param score
   * @param answerPoints
   * @param bbLocale
   */
  public String getSchemaValue(Double score, double answerPoints, BbLocale bbLocale)
  {
    return getScaleType().getSchemaValue(score, answerPoints, _symbols, bbLocale);
  }

  /**
   * Convenience method that returns the corresponding score passing the grading schema symbols.
   * 
   * @param value
   * @param pointsPossible
   */
  public Double getScore(String value, double pointsPossible)
  {
    // Maps a displayed value back to a score through the scale type and the current symbols.
    return getScaleType().getScore(value, pointsPossible, _symbols);
  }
}
