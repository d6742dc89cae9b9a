/*
 * Decides whether an application is one of the two portfolio-dependent tools and whether portfolio
 * is enabled in the content system service. The first method combines both checks to tell whether
 * such a tool should be treated as disabled.
 */
package blackboard.data.course;

import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.util.StringUtil;

public class PortfolioToolsUtil
{
  public static String CS_PORTFOLIO_APP_NAME = "bbcms-portfolio";
  public static String CS_PORTFOLIO_HOMEPAGE_APP_NAME = "cs_portfolio_tool";

  private PortfolioToolsUtil() {
  }
  public static boolean isPortfolioToolAndPortfolioIsDisabled(String applicationName) {
    // The name check runs first, so the content system service is queried only for the two
    // portfolio tool names.
    return (isPortolioDependentCourseTools(applicationName)) && (!isPortfolioAvailable());
  }
  public static boolean isPortolioDependentCourseTools(String applicationName) {
    // StringUtil.isEqual compares against both constants, so any other name, including null, gives
    // false.
    return (StringUtil.isEqual(CS_PORTFOLIO_APP_NAME, applicationName)) || (StringUtil.isEqual(CS_PORTFOLIO_HOMEPAGE_APP_NAME, applicationName));
  }

  public static boolean isPortfolioAvailable() {
    return ContentSystemServiceExFactory.getInstance().isPortfolioEnabled();
  }
}
