/*
 * A review of a portfolio that keeps the portfolio Id in AbstractReview's submission Id, so
 * getPortfolioId and getSubmissionId always return the same value.
 */
package blackboard.platform.portfolio;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.contentarea.AbstractReview;

public class PortfolioReview extends AbstractReview {

	public static final DataType DATA_TYPE = new DataType(PortfolioReview.class);

    @Override
    public DataType getDataType() {
        return DATA_TYPE;
    }

    public Id getPortfolioId() {
        return getSubmissionId();
    }

    public void setPortfolioId(Id id) {
        setSubmissionId(id);
    }
}
