package blackboard.platform.portfolio.service;

import blackboard.platform.contentarea.Review;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.text.SimpleDateFormat;

/**
 * PortfolioReviewView represents external API data for a strict subset of Portfolio Review attrs  
 *  
 */
public class PortfolioReviewView extends AbstractReviewView
{
  /**
   * Creates a static data view for a Portfolio Review  
   * @param portfolioReview
   */
  public PortfolioReviewView(Review portfolioReview)
  {
    // Every field is set from the Review once, as external strings and formatted text, so the view
    // holds no reference to the Review.
    _id = portfolioReview.getId().toExternalString();
    _portfolioId = portfolioReview.getSubmissionId().toExternalString();
    _submissionId = portfolioReview.getSubmissionId().toExternalString();
    // Names are formatted in the locale that LocaleManagerFactory returns for the current context,
    // so the same review can render differently for different users.
    BbLocale _locale = LocaleManagerFactory.getInstance().getLocale();
    _userName = _locale.formatName(portfolioReview.getReviewer(),BbLocale.Name.SHORT);    
    // Uses a 12-hour clock with an AM/PM marker, in the JVM default locale and time zone. For
    // example, 14:05 on March 7, 2024 becomes "03/07/2024 02:05 PM".
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa"); 
    _modifiedDate = dateFormat.format(portfolioReview.getModifiedDate().getTime());
  }   
}
