/*
 * Read-only string view of a review, with the modified date kept as text. The fields are protected
 * and have no setters, so only subclasses or code in this package can fill them.
 */
package blackboard.platform.portfolio.service;

public class AbstractReviewView
{
    protected String _id;
    protected String _portfolioId;
    protected String _submissionId;
    protected String _userName;
    protected String _modifiedDate;

    public String getId() {
        return _id;
    }

    public String getPortfolioId() {
        return _portfolioId;
    }

    public String getSubmissionId() {
        return _submissionId;
    }

    public String getUserName() {
        return _userName;
    }

    public String getModifiedDate() {
        return _modifiedDate;
    }
}
