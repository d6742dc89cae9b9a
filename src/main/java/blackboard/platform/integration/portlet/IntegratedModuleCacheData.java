package blackboard.platform.integration.portlet;

/**
 * Data a portlet provider fetched from the outside LMS for one request, kept in the request's
 * module cache (PortalUtil.getCachedData) under a key of the provider's choosing, so that other
 * portlet types drawn in the same request can reuse it. Providers extend it with their own data.
 */
public class IntegratedModuleCacheData
{
}
