package blackboard.data.datasource;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * A data source (an SIS feed) that records are tagged with, kept as a row of data_source.
 */
public class BbDataSource extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(BbDataSource.class);

  public BbDataSource()
  {
    // Both attributes start null rather than empty. They are read back only through the safe
    // getters below.
    _bbAttributes.setString("BatchUid", null);
    _bbAttributes.setString("Description", null);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getBatchUid()
  {
    return _bbAttributes.getSafeString("BatchUid");
  }

  public void setBatchUid(String batchUid)
  {
    _bbAttributes.setString("BatchUid", batchUid);
  }

  public String getDescription()
  {
    return _bbAttributes.getSafeString("Description");
  }

  public void setDescription(String description)
  {
    _bbAttributes.setString("Description", description);
  }
}
