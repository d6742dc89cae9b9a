/*
 * A timer task that, on each run, asks every virtual installation's persistence manager to run a
 * signal update, and then asks the administrative manager to do the same. Before each
 * installation's update, the context manager is set to that installation, and it is released
 * afterwards. Errors from a single update are logged inside updateCache, so the loop goes on to
 * the next installation. Any other throwable is logged in run and ends that run.
 */
package blackboard.persist;

import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.persistence.impl.Bb6PersistenceService;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

/**
 * Automates the cache signal update process for all data persistence 
 * managers in the platform. 
 *
 */
public class PersistenceCacheTask extends TimerTask
{
    LogService _log = LogServiceFactory.getInstance();
    
    VirtualInstallationManager _vMgr = VirtualInstallationManagerFactory.getInstance();
    
    ContextManager             _cMgr = ContextManagerFactory.getInstance();
    
    @Override
    public void run()
    {
        try
        {
            // signal updates for all VI managers, then the administrative one
            List<VirtualInstallation> vList = getVirtualInstallationsListing();
            Iterator<VirtualInstallation> iter = vList.iterator();
            
            BbPersistenceManager bbpm = null;
            while(iter.hasNext())
            {
                VirtualInstallation vInst = iter.next();
                
                // setup the context
                bbpm = BbPersistenceManager.getInstance(vInst);
                // The context is set to the installation being updated before its update runs.
                _cMgr.setContext(vInst);
                
                // updateCache catches every Throwable, so releaseContext below is still reached
                // when an update fails.
                updateCache(bbpm);
                _cMgr.releaseContext();
            }
            // now the admin
            updateCache(((Bb6PersistenceService)PersistenceServiceFactory.getInstance()).getAdministrativeDbPersistenceManager());

            
        }
        catch(Throwable t)
        {
            // This catches failures outside updateCache, such as listing installations or getting
            // a manager. Any installations not yet handled, and the administrative manager, then
            // wait until the next run.
            _log.logError(getClass().getName(),t);
        }
    }
    
    private void updateCache(BbPersistenceManager bbpm)
    {
        try
        {
            bbpm.runSignalUpdate();
        
        }
        catch (Throwable t)
        {
            _log.logError("Failed to run cache updates.", t);
        }
    }
    
    private List<VirtualInstallation> getVirtualInstallationsListing() 
    {
        return _vMgr.getAllVirtualInstallations();
    }
}
