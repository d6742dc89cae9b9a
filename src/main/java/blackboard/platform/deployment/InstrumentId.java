package blackboard.platform.deployment;

/**
 * Identifier for an Instrument, made of its key and its instrument type.
 */
public class InstrumentId
{
  private String key;
  private InstrumentType type;
  
  public InstrumentId(String key, InstrumentType type)
  {
    this.key = key;
    this.type = type;
  }
  
  public String getKey()
  {
    return key;
  }
  
  public InstrumentType getType()
  {
    return type;
  }
  
  public void setKey(String key)
  {
    this.key = key;
  }
  
  public void setType(InstrumentType type)
  {
    this.type = type;
  }
}
