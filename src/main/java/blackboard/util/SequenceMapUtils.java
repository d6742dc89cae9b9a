package blackboard.util;

import blackboard.data.ReceiptOptions;
import blackboard.platform.servlet.InlineReceiptUtil;
import blackboard.util.resolver.Resolver;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;

public final class SequenceMapUtils {
    public final static String ACTION = "SEQUENCE_MAP_ACTION";
    public final static String SAVE_ACTION = "SEQUENCE_MAP_SAVE_ACTION";
    public final static String SAVE_AND_EXIT_ACTION = "SEQUENCE_MAP_SAVE_AND_EXIT_ACTION";

    private SequenceMapUtils() {}

    /**
     * @param request
     * @return true if the user has clicked "Save & Exit" in this request's form
     */
    public static boolean isSaveAndExit(HttpServletRequest request) {
        String action = request.getParameter(ACTION);
        return StringUtil.isEqual(SAVE_AND_EXIT_ACTION, action);
    }

    /**
     * Returns true if we are constructing a "next" URL for a sequence map.
     * 
     * @param request
     * @return
     */
    public static boolean isSequenceMapTabUrlRequest(HttpServletRequest request) {
        // A present, non-empty destination parameter marks the request as a sequence map
        // navigation.
        String sequenceMapDestinationUrl = request.getParameter("sequenceMapDestinationUrl");
        return false == StringUtil.isEmpty(sequenceMapDestinationUrl);
    }

    /**
     * Returns the next target URL to redirect to.
     * 
     * @param request
     * @return
     */
    public static String getNextTargetForSequenceMapUrl(HttpServletRequest request) {
        String sequenceMapDestinationUrl = request.getParameter("sequenceMapDestinationUrl");
        String sequenceMapPreviousTabIndex = request.getParameter("sequenceMapPreviousTabIndex");
        String targetUrl = "";
        String contextPath = UrlUtil.calculateFullUrl(request, request.getContextPath());
        if(StringUtil.notEmpty(sequenceMapDestinationUrl)) {
            // The destination is resolved before the tab index is added, so the parameter is not
            // altered by resolution.
            sequenceMapDestinationUrl = Resolver.getDefaultResolver().resolve(sequenceMapDestinationUrl);
            // Add the "sequenceMapPreviousTabIndex" as a URL parameter
            targetUrl = UrlUtil.addParameterToUrl(sequenceMapDestinationUrl, "sequenceMapPreviousTabIndex", sequenceMapPreviousTabIndex, false);
            targetUrl = UrlUtil.calculateFullUrl(request, targetUrl);
            // Only destinations on this server are followed
            if (!isSameHost(targetUrl, contextPath)) {
                targetUrl = "";
            }
        }

        // If the destination URL is outside of <bb_context_path>, then add
        // the request's inline receipt to the URL.
        if (false == targetUrl.startsWith(contextPath)) {
            ReceiptOptions receipt = InlineReceiptUtil.getReceiptFromRequest(request);
            if (null != receipt) {
                targetUrl = InlineReceiptUtil.addReceiptToUrl(targetUrl, receipt);
            }
        }

        return targetUrl;
    }

    private static boolean isSameHost(String url, String baseUrl) {
        try {
            String host = new URI(url).getHost();
            String baseHost = new URI(baseUrl).getHost();
            return host != null && host.equalsIgnoreCase(baseHost);
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
