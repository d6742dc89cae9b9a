package blackboard.platform.reporting;

import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.reporting.prompt.Prompt;
import blackboard.platform.reporting.prompt.PromptWrapper;
import blackboard.platform.reporting.prompt.impl.TextInputPrompt;
import blackboard.platform.reporting.prompt.validator.RequiredValidator;
import blackboard.platform.reporting.prompt.validator.ValidationError;
import blackboard.platform.reporting.service.ExtraPromptBuilder;
import blackboard.platform.reporting.service.ParameterHandler;
import blackboard.platform.reporting.service.ParameterValidator;
import blackboard.platform.reporting.service.PromptBuilder;
import blackboard.platform.reporting.service.ReportPackageManagerFactory;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * A ParameterizedReport encapsulates a Report Definition along with related parameters,
 * formatting, branding, etc. in order to generate a specific report. It also manages
 * two additional responsibilities: Binding a reference to custom prompt and validation
 * implementations and also looking up basic prompt and error messages (e.g.
 * labels and text) in the common resource bundle of the report package.
 * 
 * Overview of Localization and Widget Handling:
 * 
 * 	ParameterizedReport			Provides access for the display of information and 
 * 								the prompting of required information to users. 
 * 								Top-level logic for localization of information
 * 								to display and prompt with.
 * 
 *   	ParameterHandlerWrapper   Not visible, No localization.
 *   								Combines any custom PromptBuilder/ParameterValidator
 *   								implementation with the "generic" versions provided
 *   								by the platform. Allows us to prompt and validate
 *   								for custom as well as standard parameters.
 * 
 *		BundleLookupValidationError	Used for (all) validation errors.
 *		BundleLookupPromptWrapper		Used for (all) prompts.
 *
 */
public class ParameterizedReport
{
  public ParameterizedReport(ReportDefinition reportDef, ReportParameters parameters, ParameterHandler customHandler)
  {
    _reportDef = reportDef;
    _parameters = parameters;
    _handlerWrapper = new ParameterHandlerWrapper(customHandler);

    // Throws if the definition's package is not registered, since pkg is used without a null
    // check.
    ReportPackage pkg = ReportPackageManagerFactory.getInstance().getPackage(_reportDef.getPackageName());
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    _commonBundle = pkg.getCommonBundle(locale.getLocaleObject());

    // Add three additional "special parameters", to be rendered and utilized along with the normal
    // and custom parameters already associated with the report's ReportDefinition. These values
    // are set by this class on construction and not by the user. Hence, the naming of "control".
    _parameters.setValue("param#report#title", reportDef.getTitle());
    // These control values are written on every construction, overwriting whatever the passed
    // parameters held under the same names.
    _parameters.setValue(Parameters.CONTROL_PACKAGE_NAME, reportDef.getPackageName());

    // The locale name is passed along as well so reports can look up localized text.
    _parameters.setValue(Parameters.CONTROL_LOCALE_NAME, LocaleManagerFactory.getInstance().getLocale().getLocaleObject().toString());
  }

  public ReportDefinition getReportDefinition()
  {
    return _reportDef;
  }

  public ReportParameters getParameters()
  {
    return _parameters;
  }

  public Report.Format getFormat()
  {
    return _format;
  }

  public void setFormat(Report.Format format)
  {
    // A null format is ignored, so the format stays PDF or its last non-null value.
    if (format != null) _format = format;
  }

  public ReportBrand getBrand()
  {
    return _brand;
  }

  public void setBrand(ReportBrand brand)
  {
   
	  _brand = brand;
    // Brand must not be null. Each Branding param name receives the brand's value, which may be
    // null when the brand has no image.
    _parameters.setValue(Parameters.Branding.HeaderImage.getParamName(), brand.getHeaderImageURI());
    _parameters.setValue(Parameters.Branding.HeaderImageAltText.getParamName(), brand.getHeaderAltText());
    _parameters.setValue(Parameters.Branding.FooterImage.getParamName(), brand.getFooterImageURI());
    _parameters.setValue(Parameters.Branding.FooterImageAltText.getParamName(), brand.getFooterAltText());
    
  }
  

  // Object Methods

  public void setRequestData(HttpServletRequest request)
  {
    _servletPath = request.getServletPath();
    _requestURL = request.getRequestURL().toString();
    
    if(request.getParameter("course_id") != null)
    {
      // The course_id is carried onto the recorded URL so links built from it keep the course
      // context.
      _requestURL = UrlUtil.addParameterToUrl(_requestURL, "course_id", request.getParameter("course_id"), false);
    }
    
    _reportType = request.getParameter("report_type");
    _serverName = request.getServerName();
  }

  public String getServletPath()
  {
    return _servletPath;
  }
  
  public String getReportType()
  {
    return _reportType;
  }
  
  public String getServerName()
  {
    return _serverName;
  }

  public List<Prompt> getPrompts()
  {
    List<Prompt> list = new LinkedList<Prompt>();
    
    if (_parameters != null)
    {
      Iterator<String> names = _parameters.iterator();
      while (names.hasNext())
      {
        String paramName = names.next();
        // Only prompt for values that are not already set, or that the user provides,
        // and that are meant to be rendered as prompts.
        if (_parameters.hasValue(paramName) && !_parameters.isUserProvided(paramName)) continue;
        // Brand, control and hidden parameters are never prompted for.
        if (!Parameters.shouldRenderAsPrompt(paramName)) continue;
        
        list.add(_handlerWrapper.getPrompt(_parameters.getInfo(paramName), _parameters, _reportDef));
      }
    }

    List<Prompt> extras = _handlerWrapper.getExtraPrompts();
    if (extras != null && extras.size() > 0)
    {
      // Before prompts are inserted at a moving index so they keep their own relative order ahead
      // of the standard prompts; After prompts go to the end.
      int topInsertIndex = 0;
      for (Prompt prompt : extras)
      {
        ExtraPromptBuilder.Order order = _handlerWrapper.getRenderOrder(prompt.getName());
        if (order == ExtraPromptBuilder.Order.Before)
        {
          list.add(topInsertIndex++, prompt);
        }
        else if (order == ExtraPromptBuilder.Order.After)
        {
          list.add(prompt);
        }
        else
        {
          // Any order other than Before or After, including null, aborts prompt building.
          throw new RuntimeException("Unrecognized order value encountered");
        }
      }
    }

    return list;
  }

  public boolean isExecutable()
  {
    // Validation runs on each call and replaces the errors read by getErrors; that stays null
    // until this has run.
    _errors = _handlerWrapper.validateParameters(_parameters);
    if (_errors != null && _errors.size() > 0)
    {
      return false;
    }
    return true;
  }

  public List<ValidationError> getErrors()
  {
    return _errors;
  }
  
  //
  // Private Methods
  //
  
  private String bundleLookup(String key)
  {
    try
    {
      // Null or empty keys are returned unchanged; a missing key returns the key text itself.
      if (StringUtil.notEmpty(key)) key = _commonBundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      // No matching key; return the text itself.
    }

    return key;
  }

  /**
   * Returns the request URL recorded by setRequestData, including the course_id
   * parameter when one was present.
   * 
    * @return
    *     Link URL
    */
  public String getRequestURL() {
    return _requestURL;
  }

  /**
   * Wraps a passed ParameterHandler as well as any internal implementation, so
   * that prompt display, and value validation can be handled in a generic manner
   * without concern for 1. Whether a custom implementation handler set or not,
   * 2. Which portion of the handling needs to be completed by the platform, and
   * which part of the prompt generation and/or validation need to be handled 
   * by a custom implementation.
   *
   */
  private class ParameterHandlerWrapper implements ExtraPromptBuilder, ParameterValidator
  {
    public ParameterHandlerWrapper(ParameterHandler delegate)
    {
      _delegate = delegate;
    }
    
    public void setParameters(ReportParameters parameters, Map<String, Object> values)
    {
      if (_delegate != null)
      {
        _delegate.setParameters(parameters, values);
      }
    }

    public List<ValidationError> validateParameters(ReportParameters parameters)
    {
      List<ValidationError> list = new ArrayList<ValidationError>();
      if (parameters != null)
      {
        // Add in required value validation.
  	 	  // Translate the output to our wrapper class as well.
        List<ValidationError> errors = RequiredValidator.getInstance().validateParameters(parameters);
        if (errors != null)
        {
         for (ValidationError error : errors)
         {
           list.add(new BundleLookupValidationError(error));
         }
        }
        
        // Then add in any custom validation done by the delegation object.
        if (_delegate != null && _delegate instanceof ParameterValidator)
        {
          errors = ((ParameterValidator) _delegate).validateParameters(parameters);
          if (errors != null)
          {
           for (ValidationError error : errors)
           {
             list.add(new BundleLookupValidationError(error));
           }
          }
        }
      }
      return list;
    }

    public Prompt getPrompt(ParameterInfo info, ReportParameters parameters, ReportDefinition def)
    {
      Prompt prompt = null;
      if (_delegate != null && _delegate instanceof PromptBuilder)
      {
        prompt = ((PromptBuilder) _delegate).getPrompt(info, parameters, def);
      }
      
      if (prompt == null)
      {
        // Falls back to a plain text input seeded with the current value when no custom builder
        // gives a prompt.
        prompt = new TextInputPrompt(info, parameters.getValue(info.getName()));
      }
      
      return new BundleLookupPromptWrapper(prompt);
    }

    public List<Prompt> getExtraPrompts()
    {
      List<Prompt> list = new ArrayList<Prompt>();
      // instanceof is false for a null delegate, so no extra prompts are returned then.
      if (_delegate instanceof ExtraPromptBuilder) {
        List<Prompt> prompts = ((ExtraPromptBuilder)_delegate).getExtraPrompts();
        if (prompts != null)
        {
          for (Prompt prompt : prompts)
          {
            list.add(new BundleLookupPromptWrapper(prompt));
          }
        }
      }
      
      return list;
    }

    public ExtraPromptBuilder.Order getRenderOrder(String name)
    {
      // Only reached for prompts from getExtraPrompts, which exist only when the delegate is an
      // ExtraPromptBuilder, so this cast holds.
      return ((ExtraPromptBuilder) _delegate).getRenderOrder(name);
    }
    
    private final ParameterHandler _delegate;
  }

  /**
   * This class wraps the Prompt instance handed back by the PromptBuilder, and 
   * looks up its label and help text in the common resource bundle.
   *
   */
  private class BundleLookupPromptWrapper extends PromptWrapper
  {
    public BundleLookupPromptWrapper(Prompt delegate)
    {
      super(delegate);
    }
    
    @Override
    public String getLabel()
    {
      return bundleLookup(super.getLabel());
    }
    
    @Override
    public String getHelpText()
    {
      return bundleLookup(super.getHelpText());
    }
  }

  /**
   * This class wraps the ValidationError handed back by the ParameterValidator, and
   * performs a localization lookup based on the text results provided. 
   * 
   *
   */
  private class BundleLookupValidationError implements ValidationError
  {
    public BundleLookupValidationError(ValidationError delegate)
    {
      _delegate = delegate;
    }

    public String getParameterName()
    {
      return bundleLookup(_delegate.getParameterName());
    }

    public String getErrorMessage()
    {
      return bundleLookup(_delegate.getErrorMessage());
    }

    ValidationError _delegate = null;
  }

  //
  // Properties
  //
  
  private ReportDefinition _reportDef = null;
  private ReportParameters _parameters = null;
  private Report.Format    _format = Report.Format.PDF;
  private ReportBrand      _brand = null;

  private ParameterHandlerWrapper _handlerWrapper = null;
  private ResourceBundle _commonBundle = null;
  private List<ValidationError> _errors = null;
  private String _servletPath = null;
  private String _reportType = null;
  private String _requestURL = null;
  private String _serverName = null;
}
