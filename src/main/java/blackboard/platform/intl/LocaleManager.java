package blackboard.platform.intl;

import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;

import java.util.List;

/**
 * Platform service for looking up locales by code and listing all, active, default and master
 * locales.
 */
public interface LocaleManager
  extends CorePlatformService, SingletonService
{
  /**
   * Default Blackboard locale
   */
  static final String STR_DEFAULT_LOCALE = "en_US";

  public abstract BbLocale getLocale();

  public abstract List<BbLocale> getAll();
  public abstract List<BbLocale> getActiveLocales();

  public abstract BbLocale getDefaultLocale();

  /**
   * An unknown code is reported by throwing BbLocaleNotFoundException. LanguagePackUtil relies on
   * that exception as its existence test.
   */
  public BbLocale getLocale(String code)
    throws BbLocaleNotFoundException;

  public abstract BbLocale getMasterLocale()
    throws Exception;
  
  /**
   * Indicates whether or not the locale can be disabled or enabled.
   * 
   * @param locale
   *          The locale to check for disabled/enabled status.
   * @return <code>true</code> if the locale can be disabled or enabled; <code>false</code> otherwise.
   */
  public boolean getIsLocaleDisableable(BbLocale locale);

}
