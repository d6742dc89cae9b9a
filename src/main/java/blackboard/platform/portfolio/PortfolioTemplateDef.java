/*
 * Maps PortfolioTemplate's property names to string constants, one constant per named setting,
 * including the five tag status fields.
 */
package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

/**
 * Map the property names for PortfolioTemplate
 * 
 */
public interface PortfolioTemplateDef extends BbObjectDef {
	
    public static final String PORTFOLIO_STYLE_ID = "portfolioStyleId";
    public static final String NAME = "name";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String INSTRUCTIONS = "instructions";
    public static final String AVAILABLE = "available";
    public static final String PAGE_CUSTOMIZABLE = "pageCustomizable";
    /**
     * The constant name says available, but the value is commentAllowed, which matches
     * isCommentAllowed and not isAvailable.
     */
    public static final String COMMENT_AVAILABLE = "commentAllowed";
    public static final String WORK_CONTEXT_ID = "workContextId";
    /**
     * The five TAGSTATUS keys match the SequenceMapData accessors on PortfolioTemplate.
     */
    public static final String TAGSTATUS_STYLE = "tagStatusStyle";
    public static final String TAGSTATUS_BUILD = "tagStatusBuild";
    public static final String TAGSTATUS_BENCHMARK = "tagStatusBenchmark";
    public static final String TAGSTATUS_RUBRIC = "tagStatusRubric";
    public static final String TAGSTATUS_SETTINGS = "tagStatusSettings";
}
