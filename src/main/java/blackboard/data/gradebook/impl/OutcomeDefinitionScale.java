package blackboard.data.gradebook.impl;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.gradebook2.BaseGradingSchema;
import blackboard.platform.gradebook2.GradingSchemaSymbol;

import org.apache.commons.lang.StringEscapeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Old gradebook scale (table gradebook_translator): how a column's score is shown (percentage,
 * score, letter from its symbols, text, complete) and how an entered grade turns back into a
 * score. The rules are those of the Grade Center's grading schema of the same type, on the same
 * table.
 */
public class OutcomeDefinitionScale
  extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(OutcomeDefinitionScale.class);

  /**
   * Symbols live in this list, not in _bbAttributes. Only addSymbol fills it, in the order the
   * symbols are added.
   */
  private final List<OutcomeDefinitionScaleSymbol> _symbols = new ArrayList<OutcomeDefinitionScaleSymbol>();

  public OutcomeDefinitionScale()
  {
    super();
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setCalendar("ctime", Calendar.getInstance());
    _bbAttributes.setCalendar("mtime", Calendar.getInstance());
    _bbAttributes.setBoolean("TableInd", false);
    _bbAttributes.setBoolean("percentageInd", false);
    _bbAttributes.setBoolean("numericInd", true);
    _bbAttributes.setBoolean("UserDefined", false);
    // A new scale is of type SCORE, the DEFAULT.
    _bbAttributes.setBbEnum("Type", Type.DEFAULT);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Type getType()
  {
    return (Type) _bbAttributes.getBbEnum("Type");
  }

  public OutcomeDefinitionScaleSymbol[] getSymbols()
  {
    // The returned array is new, so changing it leaves the list alone, but the symbol objects in
    // it are shared.
    return _symbols.toArray(new OutcomeDefinitionScaleSymbol[_symbols.size()]);
  }

  public void addSymbol(OutcomeDefinitionScaleSymbol symbol)
  {
    _symbols.add(symbol);
  }

  /**
   * The grade as text: a text scale shows the grade entered; otherwise (and when no grade is
   * given) the score is shown as the scale's type shows it.
   */
  public String getTextGrade(String grade, float score, float possible)
  {
    // A TEXT scale with a null grade falls through and shows the score, as the other types do.
    if (grade != null && getType() == Type.TEXT)
    {
      return grade;
    }
    // The float widens to double exactly: 0.1f becomes 0.100000001490116119384765625, not 0.1.
    return schemaType().getSchemaValue(Double.valueOf(score), possible, schemaSymbols());
  }

  /**
   * getTextGrade, escaped for an HTML page.
   */
  public String getHTMLGrade(String grade, float score, float possible)
  {
    // Escaping comes after the choice, so a grade typed into a TEXT scale is escaped too.
    return StringEscapeUtils.escapeHtml(getTextGrade(grade, score, possible));
  }

  /**
   * @return the score an entered grade stands for in that column, or null when it stands for none
   */
  public Float getScoreForGrade(String grade, OutcomeDefinition outcomeDefinition)
  {
    // outcomeDefinition must not be null, since every path dereferences it.
    if (getType() == Type.COMPLETE)
    {
      // COMPLETE ignores the grade text, even null or empty, and always gives full points.
      return outcomeDefinition.getPossible();
    }
    Double score = schemaType().getScore(grade, outcomeDefinition.getPossible(), schemaSymbols());
    // Narrowing loses nothing for halves or quarters: 87.5 stays 87.5.
    return score == null ? null : score.floatValue();
  }

  private BaseGradingSchema.Type schemaType()
  {
    // The schema type is looked up by the name from toFieldName, so each Type here needs a
    // BaseGradingSchema.Type of the same name.
    return BaseGradingSchema.Type.valueOf(getType().toFieldName());
  }

  private List<GradingSchemaSymbol> schemaSymbols()
  {
    // Rebuilt on every call in insertion order, so the schema sees the symbols in the order they
    // were added.
    List<GradingSchemaSymbol> result = new ArrayList<GradingSchemaSymbol>();
    for (OutcomeDefinitionScaleSymbol symbol : _symbols)
    {
      GradingSchemaSymbol s = new GradingSchemaSymbol();
      s.setSymbol(symbol.getSymbol());
      s.setAbsoluteTranslation(symbol.getAbsoluteTranslation());
      s.setLowerBound(symbol.getLowerBound());
      s.setUpperBound(symbol.getUpperBound());
      result.add(s);
    }
    return result;
  }

  /**
   * The kinds of scale; every kind is held by this class.
   */
  public static final class Type
    extends BbEnum
  {
    private static final long serialVersionUID = 1L;

    private Type(String name)
    {
      super(name);
    }

    public Class<? extends OutcomeDefinitionScale> getObjectClass()
    {
      // Always this class, whatever the kind.
      return OutcomeDefinitionScale.class;
    }

    public static final Type PERCENT = new Type("PERCENT");
    public static final Type SCORE = new Type("SCORE");
    public static final Type TABULAR = new Type("TABULAR");
    public static final Type TEXT = new Type("TEXT");
    public static final Type COMPLETE = new Type("COMPLETE");
    /**
     * Must stay below SCORE, since static fields initialise in textual order.
     */
    public static final Type DEFAULT = (Type) defineDefault(SCORE);
  }
}
