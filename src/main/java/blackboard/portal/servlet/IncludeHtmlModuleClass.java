package blackboard.portal.servlet;

/**
 * Module class for simple HTML include pages.
 * The functionality is identical to JspModuleClass. 
 */

public class IncludeHtmlModuleClass extends JspModuleClass {}
