package blackboard.platform.filesystem;

import blackboard.util.StringUtil;

import java.io.File;

public class LocationUtil
{
  /**
   * Builds a web-style link to the file relative to the course id's
   * position in its path.
   */
  public static String getRelativeLink(String courseId, File path)
  {
    String strPath = path.getParent();
    // Uses the first occurrence of courseId in the parent path. If it is absent, pos is -1 and the
    // cut starts at index courseId.length() - 1. Example: parent "/c/CS101/docs" with courseId
    // "CS101" and name "a.txt" gives "/docs/a.txt".
    int pos = strPath.indexOf(courseId);
    String location = strPath.substring(pos + courseId.length());

    // Backslashes become '/', so Windows paths yield web-style links.
    StringBuilder sb = new StringBuilder(StringUtil.replace(location, "\\", "/"));
    sb.append("/");
    sb.append(path.getName());

    return sb.toString();
  }
}
