/*
 * Fetches the extension registered at the file-filter extension point on every call and casts it
 * to FileFilterConfiguration; nothing is cached here.
 */
package blackboard.platform.security;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

/**
 * Retrieves a instance of {@link FileFilterConfiguration}.
 * 
 */
public class FileFilterConfigurationService
{
  private static final String FILE_FILTER_EXTENSION_POINT = "blackboard.platform.fileFilterConfiguration";

  public static final FileFilterConfiguration getInstance()
  {
    return (FileFilterConfiguration)ExtensionRegistryFactory.getInstance().getExtension(FILE_FILTER_EXTENSION_POINT);
  }

}
