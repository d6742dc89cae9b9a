/*
 * Wraps an evidence area with counts and a submission context that callers fill in, and derives
 * display values from it. These are whether the area is live, a localized submitted label or date,
 * and whether it may be submitted. The evidence area must be set before any derived getter is
 * called, since each reads it without a null check.
 */
package blackboard.platform.evidencearea.service;

import blackboard.persist.PersistenceException;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;

public class EvidenceAreaView
{

  private EvidenceArea _evidenceArea;
  private int _portfolioCount;
  private int _reviewCount;
  private int _submissionCount;
  private String _submissionContext;
  private int _readCount;

  public EvidenceArea getEvidenceArea()
  {
    return _evidenceArea;
  }

  public void setEvidenceArea(final EvidenceArea ea)
  {
    _evidenceArea = ea;
  }

  /**
   * An area with no parent is always live. One with a parent is live until it is submitted.
   */
  public boolean getIsLive()
  {
    if(_evidenceArea.getParentId() == null)
    {
      return true;
    }
    if(_evidenceArea.isSubmitted())
    {
      return false;
    }

    return true;
  }

  public String getSubmittedValue()
  {
    if(getIsLive())
    {
      return LocalizationUtil.getBundleString("portfolio", "contentpicker.label.live.submission.label");
    }
    else
    {
      // Reached only when the area has a parent and is submitted. It formats the submitted date
      // without its time and assumes that date is set.
      return LocaleManagerFactory.getInstance().getLocale().formatDate(_evidenceArea.getSubmittedDate().getTime());
    }
  }

  public int getPortfolioCount()
  {
    return _portfolioCount;
  }

  public void setPortfolioCount(final int portfolioCount)
  {
    this._portfolioCount = portfolioCount;
  }

  public int getReviewCount()
  {
    return _reviewCount;
  }

  public void setReviewCount(final int reviewCount)
  {
    this._reviewCount = reviewCount;
  }

  public int getSubmissionCount()
  {
    return _submissionCount;
  }

  public void setSubmissionCount(final int submissionCount)
  {
    this._submissionCount = submissionCount;
  }

  public String getSubmissionContext()
  {
    return _submissionContext;
  }

  public void setSubmissionContext(String submissionContext)
  {
    this._submissionContext = submissionContext;
  }

  /**
   * Unlike getSubmittedValue, gives both date and time in medium style. It returns an empty string
   * instead of failing when no date is set.
   */
  public String getSubmittedDate()
  {
    if(_evidenceArea.getSubmittedDate() == null)
    {
      return "";
    }
    else
    {
      final BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
      final String formattedSubmittedDate = locale.formatDateTime(_evidenceArea.getSubmittedDate().getTime(),
                                                                  BbLocale.Date.MEDIUM,
                                                                  BbLocale.Time.MEDIUM);
      return formattedSubmittedDate;
    }
  }

  public int getReadCount()
  {
    return _readCount;
  }

  public void setReadCount(int count)
  {
    _readCount = count;
  }
  
  /**
   * Asks the evidence area manager. A persistence error is logged and reported as not allowed.
   */
  public boolean isSubmissionAllowed()
  {
      try
    {
      final EvidenceAreaManager manager = EvidenceAreaManagerFactory.getInstance();
      return (manager.isSubmissionAllowed(_evidenceArea));
  }
    catch(PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Unexpected exception", e);
      return false;
  }
  }

}
