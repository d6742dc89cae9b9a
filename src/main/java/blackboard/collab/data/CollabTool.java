package blackboard.collab.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * A collaboration tool of the control panel that a virtual classroom session runs in
 * (collab_session.collab_tool_pk1).
 */
public class CollabTool extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(CollabTool.class);

  @Override
  public DataType getDataType()
  {
    // Declares no attributes of its own; only its data type sets it apart.
    return DATA_TYPE;
  }
}
