/*
 * Content item that refers to a file. The constructor presets the content-file handler handle and
 * the FILE render type, so new instances render as files.
 */
package blackboard.data.content;

import blackboard.persist.DataType;
import blackboard.platform.plugin.ContentHandlerInfo;

public class ContentFileRef extends Content
{
  public final static DataType DATA_TYPE = new DataType(ContentFileRef.class);
  
  public ContentFileRef()
  {
    super();
    _bbAttributes.setString(ContentDef.CONTENT_HANDLER, ContentHandlerInfo.ContentFile.getHandle());
    _bbAttributes.setBbEnum(ContentDef.RENDER_TYPE, Content.RenderType.FILE);
  }  
  
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
