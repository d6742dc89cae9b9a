/*
 * Maps a predefined grading schema symbol to the predefined_gb_symbol table, adding only its own
 * data type to the base symbol.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("predefined_gb_symbol")
public class DefaultGradingSchemaSymbol extends BaseGradingSchemaSymbol {
  public static final DataType DATA_TYPE = new DataType(DefaultGradingSchemaSymbol.class);
}
