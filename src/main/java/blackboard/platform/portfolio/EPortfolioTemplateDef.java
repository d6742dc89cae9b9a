/*
 * Names the properties of an ePortfolio template as string constants, extending the work-context
 * property names, for code that refers to template fields by name.
 */
package blackboard.platform.portfolio;

import blackboard.platform.workctx.WorkContextAwareDef;

public interface EPortfolioTemplateDef extends WorkContextAwareDef
{
  static final String PARENT_ID = "parentId";
  static final String PORTFOLIO_STYLE_ID = "portfolioStyleId";
  static final String NAME = "name";
  static final String TITLE = "title";
  static final String DESCRIPTION = "description";
  static final String INSTRUCTIONS = "instructions";
  static final String PUBLIC = "public";
  static final String AVAILABLE = "available";
  static final String PAGE_CUSTOMIZABLE = "pageCustomizable";
  /**
   * COMMENT_AVAILABLE and COMMENT_ALLOWED hold the same string, so both constants name one
   * property.
   */
  static final String COMMENT_AVAILABLE = "commentAllowed";
  static final String REFLECTION_REQUIRED = "reflectionRequired";
  static final String COMMENT_ALLOWED = "commentAllowed";
  static final String PROXY_DEPLOYMENT_ALLOWED = "proxyDeploymentAllowed";
  static final String COPY_ALLOWED = "copyAllowed";
  static final String SELF_EVALUATION_ALLOWED = "selfEvaluationAllowed";
  static final String DISCLAIMER_REQUIRED = "disclaimerRequired";
  static final String INSTRUMENT_KEY = "instrumentKey";
  /**
   * Interface fields are implicitly public, static and final, so these explicit modifiers change
   * nothing compared with the fields above.
   */
  public static final String TAGSTATUS_STYLE = "tagStatusStyle";
  public static final String TAGSTATUS_BUILD = "tagStatusBuild";
  public static final String TAGSTATUS_BENCHMARK = "tagStatusBenchmark";
  public static final String TAGSTATUS_RUBRIC = "tagStatusRubric";
  public static final String TAGSTATUS_SETTINGS = "tagStatusSettings";
}
