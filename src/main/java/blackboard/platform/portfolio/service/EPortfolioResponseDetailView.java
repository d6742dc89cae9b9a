/*
 * Pairs a submitted portfolio with its user and an optional review date for display, formats dates
 * in the current locale, builds a preview link and also carries a multipleRespond string.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.user.User;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.portfolio.Portfolio;

import java.util.Calendar;

public class EPortfolioResponseDetailView
{
   private final User _user;
   private final Portfolio _portfolio;
   /**
    * Null means no review date was found; isEvaluated and getReviewDateStr both depend on that.
    */
   private Calendar _reviewDate;
   private String multipleRespond;

   public EPortfolioResponseDetailView(User user, Portfolio portfolio)
   {
      _user = user;
      _portfolio = portfolio;
   }

   public User getUser()
   {
      return _user;
   }

   public Portfolio getPortfolio()
   {
      return _portfolio;
   }

   public String getSubmittedDateStr()
   { 
      // Returns an empty string when the portfolio has no submitted date; otherwise it returns
      // medium date and time in the current locale.
      if (_portfolio.getSubmittedDate() == null)
      {
         return "";
      }
      
      BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
   
      return locale.formatDateTime(
        _portfolio.getSubmittedDate().getTime(), 
        BbLocale.Date.MEDIUM, 
        BbLocale.Time.MEDIUM);
   }

   
   public void setReviewDate(Calendar cal)
   {
      _reviewDate = cal;
   }
   
   
   public Calendar getReviewDate()
   {
      return _reviewDate;
   }
   
   public boolean isEvaluated()
   {
      if(_reviewDate != null)
      {
         return true;
      }
      
      return false;
   }
   

   public String getPreviewUrl()
   {
      String id = _portfolio.getId().getExternalString();
      // Relative preview link with an empty template id parameter and the portfolio's external id
      // string as prtfl_id.
      return "/webapps/bbcms/execute/portfolio/previewPortfolio?dispatch=preview&prtfl_template_id=&prtfl_id="
         + id;
   }
   
   public String getReviewDateStr()
   { 
      if (_reviewDate == null)
      {
         // With no review date, the localized "none" status from the common bundle is shown
         // instead of a date.
         return LocalizationUtil.getBundleString("common", "status.none");
      }
      
      BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
   
      return locale.formatDateTime(
        _reviewDate.getTime(), 
        BbLocale.Date.MEDIUM, 
        BbLocale.Time.MEDIUM);
   }
   
   /**
    * @return the multipleRespond
    */
   public String getMultipleRespond()
   {
      return multipleRespond;
   }

   /**
    * @param multipleRespond
    *           the multipleRespond to set
    */
   public void setMultipleRespond(String multipleRespond)
   {
      this.multipleRespond = multipleRespond;
   }

   /**
    * @param multipleRespond
    *           the multipleRespond to set
    */
   public void setMultipleRespond(int multipleRespond)
   {
      // Stores the int as its decimal string, so 3 becomes "3".
      setMultipleRespond(String.valueOf(multipleRespond));
   }
}
