/*
 * Maps two constant names to the portfolio id and course id property names.
 */
package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

public interface PortfolioCourseDef extends BbObjectDef 
{
  public static final String PRTFL_PK1 = "portfolioId";
  public static final String CRSMAIN_PK1 = "courseId";
}
