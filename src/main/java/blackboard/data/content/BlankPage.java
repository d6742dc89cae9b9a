package blackboard.data.content;

import blackboard.persist.DataType;
import blackboard.platform.plugin.ContentHandlerInfo;

public class BlankPage extends ContentFolder
{
  /**
   * Constructor
   */
  public BlankPage()
  {
    // The stored handler is set for consistency, but getContentHandler below never reads it.
    _bbAttributes.setString("ContentHandler", ContentHandlerInfo.BlankPage.getHandle());
  }


  public static final DataType DATA_TYPE = new DataType(BlankPage.class);

  /** @return this object's data type. */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  
  /**
   * Read only property
   * @return The handler type for this aggregate
   */
  @Override
  public String getContentHandler()
  {
    // Always returns the BlankPage handle, so setContentHandler on a BlankPage has no effect on
    // what is read back.
    return ContentHandlerInfo.BlankPage.getHandle();
  }
  
  @Override
  public boolean acceptsType(String strContentHandlerId)
  {
    // Rejects every handler type, so a blank page accepts no child content.
    return false;
  }

}
