/*
 * Content container that holds child items in order and keeps the ids of children taken out, so a
 * later save can delete them. Adding a child sets its position, parent id and course id from this
 * folder. The folder flag and folder handler are fixed at construction and in the overridden
 * getters.
 */
package blackboard.data.content;

import blackboard.base.BbList;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.plugin.ContentHandlerInfo;

public class ContentFolder extends Content
                           implements Aggregate
{ 
  public static final DataType DATA_TYPE = new DataType(ContentFolder.class);
  
  /**
   * Live ordered list of children, handed out as-is by getChildren.
   */
  private BbList<Content> _children = null;
  /**
   * Ids of children removed through remove or removeAllChildren. Nothing in this class ever clears
   * it.
   */
  private BbList<Id> _deleted = null;
  
  public ContentFolder()
  {
    super();
    _bbAttributes.setBoolean(ContentDef.IS_FOLDER, true);
    _bbAttributes.setString(ContentDef.CONTENT_HANDLER, ContentHandlerInfo.Folder.getHandle());
    
    _children = new BbList<Content>();
    _deleted = new BbList<Id>();
  }
  
  /**
   * Accepts every handler here, so the check in addContent cannot fail unless an overriding class
   * narrows it.
   */
  public boolean acceptsType(String sHandle)
  {
    return true;
  }
  
  public boolean getIsFolder()
  {
    return true;
  }
  
  public void addContent(Content cnt) 
                  throws IllegalArgumentException
  {
    addContent(cnt, -1);
  }
  
  public void addContent(Content cnt, int nPos)
                  throws IllegalArgumentException
  {
    if(!acceptsType(cnt.getContentHandler()))
    {
      throw new IllegalArgumentException();
    }
    
    // An index from 0 through the current size inserts at that slot and uses it as the position.
    // Anything else, including the -1 passed by the one-argument overload, appends and sets the
    // position to the new size. For example, with three children an append gets position 4.
    if((nPos > -1) && (nPos <= _children.size()))
    {
      _children.add(nPos, cnt);
      cnt.setPosition(nPos);
    }
    else
    {
      _children.add(cnt); 
      cnt.setPosition(_children.size());
    }
        
    cnt.setParentId(getId());
    cnt.setCourseId(getCourseId());
  }
  
  /**
   * The id is recorded only when the child was actually in the list, so removing an unknown item
   * leaves the deleted ids unchanged.
   */
  public void remove(Content cnt)
  {
    if(_children.remove(cnt))
    {
      _deleted.add(cnt.getId());
    }
  }
   
  /**
   * Records every current child's id, then swaps in a fresh list. Lists obtained earlier from
   * getChildren keep the old children.
   */
  public void removeAllChildren()
  {
    for(Content cnt : _children)
    {
      _deleted.add(cnt.getId());
    }
    _children = new BbList<Content>();
  }
  
  public BbList<Id> getRemoved()
  {
    return _deleted;
  }
  
  /**
   * @deprecated
   * @return Sequence
   */
  @Deprecated
  public Sequence getSequence()
  {
    return null;
  }
  
  public BbList<Content> getChildren() 
  {
    return _children;
  }
  
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  
  public String getContentHandler()
  {
    return ContentHandlerInfo.Folder.getHandle();
  }
}
