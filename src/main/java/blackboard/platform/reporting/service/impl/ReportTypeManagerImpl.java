/*
 * Resolves a report type name by asking each extension registered under
 * "blackboard.platform.reportTypeManager", in the order the registry returns them.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.service.ReportTypeManager;

import java.util.Collection;

/**
 * The default implementation of ReportTypeManager. This implementation searches across other
 * ReportTypeManager extensions.
 */
public class ReportTypeManagerImpl implements ReportTypeManager
{
  public ReportType getReportType(String name)
  {
    Collection<ReportTypeManager> list = ExtensionRegistryFactory
        .getInstance().getExtensions("blackboard.platform.reportTypeManager");
    for (ReportTypeManager m : list)
    {
      ReportType type = m.getReportType(name);
      // The first non-null answer wins, and later extensions are not consulted for that name.
      if (type != null)
      {
        return type;
      }
    }
    // Returned when no extension knows the name or when none are registered.
    return null;
  }
}
