/*
 * Names the two properties of a link between a portfolio template and a deployment.
 */
package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

public interface EPortfolioTemplateDeploymentDef extends BbObjectDef {

    static final String PORTFOLIO_TEMPLATE_ID = "portfolioTemplateId";
    static final String DEPLOYMENT_ID = "deploymentId";

}
