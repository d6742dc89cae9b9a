/*
 * Sets up persistence at platform startup. For each virtual installation, it gets the persistence
 * manager, initializes its loaders and persisters unless fast init is on, and registers the cache
 * listeners from the per-installation extension point. It then does the same for the
 * administrative manager, using a separate admin extension point. Any throwable is wrapped in an
 * InitializationException, so a failure stops the remaining installations and the administrative
 * setup. The startup and shutdown hooks do nothing.
 */
package blackboard.persist;

import blackboard.base.InitializationException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.persistence.impl.Bb6PersistenceService;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This service initializes the persistence environment.  It also registers the
 * cache listeners found in the extension registry.
 *
 */
public class PersistenceInitializationService implements CorePlatformService, SingletonService
{
	private static final String FAST_INIT_PARAM = "blackboard.service.persistence.param.fastInit"; 

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void serviceInit(ConfigurationService config)
	    throws InitializationException
	{
		try
		{
			List<VirtualInstallation> vList = VirtualInstallationManagerFactory.getInstance().getAllVirtualInstallations();
			Iterator<VirtualInstallation> iter = vList.iterator();
			
			// Boolean.valueOf is true only for "true", ignoring case. A missing or other value
			// gives false, which means full loader and persister initialization.
			boolean fastInit = Boolean.valueOf(config.getBbProperties().getProperty(FAST_INIT_PARAM));
	
			BbPersistenceManager bMgr = null;
			while(iter.hasNext())
			{
	    		VirtualInstallation vInst = iter.next();
	    		bMgr = BbPersistenceManager.getInstance(vInst);
	    		if(!fastInit)
	    		{
	    			bMgr.initLoadersAndPersisters();
	    		}
	            // The listeners are looked up inside the loop, once per installation, and every
	            // one returned is registered with that installation's manager.
	            Collection<CacheListener> cacheListeners = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.viCacheListener");
	            Iterator<CacheListener> iterator = cacheListeners.iterator();
	            while ( iterator.hasNext() )
	            {
	            	CacheListener cacheListener = iterator.next();
	            	LogServiceFactory.getInstance().logInfo("PersistenceInitializationService.init(): registering cacheListener " + cacheListener.getName());
	            	bMgr.registerCacheListener( cacheListener );
	            }
			}
            // do the administrative service 
            bMgr = ((Bb6PersistenceService)PersistenceServiceFactory.getInstance()).getAdministrativeDbPersistenceManager();
    		// The administrative manager follows the same fast-init rule as the installations.
    		if(!fastInit)
    		{
    			bMgr.initLoadersAndPersisters();
    		}
    		// This is a separate extension point, so only admin cache listeners are registered on
    		// the administrative manager.
    		Collection<CacheListener> cacheListeners = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.adminCacheListener");
            Iterator<CacheListener> iterator = cacheListeners.iterator();
            while ( iterator.hasNext() )
            {
            	CacheListener cacheListener = iterator.next();
            	LogServiceFactory.getInstance().logInfo("PersistenceInitializationService.init(): registering cacheListener " + cacheListener.getName());
            	bMgr.registerCacheListener( cacheListener );
            }
            
		}
		catch(Throwable t)
		{
			// Wrapping Throwable here means errors as well as exceptions surface as initialization
			// failures.
			throw new InitializationException(t);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?> getServiceInterface()
	{
		// The service registers under its own concrete class, not under a separate interface.
		return PersistenceInitializationService.class;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void serviceShutdown()
	{ 
		// ignored
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void serviceStartup()
	{
		// ignored
	}
}
