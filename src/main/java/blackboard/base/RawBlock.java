package blackboard.base;

/**
 * This class represents a raw block of data. Blackboard data is described using
 * raw blocks. A raw block is aware of the blocks surrounding it withing the
 * Blackboard structured content model.
 * 
 * 
 */
public class RawBlock
{
  /**
   * Constructor. Protected constructor which must receive unique id to identify
   * this block. The combination of block type and block id are used to uniquely
   * ID a block and act as virtual keys within an object of type StructuredContent.
   * 
   * @param blockId Unique id of this block within this object of type StructuredContent.
   */
  protected RawBlock(int blockId)
  {
    // The id is final; name, type and data stay null until their setters are called, and toString
    // then prints them as "null".
    _blockId = blockId;
  }

  /**
   * Gets the ID (block number) associated with this block.
   * 
   * @return Block id associated with this block.
   */
  public int getBlockId()
  {
    return _blockId;
  }

  /**
   * Gets the string that identifies the name part of the virtual key associated
   * with this block. The virtual key is ultimately specified by the name and type
   * portion of this block.
   * 
   * @return Name portion of the virtual key for referencing this block.
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Sets the string that identifies the name part of the virtual key associated
   * with this block. The virtual key is ultimately specified by the name and type
   * portion of this block.
   * 
   * @param name
   *          Name portion of the virtual key for referencing this block.
   */
  public void setName(String name)
  {
    _name = name;
  }

  /**
   * Gets the string that identifies the type part of the virtual key associated
   * with this block. The virtual key is ultimately specified by the name and type
   * portion of this block.
   * 
   * @return Type portion of the virtual key for referencing this block.
   */
  public String getType()
  {
    return _type;
  }

  /**
   * Sets the string that identifies the type part of the virtual key associated
   * with this block. The virtual key is ultimately specified by the name and type
   * portion of this block.
   * 
   * @param type
   *          Type portion of the virtual key for referencing this block.
   */
  public void setType(String type)
  {
    _type = type;
  }

  /**
   * Gets the string that contains the raw data associated with this block. The
   * raw data is the unmodifiable portion of text data as received.
   * 
   * @return Raw data portion of this block.
   */
  public String getRawData()
  {
    return _rawData;
  }

  /**
   * Sets the string that holds the raw data associated with this block. The raw
   * data is the unmodifiable portion of the text data as received.
   * 
   * @param rawData
   *          Raw data portion of this block.
   */
  public void setRawData(String rawData)
  {
    _rawData = rawData;
  }

  /**
   * Gets the string that contains the display data associated with this block. The
   * display data is the modifiable portion of the text data as received.
   * 
   * @return Display data portion of this block.
   */
  public String getDisplayData()
  {
    return _displayData;
  }

  /**
   * Sets the string that holds the display data associated with this block. The
   * display data is the modifiable portion of the text data as received.
   * 
   * @param displayData
   *          Display data portion of this block.
   */
  public void setDisplayData(String displayData)
  {
    _displayData = displayData;
  }

  // Private Data Members
  private final int _blockId;
  /**
   * Name and type together form the block's virtual key within its StructuredContent.
   */
  private String _name = null;
  private String _type = null;
  private String _rawData = null;
  private String _displayData = null;

}
