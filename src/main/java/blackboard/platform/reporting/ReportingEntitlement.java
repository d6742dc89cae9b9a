/*
 * Names the reporting permissions as enum constants, each holding one permission uid string. Every
 * check, lookup and uid query on a constant is forwarded to an EntitlementDelegate made from that
 * string, so the enum adds no behaviour of its own.
 */
package blackboard.platform.reporting;

import blackboard.platform.security.Entitlement;
import blackboard.platform.security.IEntitlement;
import blackboard.platform.security.impl.EntitlementDelegate;

/**
 * Entitlements of stored reports and report bundles.
 */
public enum ReportingEntitlement implements IEntitlement
{
  ViewStoredReports("system.reporting.stored-reports.VIEW"),
  ViewSecureStoredReports("system.reporting.stored-reports.secure.VIEW"),
  ViewStoredReportsAdmin("system.reporting.stored-reports.admin.VIEW"),
  ViewReportBundles("system.reporting.bundles.VIEW"),
  CreateReportBundles("system.reporting.bundles.CREATE"),
  ModifyReportBundles("system.reporting.bundles.MODIFY"),
  DeleteReportBundles("system.reporting.bundles.DELETE");

  /**
   * Made once per constant when the enum class initialises; it is the only state a constant holds.
   */
  private final EntitlementDelegate _delegate;

  /**
   * The uid string goes only to the delegate; getEntitlementUid reads it back from there rather
   * than from a field here.
   */
  private ReportingEntitlement(String uid){ _delegate = new EntitlementDelegate(uid); }

  public boolean isEntitled()
  {
    return _delegate.isEntitled();
  }

  public void checkEntitlement()
  {
    _delegate.checkEntitlement();
  }

  public void checkEntitlement(String errMsg)
  {
    _delegate.checkEntitlement(errMsg);
  }

  public Entitlement getEntitlement()
  {
    return _delegate.getEntitlement();
  }

  public String getEntitlementUid()
  {
    return _delegate.getEntitlementUid();
  }
}
