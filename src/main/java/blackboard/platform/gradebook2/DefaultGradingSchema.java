/*
 * Maps a predefined grading schema to the predefined_gb_translator table. It adds a user-defined
 * flag and a list of predefined symbols to the base schema.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Collections;
import java.util.List;

@Table("predefined_gb_translator")
public class DefaultGradingSchema extends BaseGradingSchema {
  public static final DataType DATA_TYPE = new DataType(DefaultGradingSchema.class);

  @Column("user_defined_ind")
  private boolean _userDefined = true;

  public boolean isUserDefined() {
    return _userDefined;
  }

  public void setUserDefined(boolean userDefined) {
    this._userDefined = userDefined;
  }

  /**
   * Starts as the shared immutable empty list, so callers must call setSymbols before adding
   * entries. The list carries no column mapping.
   */
  private List<DefaultGradingSchemaSymbol> _symbols = Collections.emptyList();

  public List<DefaultGradingSchemaSymbol> getSymbols() {
    return _symbols;
  }

  public void setSymbols(List<DefaultGradingSchemaSymbol> symbols)
  {
    _symbols = symbols;
  }
}
