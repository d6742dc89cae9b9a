package blackboard.data.gradebook.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * A tool that scores gradebook columns (table score_provider), found by its handle, with the URLs
 * that grade and review an attempt.
 */
public class ScoreProvider
  extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ScoreProvider.class);

  public ScoreProvider()
  {
    super();
    // Every attribute starts empty: the strings are null and allowMultiple is false until the
    // provider is set or loaded.
    _bbAttributes.setString("name", null);
    _bbAttributes.setString("handle", null);
    _bbAttributes.setString("gradeAction", null);
    _bbAttributes.setString("reviewAction", null);
    _bbAttributes.setBoolean("allowMultiple", false);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
