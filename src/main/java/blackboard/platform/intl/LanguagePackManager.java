/*
 * Creates a new locale by copying an existing one under a new code. It refuses an empty target
 * code or one that already resolves to a locale, copies the source's files and collaboration jar,
 * stores an editable locale record built from the source's settings, and registers a bundle cache
 * listener. getInstance lazily creates and returns one shared instance.
 */
package blackboard.platform.intl;

import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.persistence.impl.Bb6PersistenceService;
import blackboard.util.StringUtil;

public class LanguagePackManager {

	private static LanguagePackManager _lpManager = null;

	private LocaleManager _localeManager;

	public static LanguagePackManager getInstance() {
		if (_lpManager == null) {
			_lpManager = new LanguagePackManager();
		}
		return _lpManager;
	}

	public void copyLanguagePack(String srcLocaleCode, String targetLocaleCode)
			throws Exception {
		copyLanguagePack(srcLocaleCode, targetLocaleCode, "");
	}

	public void copyLanguagePack(String srcLocaleCode,
			String targetLocaleCode, String targetName) throws Exception {

		_localeManager = LocaleManagerFactory.getInstance();

		if (StringUtil.isEmpty(targetLocaleCode))
			throw new LanguagePackInstallationException(
					BundleManagerFactory.getInstance().getBundle("language_pack_editor")
                    .getString("error.languagepack.copy.bad-target")); //i18n

		BbLocale trgLocale = null;
		BbLocale srcLocale = null;

		/* test existence of target locale */
		try {
			// Existence is tested by a lookup: a found locale leads to the already-exists error,
			// and only BbLocaleNotFoundException reaches the copy, which is why the copy runs
			// inside the catch block.
			trgLocale = _localeManager.getLocale(targetLocaleCode);
			String[] args = {targetLocaleCode};
			throw new LanguagePackInstallationException(
					BundleManagerFactory.getInstance().getBundle("language_pack_editor")
					.getString("error.languagepack.copy.locale-exits", args)); //i18n
		} catch (BbLocaleNotFoundException e) {
			/* copy src to target */
			trgLocale = new BbLocale();
			// An unknown source code throws BbLocaleNotFoundException from inside the catch block,
			// so it leaves the method uncaught.
			srcLocale = _localeManager.getLocale(srcLocaleCode);

			LanguagePackUtil.copyLocaleDir(srcLocale, targetLocaleCode);
			LanguagePackUtil.generateCollabLocaleJar(targetLocaleCode);
			// persist db entry

			if (targetName.equals(""))
				targetName = srcLocale.getName();

			trgLocale.setLocale(targetLocaleCode);
			trgLocale.setIsEditable(true);
			trgLocale.setAlias(srcLocale.getAlias());
			trgLocale.setName(targetName);

			// Versions and text direction are copied from the source, along with its alias set
			// above.
			trgLocale.setBbVersion(srcLocale.getBbVersion());
			trgLocale.setVersion(srcLocale.getVersion());
			trgLocale.setIsLeftToRight(srcLocale.getIsLeftToRight());

			BbLocaleDbPersister locDbP = BbLocaleDbPersister.Default.getInstance();

			locDbP.persist(trgLocale);

			((Bb6PersistenceService) PersistenceServiceFactory.getInstance()).getAdministrativeDbPersistenceManager().registerCacheListener(new BundleCacheListener());
		}
	}
}
