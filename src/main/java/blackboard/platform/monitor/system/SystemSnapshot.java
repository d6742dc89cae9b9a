/*
 * A stored snapshot: the time it was taken and its file.
 */
package blackboard.platform.monitor.system;

import java.io.File;
import java.util.Calendar;

public interface SystemSnapshot
{
    public Calendar getTime(); 
    public File getFile();
}
