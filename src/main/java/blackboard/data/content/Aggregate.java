package blackboard.data.content;

/**
 * A folder that can refuse child content by handler type and can remove one child or all of them.
 * getSequence is kept only as a deprecated member.
 */
public interface Aggregate extends Folder {

  
  /**
   * @param handler the type of handler we are veryfying
   * @return true if the type is accepted; otherwise false.
   */
  public boolean acceptsType(String handler);
  
  /**
   * Remove content from this aggregate
   */
  public void remove(Content o);
  
  /**
   * Remove all child content
   */
  public void removeAllChildren();
  
  /**
   * @deprecated
   */
  @Deprecated
  public Sequence getSequence();
}
