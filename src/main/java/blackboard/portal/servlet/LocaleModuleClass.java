/*
 * Shows the locale module only to the guest user, and only when more than one locale is both
 * available and user-enabled.
 */
package blackboard.portal.servlet;

import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Iterator;
import java.util.List;

public class LocaleModuleClass extends JspModuleClass
{

  @Override
  public boolean shouldDisplay()
  {
    ContextManager cm = ContextManagerFactory.getInstance();
    Context bbCtx = cm.getContext();
    List<BbLocale> list = LocaleManagerFactory.getInstance().getAll();
    Iterator<BbLocale> iterObj = list.iterator();
    
    // Any user whose name is not guest, compared ignoring case, gets false before the locales are
    // counted.
    if(!bbCtx.getUser().getUserName().equalsIgnoreCase("guest"))
    {
      return false;
    }

    int hasOptions = 0;
    while (iterObj.hasNext())
    {
      BbLocale locale = iterObj.next();
      if(locale.getIsAvailable() && locale.getIsUserEnabled())
      {
        hasOptions++;
      }
    }
    // For example, three locales with only one available and enabled give hasOptions 1, so the
    // module stays hidden.
    return hasOptions > 1;
  }
}
