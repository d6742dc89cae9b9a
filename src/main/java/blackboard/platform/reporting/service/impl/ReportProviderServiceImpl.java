package blackboard.platform.reporting.service.impl;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportProvider;
import blackboard.platform.reporting.service.ReportProviderService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The service implementation of the <code>ReportProviderService</code>. This is really a simple service to cache the
 * actual report providers so a separate instance does not need to be loaded for each request.
 */
public class ReportProviderServiceImpl implements ReportProviderService
{

  /** Temporarily holds report provider instances. */
  private final HashMap<String, PluggableReportProvider> _providers = new HashMap<String, PluggableReportProvider>();

  /** Report Provider extension point id */
  private static final String RP_EXT_POINT_ID = "blackboard.platform.pluggableReportProvider";

  @Override
  public Class<?> getServiceInterface()
  {
    return ReportProviderService.class;
  }

  @Override
  public void serviceInit(ConfigurationService config)
  {
    // providers are loaded on-demand
  }

  @Override
  public void serviceStartup()
  {
    // providers are loaded on-demand
  }

  @Override
  public void serviceShutdown()
  {
    // Each provider is shut down on its own, so one failure is logged and does not stop the rest
    // from shutting down.
    for (String key : _providers.keySet())
    {
      PluggableReportProvider provider = _providers.get(key);
      try
      {
        provider.shutdown();
      }
      catch (ReportingException re)
      {
        String msg = "Failed to shutdown reporting provider \"%s\".";
        LogServiceFactory.getInstance().logError(String.format(msg, key), re);
      }
    }
    _providers.clear();
  }

  @Override
  public ReportProvider getProvider(String providerKey) throws ReportingException
  {
    // This read is the fast path for providers already cached; it holds the same lock as the insert,
    // and it falls through to the synchronized method on a miss.
    PluggableReportProvider provider;
    synchronized (this)
    {
      provider = _providers.get(providerKey);
    }
    if (provider == null)
    {
      provider = getProviderInstance(providerKey);
    }

    return provider;
  }

  private synchronized PluggableReportProvider getProviderInstance(String providerKey) throws ReportingException
  {
    // The cache is checked again under the lock so that two threads missing at the same moment do
    // not both initialize the same provider.
    PluggableReportProvider provider = _providers.get(providerKey);
    if (provider == null)
    {
      try
      {
        // new instance request; we will build using the extension format
        Collection<PluggableReportProvider> extensions = ExtensionRegistryFactory.getInstance().getExtensions(RP_EXT_POINT_ID);
        Iterator i = extensions.iterator();
        while (i.hasNext())
        {
          PluggableReportProvider extension = (PluggableReportProvider) i.next();
          // Keys match regardless of case, but the cache is keyed by the exact string the caller
          // passed, so different spellings each reach this method once.
          if (extension.getProviderKey().equalsIgnoreCase(providerKey))
          {
            // hit; we will use it
            provider = extension;
            break;
          }
        }

        // The provider is cached only after init and startup both succeed; if either throws, it is
        // not cached and the next request tries again.
        if (provider != null)
        {
          // initialize the provider
          provider.init();
          provider.startup();

          // cache the provider
          _providers.put(providerKey, provider);
        }
      }
      catch (Exception e)
      {
        throw new ReportingException(e);
      }

      // make sure we have a report provider
      if (provider == null)
      {
        // An unknown key is not cached, so every request for it searches the extensions again and
        // fails again.
        String msg = "Unsupported engine specified: \"%s\"";
        throw new ReportingException(String.format(msg, providerKey));
      }
    }
    return provider;
  }  
}
