package blackboard.platform.reporting.service.impl;

import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.SystemReportType;
import blackboard.platform.reporting.service.ReportTypeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * An instance of ReportTypeManager for the built-in system report types. It understands how to
 * handle the built-in SystemReportType values.
 */
public class SystemReportTypeManager implements ReportTypeManager
{
  public ReportType getReportType(String name)
  {
    // The generic SYSTEM type is checked before the built-in enum values.
    if (ReportType.SYSTEM.getName().equals(name))
    {
      return ReportType.SYSTEM;
    }
    return _nameToTypeMap.get(name);
  }

  private static final Map<String, ReportType> _nameToTypeMap = new HashMap<String, ReportType>();

  /**
   * If two SystemReportType values share a name, the later one overwrites the earlier.
   */
  static
  {
    for (SystemReportType type : SystemReportType.values())
    {
      _nameToTypeMap.put(type.getName(), type);
    }
  }
}
