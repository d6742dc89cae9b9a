/*
 * Attribute keys that ChildFile passes to its attribute store for its recycled flag, action, name,
 * link name, size and parent id.
 */
package blackboard.data.content;

import blackboard.data.BbObjectDef;

/**
 * Attribute names for <code>ChildFile</code>.
 */
public interface ChildFileDef extends BbObjectDef
{
  public static final String IS_RECYCLED = "IsRecycled";
  public static final String ACTION = "Action";
  public static final String NAME = "Name";
  public static final String LINK_NAME = "LinkName";
  public static final String SIZE = "Size";
  public static final String PARENT_ID = "ParentId";
  public static final String REGISTRY = "Registry";

}
