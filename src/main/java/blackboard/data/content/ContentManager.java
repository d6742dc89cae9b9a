/*
 * Reports whether content is visible now: switched on, started strictly before now, and ending
 * strictly after now. Missing dates never block it.
 */
package blackboard.data.content;

import java.util.Calendar;

public class ContentManager
{
  public static boolean checkAvailability(Content cnt)
  {
    boolean avl = true;
    avl = avl && cnt.getIsAvailable();
      
    Calendar startDate = cnt.getStartDate();
    Calendar endDate = cnt.getEndDate();
    Calendar now = Calendar.getInstance();
    
    if(startDate != null)
    {
      avl = avl && startDate.before(now);
    }
    if(endDate != null)
    {
      avl = avl && endDate.after(now);
    }
    
    return avl;
  }
}
