/*
 * Collects tracking events in one in-memory queue per virtual installation, keyed by bbuid.
 * serviceInit looks up the context and installation managers, and serviceStartup then builds a
 * queue for each installation known at that moment. postTrackingEvent adds an event to the queue
 * of the current context's installation. TrackingManagerTask reads the package-private queue table
 * and manager directly, and it sets each queue's _enabled flag and drains it. serviceInit must run
 * before the other methods, because they use the managers it sets.
 */
package blackboard.platform.tracking;

import blackboard.base.InitializationException;
import blackboard.platform.BbServiceException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.LicenseComponent;
import blackboard.platform.LicenseManager;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class TrackingEventManager implements CorePlatformService, SingletonService
{
  /**
   * Hashtable synchronizes each get and put, so posting threads and TrackingManagerTask can share
   * the table.
   */
  Map<String, ViEventQueue> _viQueueTable;

  ContextManager _ctxMgr;

  VirtualInstallationManager _viMgr;

  boolean _licensed;

  /**
   * Reap interval in milliseconds, 2000 by default; it is replaced only when the configured value
   * parses as a long.
   */
  long _interval = 2 * 1000L;

  static final String TR_ENABLED_KEY = "tracking_ind";

  static final String INTERVAL_CFG_KEY = "blackboard.service.trackingmanager.param.reap-interval";

  public TrackingEventManager()
  {
    _viQueueTable = new Hashtable<String, ViEventQueue>();
  }

  public void serviceInit(ConfigurationService cfgSvc) throws BbServiceException, InitializationException
  {
    _ctxMgr = ContextManagerFactory.getInstance();
    _viMgr = VirtualInstallationManagerFactory.getInstance();

    LicenseManager licenseMgr = LicenseManagerFactory.getInstance();
    _licensed = licenseMgr.isLicensed(LicenseComponent.SYSTEM_REPORTING);

    try
    {
      // A missing property hands parseLong a null, which also throws NumberFormatException, so the
      // default stays.
      _interval = Long.parseLong(cfgSvc.getBbProperty(INTERVAL_CFG_KEY));
    }
    catch (NumberFormatException ignored)
    {
    }
  }

  public Class<?> getServiceInterface()
  {
    // Returns the concrete class, which is the key TrackingEventManagerFactory looks up.
    return this.getClass();
  }

  public void serviceShutdown()
  {
  }

  public void serviceStartup()
  {
    // Only installations present at startup get a queue; a post for any other installation finds
    // null and returns false.
    List<VirtualInstallation> viList = _viMgr.getAllVirtualInstallations();
    for (int i = 0; i < viList.size(); i++)
    {
      VirtualInstallation vi = viList.get(i);
      ViEventQueue vq = new ViEventQueue(vi.getBbUid());
      _viQueueTable.put(vq._bbuid, vq);
    }
  }

  public boolean postTrackingEvent(TrackingEvent te)
  {
    try
    {
      Context ctx = _ctxMgr.getContext();
      VirtualInstallation vi = ctx.getVirtualInstallation();
      ViEventQueue vq = _viQueueTable.get(vi.getBbUid());
      if (te.getSessionId() < 1)
      {
        // A session id below 1 is filled from the current session, which requires the context to
        // be a ContextImpl.
        te.setSessionId(((ContextImpl)ctx).getSession().getBbSessionId());
      }
      // While the queue is disabled the event is dropped and true is still returned; _enabled
      // starts false until TrackingManagerTask first reads the registry flag.
      if (vq._enabled)
      {
        vq.add(te);
      }
      return true;
    }
    catch (Exception e)
    {
      // Any failure, such as no context, an unknown installation or a failed cast, gives false
      // instead of an exception.
      return false;
    }
  }

  static class ViEventQueue
  {
    boolean _enabled;

    String _bbuid;

    ArrayList<TrackingEvent> _queue;

    ViEventQueue(String bbuid)
    {
      _queue = new ArrayList<TrackingEvent>();
      _bbuid = bbuid;
    }

    /**
     * Synchronized on the queue object, the same monitor TrackingManagerTask holds while it swaps
     * _queue.
     */
    synchronized void add(TrackingEvent te)
    {
      _queue.add(te);
    }
  }
}
