package blackboard.platform.intl;

import blackboard.base.GenericFieldComparator;
import blackboard.base.InitializationException;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.platform.BbServiceException;
import blackboard.platform.LicenseComponent;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.UnsetContextException;
import blackboard.platform.intl.impl.BbLocaleDbPersisterImpl;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocaleManagerImpl implements LocaleManager
{

  /**
   * Keyed by VI BbUid; each inner map is keyed by locale code plus the system_default entry.
   * Writes are guarded by synchronizing on this map; reads take no lock, as it is a concurrent map.
   */
  private final Map<String,Map<String,BbLocale>> _hmVItoLocale = new ConcurrentHashMap<String,Map<String,BbLocale>>();
  private ContextManager _ctxMgr = null;
  private final BbLocale _defBbLocale = new BbLocale();
  boolean _bStandalone = false;
  String _strStandAloneLocale = "en_US";

  private static final String STR_DEFAULT_LOCALE_KEY = "system_default";
  private static final String STR_ENGLISH_DERIVATIVE = "en_";

  @Override
  public void serviceInit(ConfigurationService config)
         throws InitializationException, BbServiceException
  {
    // Store reference for use when getting properties
    _ctxMgr = ContextManagerFactory.getInstance();

    // Get the configuration information
    _bStandalone = DbUtil.ynToBoolean(
	      config.getBbProperty("blackboard.service.localemanager.standalone", "N"));
    _strStandAloneLocale =
	      config.getBbProperty("blackboard.service.localemanager.standalone.locale",
	                           "en_US");

    refreshCachedInfo();
  }

  @Override
  public void serviceShutdown()
  {
    return;
  }

  @Override
  public void serviceStartup()
  {
    return;
  }

  @Override
  public Class<?> getServiceInterface()
  {
    return LocaleManager.class;
  }

   /**
    ** return the BbLocale object for the current user
    *
    * @return BbLocale - The user's locale as a BbLocale
    */
  @Override
  public BbLocale getLocale() throws RuntimeBbServiceException {

    VirtualInstallation vi = null;
    Context ctx = null;
    try {
      ctx = _ctxMgr.getContext();
      vi = ctx.getVirtualInstallation();

      Map<String, BbLocale> viLocaleMap = _hmVItoLocale.get(vi.getBbUid());

      if (viLocaleMap == null) {
          return getDefaultLocale();
      }

      // The per-VI map is consulted only to tell whether the VI has been cached; the actual locale
      // comes from negotiation, not from the map.
      BbLocale locale = LocalizationUtil.negotiateLocale("");
      return locale;

    }
    catch (UnsetContextException usc) {
      // need to return default locale
      return getDefaultLocale();
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logDebug("getLocale()", e);
      return getDefaultLocale();
    }
  }


  /**
   * Get the master Blackboard installation default locale
   * This is the default locale for the VI
   */
  @Override
  public BbLocale getDefaultLocale() throws RuntimeBbServiceException {

	BbLocale locale = _defBbLocale;

    VirtualInstallation vi = null;
    Context ctx = null;
    try {
      ctx = _ctxMgr.getContext();
      vi = ctx.getVirtualInstallation();

      Map<String, BbLocale> viLocaleMap = _hmVItoLocale.get(vi.getBbUid());

      if (viLocaleMap != null) {
    	locale = viLocaleMap.get(STR_DEFAULT_LOCALE_KEY);
      }

      // Covers a VI map that has no system_default entry or holds null under it.
      if (locale == null) {
    	  locale = _defBbLocale;
      }

    } catch (Exception e) {
    	// In case return empty locale
	}

	return locale;
  }



  /**
   ** returns the BbLocale object for the given locale
   *
   * @param strLocale - a valid, in Bb format (ex: en_US)
   * @return BbLocale - the given Locale as a BbLocale
   */
  @Override
  public BbLocale getLocale(String strLocale) throws BbLocaleNotFoundException {
	  BbLocale locale = null;

      VirtualInstallation vi = null;
      Context ctx = null;
      try {
        ctx = _ctxMgr.getContext();
        vi = ctx.getVirtualInstallation();

        Map<String, BbLocale> viLocaleMap = _hmVItoLocale.get(vi.getBbUid());

        if (viLocaleMap != null) {
      	  locale = viLocaleMap.get(strLocale);
        }
      }
      catch (Exception e)
      {
        // A missing context or VI is reported the same way as an unknown locale code.
        throw new BbLocaleNotFoundException("Unable to load locale " + strLocale);
      }

      if (locale == null) {
    	  throw new BbLocaleNotFoundException("Unable to load locale " + strLocale);
      }
      return locale;
  }

  /**
   * Returns a List<BbLocale> of all locales known by the system
   *
   * @return - List<BbLocale> lstBbLocale of all locales
   */
  @Override
  public List<BbLocale> getAll()
  {
    List<BbLocale> list = new ArrayList<BbLocale>();

    VirtualInstallation vi = null;
    Context ctx = null;
    try {
      ctx = _ctxMgr.getContext();
      vi = ctx.getVirtualInstallation();

      Map<String, BbLocale> viLocaleMap = _hmVItoLocale.get(vi.getBbUid());

      if (viLocaleMap == null ) {
     	  return list;
      }

      // Get the list of values
      Iterator<BbLocale> iterList = viLocaleMap.values().iterator();
      BbLocale obj;

      while (iterList.hasNext())
      {
 	    obj = iterList.next();
        // Skips the second reference to the default locale.
        if (!(list.contains(obj)))
        {
          list.add(obj);
        }
      }
    } catch (Exception e) {
      // On failure whatever was collected so far is still sorted and returned, possibly an empty
      // list.
      LogServiceFactory.getInstance().logDebug("getAll", e);
    }

    // Load sorted
    GenericFieldComparator<BbLocale> comparator =
      new GenericFieldComparator<BbLocale>(true, "getName", BbLocale.class);
    // Sorted ascending by the value of getName.
    Collections.sort(list, comparator);
    return list;
  }


  /**
   * Returns a List<BbLocale> of all active locales known by the system
   *
   * @return - List<BbLocale> lstBbLocale of all active locales
   */
  @Override
  public List<BbLocale> getActiveLocales()
  {
    List<BbLocale> list = new ArrayList<BbLocale>();

    VirtualInstallation vi = null;
    Context ctx = null;
    try {
      ctx = _ctxMgr.getContext();
      vi = ctx.getVirtualInstallation();

      Map<String, BbLocale> viLocaleMap = _hmVItoLocale.get(vi.getBbUid());

      if (viLocaleMap == null ) {
        return list;
      }

      // Get the list of values
      Iterator<BbLocale> iterList = viLocaleMap.values().iterator();
      BbLocale obj;

      while (iterList.hasNext())
      {
        obj = iterList.next();
        if (!(list.contains(obj)))
        {
          // The repeat check comes first; unavailable locales are simply never added.
          if (obj.getIsAvailable()) {
            list.add(obj);
          }
        }
      }
    }
    catch (Exception e) {
      LogServiceFactory.getInstance().logDebug("getActiveLocales", e);
    }

    // Load sorted
    GenericFieldComparator<BbLocale> comparator =
      new GenericFieldComparator<BbLocale>(true, "getName", BbLocale.class);
    Collections.sort(list, comparator);
    return list;
  }



  /**
   * Re-load/re-initailize the cache data
   * @throws PersistenceException
   */
  public void reInit() throws PersistenceException {
	    try {
			refreshCachedInfo();
		} catch (InitializationException e) {
			throw new PersistenceException("LocaleManager.reInit()", e);
		}
  }


  /**
   * Promote the specified locale to be the default locale
   * @param locale
   */
  public void promoteToDefault(BbLocale locale) {

	    VirtualInstallation vi = null;
	    Context ctx = null;
	    try {
	      ctx = _ctxMgr.getContext();
	      vi = ctx.getVirtualInstallation();

	      synchronized (_hmVItoLocale) {
		      Map<String, BbLocale> viLocaleMap = _hmVItoLocale.get(vi.getBbUid());
		      if (viLocaleMap != null) {
					// If the given locale is not cached for this VI, tmp is null and the default
					// entry becomes null; getDefaultLocale then falls back to _defBbLocale.
					BbLocale tmp = viLocaleMap.get(locale.getLocale());
					viLocaleMap.put(STR_DEFAULT_LOCALE_KEY, tmp);
		      }
	      }

	    } catch (Exception e) {
			// No VI context or VI to promote
		}
  }


  /**
   * for internal use only: query the DB for all Locale Information and cache
   * said info for each VI
   *
   * @throws InitializationException
   */
  public void refreshCachedInfo() throws InitializationException
  {
	// Are we in Standlone Mode
    if (_bStandalone) {
    	// In standalone mode no VI maps are built, so every lookup falls back to _defBbLocale,
    	// which carries only the configured locale code.
    	_defBbLocale.setLocale(_strStandAloneLocale);
    	return;
    }

    try {

      VirtualInstallationManager vmgr = VirtualInstallationManagerFactory.getInstance();

      List<VirtualInstallation> viList = vmgr.getAllVirtualInstallations();

      Iterator<VirtualInstallation> it = viList.iterator();
      while (it.hasNext()) {
        VirtualInstallation vi = it.next();
        initVICache(vi);
      }

    } catch (Exception e) {
      // One failing VI stops the refresh; VIs processed before it keep their new maps.
      throw new InitializationException("LocaleManager.refreshCachedInfo()", e);
    }
  }

  private void initVICache(VirtualInstallation vi) throws Exception

  {

	BbPersistenceManager bbpm = BbPersistenceManager.getInstance(vi);
    BbLocaleDbLoader localeLoader = (BbLocaleDbLoader)bbpm.getLoader("BbLocaleDbLoader");
    BbLocaleDbPersister localePersister = (BbLocaleDbPersister)bbpm.getPersister("BbLocaleDbPersister");
    boolean bIsLicensed = false;
    try {
      // A license check failure leaves bIsLicensed false, so the locale limit is then enforced.
      bIsLicensed = LicenseManagerFactory.getInstance().
                    isLicensed(LicenseComponent.ENTERPRISE_LEARNING);
    } catch (Exception exc) {
      LogServiceFactory.getInstance().logDebug("initVICache()", exc);
    }
    List<BbLocale> locales = localeLoader.loadAll(vi);
    Iterator<BbLocale> iterator = locales.iterator();

    BbLocale locale;
    synchronized(_hmVItoLocale){

      int localeCount = 0;
      Map<String,BbLocale> hMap = new HashMap<String,BbLocale>(locales.size());
      while (iterator.hasNext())
      {
        localeCount++;
        locale = iterator.next();
        // Default or already unavailable locales are not counted against the license limit, so the
        // default is never disabled here.
        if (locale.getIsDefault() || !locale.getIsAvailable()) {
          localeCount--;
        }
        else {
          // localeCount counts only available, non-default locales seen so far, so without the
          // license every such locale after the first is marked unavailable and persisted that
          // way. With three available non-default locales, the second and third are disabled.
          if ((localeCount > 1) && (!bIsLicensed)) {
            // We have run outside of our allowed bounds

            // Fail gracefully
            locale.setIsAvailable(false);

            // set this locale unavailable
            ((BbLocaleDbPersisterImpl)localePersister).persistNoNotify(locale);
            LogServiceFactory.getInstance().logWarning("Disabling " +
              locale.getName() + " due to license limitation.");
          }
        }

        // The per-VI map is registered only after it is filled, so readers never see a partly
        // built map.
        hMap.put(locale.getLocale(), locale);
        if (locale.getIsDefault()) {
          // The default locale is stored twice, under its own code and under the system_default
          // key, so getAll and getActiveLocales remove the repeat with contains().
          hMap.put(STR_DEFAULT_LOCALE_KEY, locale);
        }
      }
      if (!locales.isEmpty()) {
        _hmVItoLocale.put(vi.getBbUid(), hMap);
      }

    }

    return;
  }


  @Override
  public BbLocale getMasterLocale() throws Exception {

    BbLocale master = getDefaultLocale();

    // An editable default is not taken as the master; en_US is used instead, and getLocale throws
    // if en_US is not cached for this VI.
    if (master.getIsEditable()) {
      master = getLocale("en_US");
    }

    return master;
  }

  @Override
  public boolean getIsLocaleDisableable(BbLocale locale) {

    // Are we Licensed
    boolean bIsMultiLocaleLicensed = LicenseManagerFactory.getInstance().
    isLicensed(LicenseComponent.ENTERPRISE_LEARNING);

    // With the license any number of locales may be active, so nothing needs protecting.
    if (bIsMultiLocaleLicensed) {
      // if we are licensed then it doesn't matter
      return true;
    }

    // Get the List of active information

    List<BbLocale> activeLocales = getActiveLocales();

    // Uses the Locale object's string form, while the active list below is matched on getLocale().
    String strName = locale.getLocaleObject().toString();

    boolean isEnglishVariant = strName.startsWith(STR_ENGLISH_DERIVATIVE);

    if (!isEnglishVariant) {
      // This is not part of En-Derivative and thus it is always Disableable
      return true;
    }

    // We are an English derivative, so count the number of locales

    // Count Variables
    int engLocales = 0;

    // Loop through our List looking for EN variations
    for (BbLocale loc : activeLocales) {
      String myLoc = loc.getLocale();
      // The locale being checked is expected to be one of the active ones, so a second English
      // match means another English locale would remain.
      if (myLoc.startsWith(STR_ENGLISH_DERIVATIVE)) {
        // If we find more than one, then we can disable all english
        if (++engLocales > 1) {
          // If we find two (the current one will be one), then return true
          return true;
        }
      }
    }

    // If we got here, then we didn't find more than one

    return false;
  }


}
