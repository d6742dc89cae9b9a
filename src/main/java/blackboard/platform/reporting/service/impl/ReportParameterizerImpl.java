/*
 * Builds ParameterizedReport objects from a ReportDefinition. The current ReportProvider supplies
 * the definition's ParameterInfo list, and each entry is added to a ReportParameters set.
 * createBasic adds the parameters with no values. parameterize also attaches any value found under
 * the parameter's name in the caller's map and marks that parameter user-provided. It then lets
 * every registered parameterHandler extension adjust the set, and finally the report's own
 * handler, which is loaded from its package's class loader. buildParameterMap turns an HTTP
 * request into the name-to-value map that parameterize accepts.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.platform.extension.service.ExtensionRegistry;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportPackage;
import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ParameterHandler;
import blackboard.platform.reporting.service.ReportPackageManagerFactory;
import blackboard.platform.reporting.service.ReportParameterizer;
import blackboard.platform.reporting.service.ReportProvider;
import blackboard.platform.reporting.service.ReportProviderFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ReportParameterizerImpl implements ReportParameterizer
{
  @Override
  public ParameterizedReport createBasic(ReportDefinition def) throws ReportingException
  {
    ReportProvider provider = ReportProviderFactory.getInstance();
    List<ParameterInfo> params = provider.getParameters(def);
    ReportParameters parameters = new ReportParameters();
    for (ParameterInfo param : params)
    {
      parameters.add(param);
    }
    // The null handler means a basic report carries no custom parameter handler.
    return new ParameterizedReport(def, parameters, null);
  }

  @Override
  public ParameterizedReport parameterize(ReportDefinition def, Map<String, Object> values) throws ReportingException
  {
    // A null map is treated as empty, so every parameter is added without a value and the handlers
    // still receive a non-null map.
    if (values == null)
    {
      values = new HashMap<String, Object>();
    }

    ReportProvider provider = ReportProviderFactory.getInstance();
    List<ParameterInfo> params = provider.getParameters(def);
    ReportParameters parameters = new ReportParameters();
    for (ParameterInfo param : params)
    {
      // containsKey is used instead of a null check, so a key mapped to null still counts as
      // user-provided and is added with a null value.
      if (values.containsKey(param.getName()))
      {
        parameters.add(param, values.get(param.getName()));
        parameters.setUserProvided(param.getName(), true);
      }
      else
      {
        parameters.add(param);
      }
    }

    // Find and run the extensions
    ExtensionRegistry registry = ExtensionRegistryFactory.getInstance();
    // The generic extensions run before the report's own handler, so the custom handler sees their
    // changes last and can override them.
    Collection<ParameterHandler> handlers = registry.getExtensions("blackboard.platform.parameterHandler");
    for (ParameterHandler handler : handlers)
    {
      handler.setParameters(parameters, values);
    }

    // Check if we have a custom handler defined for this report
    ParameterHandler handler = loadParameterHandler(def);
    if (handler != null)
    {
      handler.setParameters(parameters, values);
    }

    // The handler is null here when the definition names none or when loading it failed.
    return new ParameterizedReport(def, parameters, handler);
  }

  @Override
  public Map<String, Object> buildParameterMap(HttpServletRequest request)
  {
    Map<String, Object> map = new HashMap<String, Object>();
    @SuppressWarnings("unchecked")
    Map<String, String[]> paramMap = request.getParameterMap();

    Iterator<String> keyIterator = paramMap.keySet().iterator();
    while (keyIterator.hasNext())
    {
      String key = keyIterator.next();
      String[] values = paramMap.get(key);

      // A single value is stored as a plain string, and several values are joined into one string.
      // For example, ?a=1&b=x&b=y gives a → "1" and b → the concatenation of {"x","y"}. A
      // zero-length array matches neither branch, so that key is left out of the map.
      if (values.length == 1)
      {
        map.put(key, values[0]);
      }
      else if (values.length > 1)
      {
        String concatenatedValueList = ValueListConcatenationUtils.concatenate(values);
        map.put(key, concatenatedValueList);
      }
    }
    return map;
  }

  /**
   * Loads the custom parameter handler for this report, if one has been specified.
   *
   * @param def
   *          The report definition.
   * @return The parameter handler or null if none was specified, or unable to be loaded.
   */
  private ParameterHandler loadParameterHandler(ReportDefinition def)
  {
    // The class is resolved through the report package's own class loader, so the handler class
    // can ship inside that package. Any failure, including a cast to ParameterHandler that does
    // not fit, is logged at debug level and yields null, and the report then proceeds without a
    // custom handler.
    if (def.getCustomParameterHandler() != null)
    {
      try
      {
        ReportPackage pkg = ReportPackageManagerFactory.getInstance().getPackage(def.getPackageName());
        Class<?> clazz = pkg.getClassLoader().loadClass(def.getCustomParameterHandler());
        // newInstance requires the handler class to have an accessible no-argument constructor.
        return (ParameterHandler) clazz.newInstance();
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logDebug(e.getMessage(), e);
        return null;
      }
    }
    return null;
  }
}
