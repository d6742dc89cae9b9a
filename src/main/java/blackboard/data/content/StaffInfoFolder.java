package blackboard.data.content;

import blackboard.persist.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * A staff information folder; holds the entries (and folders) beneath it.
 */
public class StaffInfoFolder extends StaffInfo
{
  /**
   * Shares StaffInfo's data type, so a folder is handled as a StaffInfo.
   */
  public static final DataType DATA_TYPE = StaffInfo.DATA_TYPE;

  private List<StaffInfo> _children = new ArrayList<StaffInfo>();

  public StaffInfoFolder()
  {
    // Runs after StaffInfo's constructor has set IsFolder to false.
    setIsFolder(true);
  }

  public void addChild(StaffInfo child)
  {
    _children.add(child);
  }

  /**
   * Returns the live list; addChild accepts null and repeats without checks.
   */
  public List<StaffInfo> getChildren()
  {
    return _children;
  }
}
