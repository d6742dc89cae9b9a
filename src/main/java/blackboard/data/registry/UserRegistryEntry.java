/*
 * A per-user registry entry that adds the user id, a row status, a required flag and a long value
 * to the inherited key and value. UserRegistryUtil.getString returns the long value when it is not
 * empty and otherwise falls back to the ordinary value, so when both are stored the long one wins.
 */
package blackboard.data.registry;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * An entry of a user's registry (table user_registry). Text longer than the value column is kept in LongValue.
 */
public class UserRegistryEntry extends RegistryEntry
{
  public static final DataType DATA_TYPE = new DataType(UserRegistryEntry.class);

  public UserRegistryEntry()
  {
    super();
    _bbAttributes.setId("UserId", Id.UNSET_ID);
    _bbAttributes.setInteger("RowStatus", 0);
    _bbAttributes.setBoolean("isRequired", false);
    // The attribute names isRequired and longValue begin in lower case, unlike UserId and
    // RowStatus. The getters and setters must use this exact spelling.
    _bbAttributes.setString("longValue", null);
  }

  public UserRegistryEntry(String key, String value)
  {
    this();
    setKey(key);
    setValue(value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getUserId()
  {
    return _bbAttributes.getSafeId("UserId");
  }

  public void setUserId(Id id)
  {
    _bbAttributes.setId("UserId", id);
  }

  public int getRowStatus()
  {
    return _bbAttributes.getSafeInteger("RowStatus");
  }

  public void setRowStatus(int rowStatus)
  {
    _bbAttributes.setInteger("RowStatus", rowStatus);
  }

  public boolean getIsRequired()
  {
    return _bbAttributes.getSafeBoolean("isRequired");
  }

  public void setIsRequired(boolean isRequired)
  {
    _bbAttributes.setBoolean("isRequired", isRequired);
  }

  public String getLongValue()
  {
    return _bbAttributes.getString("longValue");
  }

  public void setLongValue(String longValue)
  {
    _bbAttributes.setString("longValue", longValue);
  }
}
