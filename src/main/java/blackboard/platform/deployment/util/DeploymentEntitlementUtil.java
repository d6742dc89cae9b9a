package blackboard.platform.deployment.util;

import blackboard.persist.Id;
import blackboard.platform.security.AccessException;
import blackboard.platform.security.EntitlementResolverFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.resolver.Resolver;

/**
 * Contains methods for working with Deployment entitlements
 */
public class DeploymentEntitlementUtil
{
  /**
   * These are used by the callers of this class
   */
  public enum EntitlementType
  {
    View,
    Modify,
    Create,
    Delete,
    Caret,
    Start,
    End,
    Copy
  }

  /**
   * Two convenience methods: one for checking entitlements, the other for determining if user is allowed
   */
  public static void check(EntitlementType entitlementType) throws AccessException
  {
    SecurityUtil.checkEntitlement(getEntitlementUid(entitlementType));
  }

  public static boolean userHas(EntitlementType entitlementType)
  {
    return SecurityUtil.userHasEntitlement(getEntitlementUid(entitlementType));
  }

  /**
   * Instead of using the current context like the above methods, provide an id as the context to check against
   */
  public static boolean userHasEntitlementInContext(EntitlementType entitlementType, Id targetContextId)
  {
    return SecurityUtil.userHasEntitlementInContext(getEntitlementUid(entitlementType), targetContextId);
  }

  public static boolean userHasSubmissionEntitlement(EntitlementType entitlementType)
  {
    return SecurityUtil.userHasEntitlement(getSubmissionEntitlementUid(entitlementType));
  }

  /**
   * Get the entitlement string for a particular deployment
   */
  public static String getEntitlementUid(Id deploymentId, EntitlementType entitlementType)
  {
    String suffix = getSuffix(entitlementType);
    Resolver r = EntitlementResolverFactory.createResolver(deploymentId);
    // The template is resolved against the given deployment. For a View check the key ends in
    // ".deployment.VIEW".
    return r.resolve("@X@workContextEntitlement.context@X@.@X@instrument.entitlementName@X@.deployment." + suffix);
  }

  /**
   * Get the entitlement string for the current context (and current deployment)
   */
  public static String getEntitlementUid(EntitlementType entitlementType)
  {
    String suffix = getSuffix(entitlementType);
    Resolver r = EntitlementResolverFactory.createResolver();
    return r.resolve("@X@workContextEntitlement.context@X@.@X@instrument.entitlementName@X@.deployment." + suffix);
  }

  /**
   * Get the string for checking user entitlements for submissions
   * TODO: Make this work for other instruments, we'll need to make it
   *       instrument-specific
   */
  private static String getSubmissionEntitlementUid(EntitlementType entitlementType)
  {
    String suffix = getSuffix(entitlementType);
    Resolver r = EntitlementResolverFactory.createResolver();

    // The instrument name is compared with equals without a null check, so it must resolve to a
    // non-null string.
    String instrumentName = r.resolve("@X@instrument.entitlementName@X@");

    // Portfolio and evidence area submissions use their template entitlement keys
    String HACKED_PORTFOLIO_KEY = "prtfl_template";
    String HACKED_EVIDENCE_AREA_KEY = "evidencearea_template";

    // Portfolio and evidence-area submissions use template keys with a ".submission." segment,
    // instead of the instrument name and ".submissions.".
    if (instrumentName.equals("portfolio")) {
      return r.resolve("@X@workContextEntitlement.context@X@." + HACKED_PORTFOLIO_KEY + ".submission." + suffix);
    }

    if (instrumentName.equals("evidence_area")) {
      return r.resolve("@X@workContextEntitlement.context@X@." + HACKED_EVIDENCE_AREA_KEY + ".submission." + suffix);
    }

    return r.resolve("@X@workContextEntitlement.context@X@.@X@instrument.entitlementName@X@.submissions." + suffix);
  }

  /**
   * Converts from entitlement type to entitlement suffix
   */
  private static String getSuffix(EntitlementType entitlementType)
  {
    String suffix = null;

    // Plain types are upper-cased, for example Caret becomes "CARET". Start, End and Copy get a
    // lower-case action plus ".EXECUTE".
    switch (entitlementType) {
      case View:
      case Modify:
      case Create:
      case Delete:
      case Caret:
        suffix = entitlementType.toString().toUpperCase();
        break;
      case Start:
        suffix = "start" + ".EXECUTE";
        break;
      case End:
        suffix = "end" + ".EXECUTE";
        break;
      case Copy:
        suffix = "copy" + ".EXECUTE";
        break;
    }
    return suffix;
  }

  /**
   * Convert from instrument manager type to internal instrument name
   */
  public static String getInternalInstrumentName(String instrumentType)
  {
    // An unknown type gives an empty string rather than null, so callers can compare the result
    // without a null check.
    if (instrumentType.equals("blackboard.caliper.surveyInstrumentManager")) {
      return "survey";
    } else if (instrumentType.equals("blackboard.caliper.courseEvaluationInstrumentManager")) {
      return "course_eval";
    } else if (instrumentType.equals("blackboard.caliper.evaluationPortfolioInstrumentManager")) {
      return "portfolio";
    } else if (instrumentType.equals("blackboard.caliper.evidenceAreaInstrumentManager")) {
      return "evidence_area";
    } else {
      return "";
    }
  }

}
