package blackboard.platform.reporting;

/**
 * 
 * This class serves as a collection point for all the reserved parameters,
 * prefixes, and related constants; and is intended to help keep these values
 * updated in one place, even with the handling for each set done in differing
 * parts of the stack.
 *
 */
public class Parameters
{
	// Default name to key for parameter values
	public static final String PARAM_KEY = "param";

	// Default name separator
	public static final String PARAM_SEP = "#";

	// Default and special prefix values
	public static final String PARAM_PREFIX    = PARAM_KEY + PARAM_SEP;
	/**
	 * Reserved prefixes; names are built as prefix plus parts joined by "#".
	 */
	public static final String PROMPT_PREFIX   = "prompt" + PARAM_SEP;
  public static final String HIDDEN_PREFIX   = "hidden" + PARAM_SEP;

	// Reserved parameter values; these should continue to be declared here even
	// with special handling defined elsewhere.

	/**
	 * The title parameter cannot be redefined through the Report Definition
	 * UI, but the value is updated for each run before handoff to the engine
	 * in order to feed the proper Report title to the extensions for use in
	 * the rendering of the generated report.
	 */
	public static final String REPORT_TITLE = PARAM_PREFIX + "report" +
		PARAM_SEP + "title";

	/**
	 * The brand prefix and associated values are automatically populated based
	 * on the currently selected ReportBrand. In this case, the encoding is used
	 * to separate values that should be localized from those that should not be
	 * in the report generation. They are not parameters, but are passed along
	 * in order for units to have the flexibility to use them when they are sure
	 * that they are present.
	 */
  public static final String BRAND_PREFIX                = "brand" + PARAM_SEP;
  public static final String BRAND_HEADER_IMAGE          = BRAND_PREFIX + "header" + PARAM_SEP + "image";
  /**
   * The alt-text names extend the image names, for example "brand#header#image#alt_text".
   */
  public static final String BRAND_HEADER_IMAGE_ALT_TEXT = BRAND_HEADER_IMAGE + PARAM_SEP + "alt_text";
  public static final String BRAND_FOOTER_IMAGE          = BRAND_PREFIX + "footer" + PARAM_SEP + "image";
  public static final String BRAND_FOOTER_IMAGE_ALT_TEXT = BRAND_FOOTER_IMAGE + PARAM_SEP + "alt_text";

  /**
   * The control prefix and associated constants work in the same manner as the
   * branding set, in usage. These parameters make additional information
   * available to custom parameters (PromptBuilder handling), subreports, and
   * existing reports; without having to convert platform parameters into
   * report/engine specific parameters.
   * 
   * The values do not represent anything specific to a report (e.g. a report
   * specific parameter value that needs to be rendered on the report itself).
   */
  public static final String CONTROL_PREFIX       = "control" + PARAM_SEP;
  public static final String CONTROL_PACKAGE_NAME = CONTROL_PREFIX + "package" + PARAM_SEP + "name";
  public static final String CONTROL_LOCALE_NAME  = CONTROL_PREFIX + "locale"  + PARAM_SEP + "name";

	/**
	 * Returns whether the passed parameter name should be rendered with a 
	 * prompt or not. This mainly encapsulates those parameters that should
	 * only be set through automated processes, and only passed along as 
	 * data to the generated reports and extensions. e.g. Branding, control
	 * and hidden parameters.
	 * @param paramName The name of the parameter to check whether an input
	 * prompt should be rendered or not.
	 * @return true if the parameter should be prompted for, false otherwise.
	 */
	public static final boolean shouldRenderAsPrompt(String paramName)
	{
	  // paramName must not be null. Only these three prefixes suppress a prompt; names starting
	  // with "prompt#" or "param#" are still prompted.
	  return !paramName.startsWith(BRAND_PREFIX) && 
	         !paramName.startsWith(CONTROL_PREFIX) &&
	         !paramName.startsWith(HIDDEN_PREFIX);
	}
	
	/**
	 * Returns a formated parameter name given the specified list of "parts",
	 * for use when defining ParameterInfo instances.
	 * @param parts
	 * @return String
	 */
	public static final String createParameterName(String ... parts)
	{
		// For example parts "report", "title" give "param#report#title", the same as REPORT_TITLE.
		return createParameterName(PARAM_PREFIX, parts);
	}
	
	/**
	 * Returns a formated parameter name given the specified list of "parts" and the
	 * specified prefix, for use when defining ParameterInfo instances.
	 * @return String
	 */
	private static final String createParameterName(String prefix, String ... parts)
	{
		// With no parts the result is the prefix alone, such as "param#".
		StringBuilder sb = new StringBuilder(prefix);
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0) sb.append(PARAM_SEP);
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/**
	 * This enum helps to centralize the handling of special branding parameters. It
	 * defines the parameter name of each branding field and whether it is an image.
	 */
	public static enum Branding
	{
	  HeaderImage           (true,  BRAND_HEADER_IMAGE),
	  HeaderImageAltText    (false, BRAND_HEADER_IMAGE_ALT_TEXT),
	  FooterImage           (true,  BRAND_FOOTER_IMAGE),
	  FooterImageAltText    (false, BRAND_FOOTER_IMAGE_ALT_TEXT);

    /**
     * Constructor for branding values
     * @param isImage Whether this item is a branding image field.
     * @param paramName The name and prefix of this item using the parameter style encoding.
     */
	  Branding(boolean isImage, String paramName)
	  {
	    _isImage = isImage;
	    _paramName = paramName;
	  }
	  
	  /**
	   * Returns whether this item represents a branding image.
	   * @return true if it does, false otherwise.
	   */
	  public boolean isImage()
	  {
	    return _isImage;
	  }

	  /**
	   * Returns the encoded name of this item
	   * @return String
	   */
	  public String getParamName()
	  {
	    return _paramName;
	  }
	  
	  /**
	   * Checks to see whether the specified parameter represents a branding
	   * only parameter or not, and should not be shown as a normal user prompt.
	   * @param paramName The parameter to check, whether it is a branding
	   * related parameter or not.
	   * @return true if it is a branding parameter; false otherwise.
	   */
	  public static boolean isBrandingParam(String paramName)
	  {
	    // Exact name match only; a name that merely starts with the brand prefix is not a Branding
	    // param.
	    return fromParamName(paramName) != null;
	  }

    /**
     * Returns the concrete representation for the passed in parameter name.
     * @param paramName
     * @return Branding
     */
	  public static Branding fromParamName(String paramName)
	  {
	    for (Branding param : Branding.values())
	    {
	      if (param.getParamName().equals(paramName))
	      {
	        return param;
	      }
	    }
	    
	    return null;
	  }
	  
	  // Properties
	  boolean _isImage = false;
	  String _paramName = null;
	}
}
