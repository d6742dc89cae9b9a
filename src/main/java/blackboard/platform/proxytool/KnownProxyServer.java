/*
 * Adds display helpers to exported proxy tool data: a resolved URL and a vendor:program(version)
 * label.
 */
package blackboard.platform.proxytool;

import blackboard.platform.proxytool.dao.ProxyToolExportVO;
import blackboard.util.StringUtil;

public class KnownProxyServer extends ProxyToolExportVO {
    public KnownProxyServer(ProxyToolExportVO base) {
        super(base);
    }

    public String getUrl() {
        if (StringUtil.notEmpty(registrationUrl)) {
            // A registration URL starting with "http" is used as is. Otherwise it is appended to
            // baseUrl.
            if (registrationUrl.startsWith("http")) {
                return registrationUrl;
            } else {
                return baseUrl + registrationUrl;
            }
        } else {
            return baseUrl;
        }
    }

    public String getName() {
        return vendor +":" + program +"(" + version +")";
    }
}
