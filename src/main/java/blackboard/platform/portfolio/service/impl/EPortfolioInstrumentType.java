/*
 * Describes the evaluation-portfolio instrument type with a fixed key and a label read from the
 * portfolio resource bundle each time it is asked for.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.platform.deployment.InstrumentType;
import blackboard.platform.intl.LocalizationUtil;

public class EPortfolioInstrumentType implements InstrumentType
{
  private static final String EVAL_PORTFOLIO_INSTRUMENT_TYPE = "blackboard.caliper.evaluationPortfolioInstrumentManager";

  public String getKey()
  {
    return EVAL_PORTFOLIO_INSTRUMENT_TYPE;
  }

  public String getLabel()
  {
    return LocalizationUtil.getBundleString("portfolio", "evaluation.portfolio.type.label");
  }
  
  /**
   * Builds a new instance on every call, which is harmless because the class keeps no state.
   */
  public static InstrumentType getInstrumentType()
  {
    return new EPortfolioInstrumentType();
  }


}
