/*
 * Holds the display fields for one portfolio row, such as name, owner, counts, submission context
 * and ids, and renders some of them as text. PortfolioSubmissionSearch fills the name, submitted
 * date, review and read counts, context title and portfolio id for each submission row. The type
 * is kept as an enum, with getters that give its raw name, a localized label, or the constant
 * names to compare against.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;

import java.util.Calendar;

public class PortfolioView
{

  private Type _type;
  private String _name;
  private String _owner;
  private String _description;
  /**
   * Comment and submission counts are held as text, unlike the int review and read counts, which
   * stay 0 when never set.
   */
  private String _commentCount;
  private String _submissionContext;
  private boolean _availabile;

  private Calendar _submittedDate;

  private int _reviewCount;
  private int _readCount;

  private String _submissionCount;

  private Id _responseId;
  private Id _portfolioId;
  
  private Id _portfolioTemplateId;
  public enum Type
  {
      LEGACY_PORTFOLIO, EVAL_PORTFOLIO, BASIC_PORTFOLIO;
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
   * Gives the enum constant name, or an empty string when no type is set. getBasicType,
   * getLegacyType and getEvalType return the constant names to compare it with.
   */
  public String getTypeStr()
  {
    return _type == null ? "" : _type.name();
  }

  public String getBasicType()
  {
    return Type.BASIC_PORTFOLIO.name();
  }

  public String getLegacyType()
  {
    return Type.LEGACY_PORTFOLIO.name();
  }

  public String getEvalType()
  {
    return Type.EVAL_PORTFOLIO.name();
  }

  /**
   * An unset date yields an empty string; otherwise the date is formatted with the locale from
   * LocaleManagerFactory, using medium date and time styles.
   */
  public String getSubmittedDateStr()
  {
    if (_submittedDate == null) return "";

    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDateTime(_submittedDate.getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
  }

  public Calendar getSubmittedDate()
  {
    return _submittedDate;
  }

  public void setSubmittedDate(Calendar submittedDate)
  {
    this._submittedDate = submittedDate;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    this._name = name;
  }

  public String getOwner()
  {
    return _owner;
  }

  public void setOwner(String owner)
  {
    this._owner = owner;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    this._description = description;
  }

  public Id getPortfolioId()
  {
    return _portfolioId;
  }

  /**
   * Calls toExternalString on the id directly, so an unset portfolio id raises
   * NullPointerException.
   */
  public String getExternalPortfolioId() throws NumberFormatException
  {
    return _portfolioId.toExternalString();
  }

  public void setPortfolioId(Id portfolioId)
  {
    this._portfolioId = portfolioId;
  }

  public Type getTypeEnum()
  {
    return _type;
  }

  public void setTypeEnum(Type type)
  {
    this._type = type;
  }

  /**
   * Looks up a label for the type in the cs_portfolios bundle. With no type set it returns null,
   * unlike getTypeStr.
   */
  public String getType()
  {
    if (_type == Type.BASIC_PORTFOLIO)
      return LocalizationUtil.getBundleString("cs_portfolios", "myportfolio.type.basic");
    else if (_type == Type.EVAL_PORTFOLIO)
      return LocalizationUtil.getBundleString("cs_portfolios", "myportfolio.type.eval");
    else if (_type == Type.LEGACY_PORTFOLIO)
      return LocalizationUtil.getBundleString("cs_portfolios", "myportfolio.type.legacy");

    return null;
  }

  /**
   * Type.valueOf needs an exact constant name such as "BASIC_PORTFOLIO". Any other string raises
   * IllegalArgumentException, and null raises NullPointerException.
   */
  public void setType(String type)
  {
    this._type = Type.valueOf(type);
  }

  public boolean getAvailabile()
  {
    return _availabile;
  }

  public void setAvailabile(boolean availability)
  {
    this._availabile = availability;
  }

  public String getCommentCount()
  {
    return _commentCount;
  }

  public void setCommentCount(String commentCount)
  {
    this._commentCount = commentCount;
  }

  public int getReviewCount()
  {
    return _reviewCount;
  }

  public void setReviewCount(int count)
  {
    this._reviewCount = count;
  }

  public int getReadCount()
  {
    return _readCount;
  }

  public void setReadCount(int count)
  {
    this._readCount = count;
  }

  public String getSubmissionCount()
  {
    return _submissionCount;
  }

  public void setSubmissionCount(String submissionCount)
  {
    this._submissionCount = submissionCount;
  }


  public void setResponseId(Id responseId)
  {
    _responseId = responseId;
  }

  public Id getResponseId()
  {
    return _responseId;
  }

  public Id getPortfolioTemplateId()
  {
    return _portfolioTemplateId;
  }

  public void setPortfolioTemplateId(Id portfolioTemplateId)
  {
	   _portfolioTemplateId = portfolioTemplateId;
  }
}
