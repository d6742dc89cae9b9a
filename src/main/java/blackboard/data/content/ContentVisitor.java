/*
 * Declares callbacks for entering and leaving a content item.
 */
package blackboard.data.content;

public interface ContentVisitor 
{ 
  public void visitContent(Content cnt);
  
  public void leaveContent(Content cnt);
}
