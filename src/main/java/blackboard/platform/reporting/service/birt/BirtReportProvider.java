package blackboard.platform.reporting.service.birt;

import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.Parameters;
import blackboard.platform.reporting.ReportBrand;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportPackage;
import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.impl.PackageURLs;
import blackboard.platform.reporting.prompt.impl.DatePickerPrompt;
import blackboard.platform.reporting.service.ReportPackageManagerFactory;
import blackboard.platform.reporting.service.ReportProvider;
import blackboard.platform.reporting.service.impl.PluggableReportProvider;
import blackboard.platform.reporting.service.impl.ValueListConcatenationUtils;
import blackboard.platform.reporting.util.ReportingPaths;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.persist.VirtualHostDbLoader;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.Converter;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.HTMLServerImageHandler;
import org.eclipse.birt.report.engine.api.IEngineTask;
import org.eclipse.birt.report.engine.api.IGetParameterDefinitionTask;
import org.eclipse.birt.report.engine.api.IParameterDefn;
import org.eclipse.birt.report.engine.api.IParameterDefnBase;
import org.eclipse.birt.report.engine.api.IParameterGroupDefn;
import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.IScalarParameterDefn;
import org.eclipse.birt.report.engine.api.PDFRenderOption;

/**
 * Provides report execution services via the Eclipse BIRT framework.
 *
 */
public class BirtReportProvider implements PluggableReportProvider
{

  private static final String LEARNING_STANDARDS_RPT_PREFIX = "blackboard.learning.standards.";
  private static final String MULTI_VALUE = "multi-value";
  private static final String BLACKBOARD_COMMON = "blackboard.common";

  private EngineConfig _config = null;
  private IReportEngine _engine = null;
  private final ConvertUtilsBean _converters = new ConvertUtilsBean();

  // directory names for the engine home and the engine logs
  private static final String BIRT_DIR  = "apps/birt";
  private static final String BIRT_LOGS_DIR = "reporting";

  public static final String PROVIDER_KEY = "BIRT";

  private static final ReportProvider.Format[] SUPPORTED_FORMATS = {ReportProvider.Format.PDF, ReportProvider.Format.HTML, ReportProvider.Format.Excel, ReportProvider.Format.Word};
  private static final ReportProvider.Format[] LEARNING_STD_SUPPORTED_FORMATS = {ReportProvider.Format.HTML};

  public void init()
  throws ReportingException
  {
    try
    {
      // build the engine config
      _config = new EngineConfig();

      // set engine home directory
      ConfigurationService cfgService = ConfigurationServiceFactory.getInstance();
      File baseDir = cfgService.getBlackboardDir();
      File birtDir = new File(baseDir, BIRT_DIR);
      _config.setEngineHome(birtDir.getAbsolutePath());

      // set the log directory and level
      FileSystemService fsService = FileSystemServiceFactory.getInstance();
      File logsDir = fsService.getLogsDirectory();
      File birtLogsDir = new File(logsDir, BIRT_LOGS_DIR);
      _config.setLogConfig(birtLogsDir.getAbsolutePath(), getLogLevel());

      // set resource paths (note that our reports won't refer to resources and
      // really only need the resource path and locator to support mapping CSS
      // to the resources location which is used for HTML shared resources like
      // images and stylesheets)
      _config.setResourcePath(ReportingPaths.getReportDefRoot().getAbsolutePath());
      _config.setResourceLocator(new BbResourceLocator(ReportingPaths.getReportDefRoot().getAbsolutePath()));

      // set up the classloader to be used by birt before setting the context
      HashMap context = _config.getAppContext();
      // Report scripts load classes through this loader, which sees the common package jars first
      // and then this class's own loader.
      context.put("PARENT_CLASSLOADER", getClassLoader());

      // register the default value converters
      setDefaultConverters();
    }
    catch(Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public void startup()
    throws ReportingException
  {
    try
    {
      // start the report engine
      Platform.startup(_config);
      // Platform.startup must run before the factory lookup; the engine is created from the same
      // config built in init.
      IReportEngineFactory factory = (IReportEngineFactory)Platform.createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY);
      _engine = factory.createReportEngine(_config);


    }
    catch(Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * Valid only after startup; if startup never created the engine, destroy is called on null.
   */
  public void shutdown()
    throws ReportingException
  {
    // release engine resources
    _engine.destroy();

    // shutdown engine
    Platform.shutdown();
  }

  public String getProviderKey()
  {
    return PROVIDER_KEY;
  }

  public ReportProvider.Format[] getSupportedFormats(ReportDefinition def)
  {
    // Learning standards reports, identified by their persistent name prefix, are limited to HTML
    // output; every other report gets all four formats.
    if (def.getPersistentName().startsWith(LEARNING_STANDARDS_RPT_PREFIX))
    {
      return LEARNING_STD_SUPPORTED_FORMATS;
    }
    else
    {
      return SUPPORTED_FORMATS;
    }
  }

  public List<ParameterInfo> getParameters(ReportDefinition def)
  throws ReportingException
  {
    try
    {
      List<ParameterInfo> list = new ArrayList<ParameterInfo>();

      // build the engine task
      IReportRunnable design = _engine.openReportDesign(getReportFile(def).getAbsolutePath());
      IGetParameterDefinitionTask task = _engine.createGetParameterDefinitionTask(design);
      try
      {
        // this class loader mush be set to retrieve parameters from birt
        Map<String, ClassLoader> context = new HashMap<String, ClassLoader>(_config.getAppContext());
        ReportPackage pkg = ReportPackageManagerFactory.getInstance().getPackage(def.getPackageName());
        context.put("PARENT_CLASSLOADER", pkg.getClassLoader());
        task.setAppContext(context);

        // execute the engine task
        Collection<IParameterDefnBase> params = task.getParameterDefns(true);
        for(IParameterDefnBase param : params)
        {
          if (isValidParameter(param))
          {
            // A group is expanded into its scalar members; the members are not filtered by
            // isValidParameter, so a hidden or unprefixed member of a valid group is still
            // returned.
            if (param instanceof IParameterGroupDefn)
            {
              IParameterGroupDefn paramGroup = (IParameterGroupDefn)param;
              Iterator<IScalarParameterDefn> i = paramGroup.getContents().iterator();
              while( i.hasNext() )
              {
                list.add(convertParameter(task, i.next()));
              }
            }

            // Kept as a separate check rather than an else branch; a definition is added at most
            // once because it is either a group or a scalar.
            if (param instanceof IScalarParameterDefn)
            {
              list.add(convertParameter(task, (IScalarParameterDefn) param));
            }
          }
        }
      }
      finally
      {
        // ensure the task object is cleaned up even if an error occurs
        task.close();
      }

      return list;
    }
    catch(Exception e)
    {
      throw new ReportingException(e);
    }
  }

  @SuppressWarnings("unchecked")
  public List<File> execute(ParameterizedReport report, File dir)
  throws ReportingException
  {
    try
    {
      File reportFile = getReportFile(report.getReportDefinition());
      IReportRunnable design = _engine.openReportDesign(reportFile.getAbsolutePath());
      IRunAndRenderTask task = _engine.createRunAndRenderTask(design);

      try
      {
        // register bbUtil app context object with task
        HashMap<String, Object> context = new HashMap<String, Object>(_config.getAppContext());
        context.put("bbUtil", new BbUtil(LocaleManagerFactory.getInstance().getLocale(), report, dir));
        task.setAppContext(context);

        // set localization
        task.setLocale(LocaleManagerFactory.getInstance().getLocale().getLocaleObject());

        // set up render options
        IRenderOption options = getRenderOptions(report, dir);
        task.setRenderOption(options);

        // set up parameters
        setParameterValues(task, report.getParameters(), report.getBrand());

        // execute the task
        task.run();

        List<File> files = new ArrayList<File>();
        files.add(new File(options.getOutputFileName()));
        return files;
      }
      finally
      {
        // ensure the task object is cleaned up even if an error occurs
        task.close();
      }
    }
    catch(Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public String executeDynamic(ParameterizedReport report)
  throws ReportingException
  {
    // dynamic report execution is currently unsupported in BIRT
    throw new ReportingException("Dynamic report execution not supported.");
  }

  /**
   * Returns the full path to the design file associated with the specified
   * report definition.
   */
  public File getReportFile(ReportDefinition def)
  {

    File reportDefDir = ReportingPaths.getReportDefRoot();
    File packageDir = new File(reportDefDir, def.getPackageName());
    return new File(packageDir, def.getDefinitionFile());
  }

  /**
   * Returns the configured underlying BIRT IReportEngine
   */
  public IReportEngine getEngine()
  {
    return _engine;
  }

  /**
   * Sets all values registered with the specified {@link ReportParameters} in
   * the specified IEngineTask object.
   */
  public void setParameterValues(IEngineTask task, ReportParameters parameters, ReportBrand brand)
  {
    for(String paramName : parameters)
    {
      ParameterInfo paramInfo = parameters.getInfo(paramName);
      Object paramValue =
        toReportCompatibleType(parameters.getValue(paramName), paramInfo);

      // convert brand image parameter to a full url before adding to the report
      if (brand != null && Parameters.Branding.isBrandingParam(paramName) &&
          Parameters.Branding.fromParamName(paramName).isImage())
      {
        // Only branding image parameters are rewritten, and only when a brand is supplied; the
        // cast assumes the converted value is a String, and an empty value becomes "" rather than
        // a URL.
        paramValue = createBrandImageRef((String)paramValue);
      }
      task.setParameterValue(paramName, paramValue);
    }
  }

  /**
   * Coverts a reporting framework specific class to a BIRT scalar compatible
   * class.
   */
  private Object toReportCompatibleType(Object value, ParameterInfo param)
  {
    if (value == null)
    {
      return null;
    }
    // A PkId is reduced to its pk1 before conversion so the report receives a plain key value the
    // BIRT scalar types can hold.
    if (value instanceof PkId)
    {
      PkId id = (PkId) value;
      value = id.getPk1();
    }

    // find a converter (or the default identity converter if null is
    // returned) for the parameter's type
    Converter converter =
        _converters.lookup(param.getType().getJavaClass());

    // if the parameter is multi value, attempt to unconcatenate the
    // values otherwise just ensure this parameters value matches the
    // ParameterInfo's type
    if (param.isMultiSelect())
    {
      // A multi-select value arrives as one concatenated string, so a non-String value here would
      // fail the cast; each piece goes through the same converter as a single value.
      return ValueListConcatenationUtils.unconcatenate(converter,
                                                       param.getType().getJavaClass(),
                                                       (String) value);
    }
    else
    {
      return converter.convert(param.getType().getJavaClass(), value);
    }
  }

  private boolean isValidParameter(IParameterDefnBase param)
  {
    // report parameters should start with "param#", branding parameters with
    // "brand#", prompts with "prompt#" and hidden values with "hidden#";
    // anything lacking these prefixes, or marked hidden, is ignored
    return (param.getName().startsWith("param#") || param.getName().startsWith("brand#")
      || param.getName().startsWith("prompt#") || param.getName().startsWith("hidden#")) &&
      (!(param instanceof IParameterDefn) || !((IParameterDefn)param).isHidden());
  }

  private ParameterInfo convertParameter(IGetParameterDefinitionTask task, IScalarParameterDefn param)
  {
    // retrieve general parameter information
    ParameterInfo pInfo = new ParameterInfo();
    pInfo.setName(param.getName());
    pInfo.setDescription(param.getHelpText());
    pInfo.setPromptText(param.getPromptText());
    pInfo.setType(convertToType(param.getDataType()));

    // retrieve default parameter value
    pInfo.setDefaultValue(
      StringUtil.valueOf(task.getDefaultValue(param.getName()), null));

    // determine whether the field is required
    pInfo.setRequired(param.isRequired());

    // determine whether the field should support multiple values
    if (param.getScalarParameterType().equals(MULTI_VALUE))
    {
      pInfo.setMultiSelect(true);
    }
    else
    {
      pInfo.setMultiSelect(false);
    }

    return pInfo;
  }

  /**
   * Obtains the correct IRenderOption instance for the report requested.
   *
   * @throws ReportingException if the report format is unsupported
   */
  private IRenderOption getRenderOptions(ParameterizedReport report, File dir)
  throws ReportingException
  {
    IRenderOption options = null;
    // The nanoTime value can be negative, so Math.abs keeps the file name free of a leading minus
    // sign; names are unique only as far as two calls never read the same nanosecond value in the
    // same directory.
    String outputFileStr = new File(dir, String.valueOf(Math.abs(System.nanoTime()))).getAbsolutePath();

    switch(report.getFormat())
    {
      case PDF:
        options = new PDFRenderOption();
        options.setOutputFileName(outputFileStr + ".pdf");
        options.setOutputFormat("pdf");
        break;
      case HTML:
        options = new HTMLRenderOption();
        options.setOutputFileName(outputFileStr + ".html");
        options.setOutputFormat("html");
        break;
      case Excel:
        options = new HTMLRenderOption();
        options.setOutputFileName(outputFileStr + ".xls");
        options.setOutputFormat("xls");
        break;
      case Word:
        options = new HTMLRenderOption();
        options.setOutputFileName(outputFileStr + ".doc");
        options.setOutputFormat("doc");
        break;
      // Only the four formats above can be rendered; any other format fails before the task runs.
      default:
        throw new ReportingException("Unsupported format specified");
    };

    // PDF output needs no image settings; HTML, Excel and Word all render through
    // HTMLRenderOption, so images are written beside the output file and referenced relative to
    // it.
    if(options instanceof HTMLRenderOption)
    {
      HTMLRenderOption htmlOptions = (HTMLRenderOption)options;
      htmlOptions.setImageDirectory(dir.getAbsolutePath());
      htmlOptions.setBaseImageURL("./");
      htmlOptions.setImageHandler(new HTMLServerImageHandler());
    }
    return options;
  }

  private ParameterInfo.Type convertToType(int type)
  throws ReportingException
  {
    // TYPE_ANY is treated as a string, and float and decimal both map to Number; any type code not
    // listed here fails parameter retrieval.
    if (type == IScalarParameterDefn.TYPE_STRING || type == IScalarParameterDefn.TYPE_ANY)
    {
      return ParameterInfo.Type.String;
    }
    else if (type == IScalarParameterDefn.TYPE_INTEGER)
    {
      return ParameterInfo.Type.Integer;
    }
    else if (type == IScalarParameterDefn.TYPE_FLOAT || type == IScalarParameterDefn.TYPE_DECIMAL)
    {
      return ParameterInfo.Type.Number;
    }
    else if (type == IScalarParameterDefn.TYPE_DATE)
    {
      return ParameterInfo.Type.Date;
    }
    else if (type == IScalarParameterDefn.TYPE_TIME)
    {
      return ParameterInfo.Type.Time;
    }
    else if (type == IScalarParameterDefn.TYPE_DATE_TIME)
    {
      return ParameterInfo.Type.DateTime;
    }
    else if (type == IScalarParameterDefn.TYPE_BOOLEAN)
    {
      return ParameterInfo.Type.Boolean;
    }
    else
    {
      throw new ReportingException("Unrecognized parameter type [" + type + "] encountered.");
    }
  }

  /**
   * Creates a full image reference for a brand image.
   *
   * @param imageSrc The image source as it would be written in the HTML IMG SRC attribute.
   *
   * @return An image source reference for a report brand image.
   *
   * @throws ReportingException if there was an error during image reference creation.
   */
  private String createBrandImageRef(String imageSrc)
  throws ReportingException
  {
    if(StringUtil.isEmpty(imageSrc))
    {
      return "";
    }
    else
    {
      // Spaces are encoded so the resulting image reference stays a valid URL.
      imageSrc = imageSrc.replace(" ", "%20");
      List<VirtualHost> vHostList = null;
      try
      {
        Id vInstId = ContextManagerFactory.getInstance().getContext().getVirtualInstallation().getId();
        vHostList = VirtualHostDbLoader.Default.getInstance().loadAllByVirtualInstallationId(vInstId);
      }
      catch(Exception e)
      {
        throw new ReportingException(e);
      }

      String hostName = null;
      // When the virtual installation has several hosts, the first one loaded is used; with none,
      // a null host name is passed to calculateFullUrl.
      if (vHostList != null && vHostList.size() > 0)
      {
        hostName = (vHostList.get(0)).getHostname();
      }
      return UrlUtil.calculateFullUrl(imageSrc, hostName);
    }
  }

  private void setDefaultConverters()
  {
    // Only Date values are converted through the date picker format; the result is a java.sql.Date
    // holding the same instant.
    _converters.register(new SimpleDateFormatConverter(), Date.class);
  }

  private Level getLogLevel()
  {
    LogService service = LogServiceFactory.getInstance();
    LogService.Verbosity defaultVerbosity = service.getVerbosityLevel();
    // FATAL and ERROR both map to SEVERE, and DEBUG maps to FINEST; any other verbosity falls back
    // to WARNING.
    if (defaultVerbosity == LogService.Verbosity.FATAL)
    {
      return Level.SEVERE;
    }
    else if (defaultVerbosity == LogService.Verbosity.ERROR)
    {
      return Level.SEVERE;
    }
    else if (defaultVerbosity == LogService.Verbosity.WARNING)
    {
      return Level.WARNING;
    }
    else if (defaultVerbosity == LogService.Verbosity.INFORMATION)
    {
      return Level.INFO;
    }
    else if (defaultVerbosity == LogService.Verbosity.DEBUG)
    {
      return Level.FINEST;
    }

    return Level.WARNING;
  }

  /**
   * A simple converter for converting String -> Date.
   */
  private static class SimpleDateFormatConverter implements Converter
  {
    /**
     * Construct a new instance of this Converter.
     */
    public SimpleDateFormatConverter()
    {
    }

    /**
     * Convert the specified input object into an output object of the
     * specified type.
     *
     * @param type
     *          Data type to which this value should be converted
     * @param value
     *          The input value to be converted
     *
     * @exception ConversionException
     *              if conversion cannot be performed successfully
     */
    public Object convert(Class type, Object value)
    {
      if (value == null)
      {
        return null;
      }

      try
      {
        // The value is turned into text first, so any object is parsed by its string form; text
        // the date picker cannot parse is reported as a ConversionException.
        Calendar cal = DatePickerPrompt.stringToCalendar(String.valueOf(value));
        return new java.sql.Date(cal.getTimeInMillis());
      }
      catch (ParseException e)
      {
        throw new ConversionException(e);
      }
    }
  }

  private static URLClassLoader getClassLoader()
  {
    // A new loader is created on every call, so each init builds its own class loader over the
    // common package URLs.
    URL[] urlArray = PackageURLs.findPackageURLs(BLACKBOARD_COMMON);
    return new URLClassLoader(urlArray, BirtReportProvider.class.getClassLoader());
  }
}
