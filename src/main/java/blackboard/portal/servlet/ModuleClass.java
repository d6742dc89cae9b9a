package blackboard.portal.servlet;

import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.ModuleType;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ModuleClass encapsulates the actual rendering of a Module's body.
 */
public abstract class ModuleClass
{
	/**
	 * Set through the setters before any display or query method is called. isPersonalizable and
	 * the subclasses dereference these without null checks.
	 */
	private ModuleLayout _moduleLayout;
	private Module _module;
	private ModuleType _moduleType;

	public ModuleLayout getModuleLayout()
	{
		return _moduleLayout;
	}

	public void setModuleLayout(ModuleLayout moduleLayout)
	{
		_moduleLayout = moduleLayout;
	}

	public Module getModule()
	{
		return _module;
	}

	public void setModule(Module module)
	{
		_module = module;
	}

	public ModuleType getModuleType()
	{
		return _moduleType;
	}

	public void setModuleType(ModuleType moduleType)
	{
		_moduleType = moduleType;
	}

	/**
	 * Returns whether the Module's body should be displayed by the module class.
	 * 
	 * @return whether the Module's body should be displayed by the module class
	 */
	public boolean shouldDisplay()
	{
		return true;
	}

	/**
	 * Returns true if the module type has an edit page and the module allows
	 * personalization.
	 */
	public boolean isPersonalizable()
	{
		ModuleType mt = getModuleType();
		Module m = getModule();
		// An empty edit JSP name means the type has no edit page. getEditJsp must not return null
		// here, or this throws.
		return !mt.getEditJsp().equals("") && m.getAllowPersonalization();
	}

	/* Display the body of the module into the response.
	 * @param ctx
	 * @param req
	 * @param res
	 * @throws IOException
	 * @throws ServletException
	 */
	abstract public void displayModuleBody(ServletContext ctx, ServletRequest req, ServletResponse res)
			throws IOException, ServletException;

	/* Writes nothing by default.
	 */
	public void displayPleaseWait(ServletContext ctx, ServletRequest req, ServletResponse res, String tabId) throws IOException 
	{
	}

  /**
   * Returns the html body of the module as a string, for callers that are not
   * servlet based.
   * 
   * @param ctx
   * @param req
   * @param res
   * @return the module body
   * @throws IOException
   * @throws ServletException
   */
	public abstract String getModuleBody(ServletContext ctx, HttpServletRequest req, HttpServletResponse res)
	throws IOException, ServletException; 

  /**
   * Override this method if you want to provide your own please wait content.
   * Returns an empty string by default.
   **/
  public String getPleaseWait(ServletContext ctx, HttpServletRequest req, HttpServletResponse res, String tabId) throws IOException
  {
    // An empty string means no please-wait content. JspModuleClass overrides this and
    // displayPleaseWait to supply the portal's content.
    return "";
  }
  
}
