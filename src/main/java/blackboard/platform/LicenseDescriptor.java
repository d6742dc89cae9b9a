/*
 * Gives a license key a display title and description from the license_info resource bundle,
 * falling back to the raw key for a missing title and to an empty string for a missing
 * description.
 */
package blackboard.platform;

import blackboard.platform.intl.BundleManagerFactory;

public class LicenseDescriptor {

	private final String _licenseKey;

	public LicenseDescriptor(String licenseKey) {
		_licenseKey = licenseKey;
	}

	public String getLicenseKey() {
		return _licenseKey;
	}

	public String getTitle() {
		String message = buildMessage(_licenseKey + ".title");
		if (message == null) {
			message = _licenseKey;
		}

		return message;
	}

	public String getDescription() {
		// The description key has a license. prefix while the title key has none, e.g. key x reads
		// license.x.description and x.title.
		String message = buildMessage("license." + _licenseKey + ".description");
		if (message == null) {
			message = "";
		}

		return message;
	}

	private String buildMessage(String key) {
		return BundleManagerFactory.getInstance().getBundle("license_info").getString(key);
	}
}
