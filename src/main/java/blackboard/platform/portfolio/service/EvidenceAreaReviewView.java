/*
 * Builds a display view from an EvidenceAreaReview by turning its ids into external strings and
 * formatting the reviewer name and modified date, filling the fields inherited from
 * AbstractReviewView plus its own evidence area id.
 */
package blackboard.platform.portfolio.service;

import blackboard.platform.evidencearea.EvidenceAreaReview;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.text.SimpleDateFormat;

public class EvidenceAreaReviewView
  extends AbstractReviewView
{
  private final String _evidenceAreaId;

  public EvidenceAreaReviewView( EvidenceAreaReview review )
  {
    _id = review.getId().toExternalString();
    _evidenceAreaId = review.getEvidenceAreaId().toExternalString();
    _portfolioId = review.getSubmissionId().toExternalString();
    _submissionId = review.getSubmissionId().toExternalString();
    BbLocale _locale = LocaleManagerFactory.getInstance().getLocale();
    _userName = _locale.formatName( review.getReviewer(), BbLocale.Name.SHORT );
    // The pattern gives month/day/year with a 12-hour clock and an AM/PM marker, and it uses the
    // JVM default locale and time zone, not the BbLocale fetched above.
    SimpleDateFormat dateFormat = new SimpleDateFormat( "MM/dd/yyyy hh:mm aaa" );
    _modifiedDate = dateFormat.format( review.getModifiedDate().getTime() );
  }

  public String getEvidenceAreaId()
  {
    return _evidenceAreaId;
  }
}
