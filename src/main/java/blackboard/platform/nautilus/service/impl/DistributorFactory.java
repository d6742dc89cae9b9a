package blackboard.platform.nautilus.service.impl;

import blackboard.persist.Id;
import blackboard.platform.extension.ExtensionUtil;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.nautilus.DistributionException;
import blackboard.platform.nautilus.Distributor;
import blackboard.platform.nautilus.DistributorCharacteristics;
import blackboard.platform.nautilus.internal.DistributionMessage;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The Factory object for creating new Distributor
 */
public class DistributorFactory
{
	/**
	 * Gets the collection of registered distributors for use in distrbuting notifications.
	 * @return A collection of the registered distributors.
	 */
	public static Collection<Distributor> getRegisteredDistributors()
	{
		// Returns every extension registered at this point, whether enabled or not. Callers check
		// isEnabled themselves.
		return ExtensionRegistryFactory.getInstance().<Distributor>getExtensions("blackboard.platform.distributor");
	}
	
	/**
	 * Gets the collection of registered distributors for use in distrbuting notifications.  
	 * Adds on a dummy dashboard distributor so we can see which notification are dashboard items.
	 * @return A collection of the registered distributors.
	 */
	public static List<Distributor> getRegisteredAndInternalDistributors() {
		ArrayList<Distributor> distributors = new ArrayList<Distributor>(getRegisteredDistributors());
		// The dashboard placeholder is added only here, never in getRegisteredDistributors, so
		// posting never goes through it.
		distributors.add(FAKE_DASHBOARD_DISTRIBUTOR);
		return distributors;
	}

	/**
	 * Get the distributor that corresponds to the provided key.
	 * @param key The two letter code of the distributor to retrieve.
	 */
	public static Distributor getDistributor(String key)
	{
		// The key is resolved as an extension under the "blackboard.platform" namespace. For
		// example, "EM" resolves to that namespace's EM extension.
		String extensionId = ExtensionUtil.getUniqueIdentifier("blackboard.platform", key);
		return (Distributor)ExtensionRegistryFactory.getInstance().getExtension(extensionId);
	}
	
	/**
	 * Create a dummy distributor so we can identify notification which should be exposed to the dashboard.
	 * But it will never receive notifications.
	 */
	private static final Distributor FAKE_DASHBOARD_DISTRIBUTOR = new Distributor()
	{

		@Override
		public boolean isNotificationAvailable(String sourceType,
				String eventType, Id user, NotificationMethodSetting.ContextType contextType)
		{
			return true;
		}

		@Override
		public DistributorCharacteristics getDistributorCharacteristics()
		{
			BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("nautilus_messages");
			HashMap<String,String> labels = new HashMap<String,String>();
			labels.put("distributorName", bundle.getString("nautilus.dashboard.distributor.name"));
			// The characteristics are rebuilt on every call, so labels follow the current resource
			// bundle. The key is "DA" and every admin setting is marked available.
			return new DistributorCharacteristics("DA", "nautilus.settings.method.dashboard", true, 0, getAdminSettingAvailablityMap(), labels);
		}

		// The key "DA" is not used by any posting path, so this no-op only keeps the interface
		// complete.
		@Override
		public void postNotifications(List<DistributionMessage> distributionInfo)
				throws DistributionException
		{
			// Take no action!!
		}

		@Override
		public boolean isEnabled()
		{
			return true;
		}

		@Override
		public String getDestination(Id user)
		{
			return null;
		}

		@Override
		public String isEnabledForUser(Id user)
		{
			return null;
		}
		
		private HashMap<String, Boolean> getAdminSettingAvailablityMap() {
			
			HashMap<String, Boolean> adminSettingMap = new HashMap<String, Boolean>();
			for(DistributorCharacteristics.AdminSetting adminSetting : DistributorCharacteristics.AdminSetting.values()) {
				adminSettingMap.put(adminSetting.sName(), true);
			}
			return adminSettingMap;
		}
	};
}
