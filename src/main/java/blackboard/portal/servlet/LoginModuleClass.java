package blackboard.portal.servlet;

import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;

/**
 * The login module class shouldDisplay is based on whether the current user is
 * a guest or not. Guests should get to see this, logged in users should not.
 */
public class LoginModuleClass extends JspModuleClass
{
	@Override
	public boolean shouldDisplay() 
	{
		ContextManager cm = ContextManagerFactory.getInstance();
		// The guest is recognised by the user name "guest", compared without regard to case, as in
		// LocaleModuleClass.
		return cm.getContext().getUser().getUserName().equalsIgnoreCase("guest");
	}
}
