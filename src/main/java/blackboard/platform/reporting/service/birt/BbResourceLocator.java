/*
 * Resolves BIRT resource names against a fixed base directory before passing them to BIRT's
 * default locator. Relative names are joined to the base path and absolute ones kept, then the
 * path is canonicalized. A canonicalization failure is logged at debug level and yields null.
 */
package blackboard.platform.reporting.service.birt;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.eclipse.birt.report.model.api.DefaultResourceLocator;
import org.eclipse.birt.report.model.api.IResourceLocator;
import org.eclipse.birt.report.model.api.ModuleHandle;

public class BbResourceLocator implements IResourceLocator {

	private final String _path;
	private final IResourceLocator _delegate = new DefaultResourceLocator();
	private final Log _log = LogServiceFactory.getInstance();
	
	public BbResourceLocator(String path) {
		_path = path;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public URL findResource(ModuleHandle moduleHandle, String resource, int type) {
		File file = new File(resource);
		if (!file.isAbsolute()) {
			// For example, with base path /reports and resource lib/common.rptlibrary, the
			// delegate receives the canonical form of /reports/lib/common.rptlibrary.
			file = new File(_path, resource);
		}
		try {
			// The canonical path is absolute with . and .. segments resolved.
			return _delegate.findResource(moduleHandle, file.getCanonicalPath(), type);
		}
		catch (IOException err) {
			_log.logDebug(err.getMessage(), err);
			return null;
		}
	}

	/**
	 * The four-argument form of the BIRT 4.x locator: the application context adds nothing here, so
	 * the resource is found as by the three-argument form.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public URL findResource(ModuleHandle moduleHandle, String resource, int type, Map appContext) {
		return findResource(moduleHandle, resource, type);
	}

}
