/*
 * Ties one grading schema symbol, stored in gradebook_symbol, to its GradingSchema through the
 * gradebook_translator_pk1 reference; all other symbol data comes from BaseGradingSchemaSymbol.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * A grading schema symbol.
 */
@Table("gradebook_symbol")
public class GradingSchemaSymbol extends BaseGradingSchemaSymbol
{
  public final static DataType DATA_TYPE = new DataType(GradingSchemaSymbol.class);

  @Column("gradebook_translator_pk1")
  @RefersTo(GradingSchema.class)
  private Id _gradingSchemaId;

  public Id getGradingSchemaId()
  {
    return _gradingSchemaId;
  }

  public void setGradingSchemaId(Id schemaId)
  {
    _gradingSchemaId = schemaId;
  }
}
