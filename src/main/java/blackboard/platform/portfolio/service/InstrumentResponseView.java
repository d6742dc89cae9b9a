package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaInstrumentType;
import blackboard.platform.portfolio.service.impl.EPortfolioInstrumentType;

/**
 * View object for InstrumentResponses that represent the data from an EPortfolio and Evidence Area
 */
public class InstrumentResponseView {

  /**
   * Types of instruments can be one of the folowing
   * EPORTFOLIO
   * EVIDENCE_AREA
   */
  public enum InstrumentType {EPORTFOLIO, EVIDENCE_AREA};
  private Id _responseId;
  private String _instrumentTitle;
  private String _instrumentDescription;
  private Id _ePortfolioTemplateId;
  private Id _evidenceAreaTemplateId;
  private Id _portfolioId;
  private Id _evidenceAreaId;
  private InstrumentType _instrumentType;
  private String _workContextTitle;

  /**
   * returns whether the instrument is ePortfolio and has already been started
   * @return is epor started
   */
  public boolean isEPortfolioStarted()
  {
    return _instrumentType == InstrumentType.EPORTFOLIO && _portfolioId != null;
  }

  /**
   * returns whether the instrument is ePortfolio and has not been started
   * @return is epor not started
   */
  public boolean isEPortfolioNotStarted()
  {
    return _instrumentType == InstrumentType.EPORTFOLIO && _portfolioId == null;
  }

  /**
   * returns whether the instrument is Evidence Area and has been started
   * @return is evdnc started
   */
  public boolean isEvidenceAreaStarted()
  {
    return _instrumentType == InstrumentType.EVIDENCE_AREA && _evidenceAreaId != null;
  }

  /**
   * returns whether the instrument is Evidence Area and hasn't been started
   * @return is evdnc not started
   */
  public boolean isEvidenceAreaNotStarted()
  {
    return _instrumentType == InstrumentType.EVIDENCE_AREA && _evidenceAreaId == null;
  }

  /**
   * Return a label for the instrument type for users to read
   * @return type label
   */
  public String getInstrumentTypeLabel()
  {
    if ( _instrumentType == InstrumentType.EPORTFOLIO )
    {
      return EPortfolioInstrumentType.getInstrumentType().getLabel();
    }
    else if ( _instrumentType == InstrumentType.EVIDENCE_AREA )
    {
      return (new EvidenceAreaInstrumentType()).getLabel();
    }
    return "";
  }

  // setters and getters
  public Id getEPortfolioTemplateId()
  {
    return _ePortfolioTemplateId;
  }

  public void setEPortfolioTemplateId(Id portfolioTemplateId)
  {
    _ePortfolioTemplateId = portfolioTemplateId;
  }

  public Id getEvidenceAreaId()
  {
    return _evidenceAreaId;
  }

  public void setEvidenceAreaId(Id evidenceAreaId)
  {
    _evidenceAreaId = evidenceAreaId;
  }

  public Id getEvidenceAreaTemplateId()
  {
    return _evidenceAreaTemplateId;
  }

  public void setEvidenceAreaTemplateId(Id evidenceAreaTemplateId)
  {
    _evidenceAreaTemplateId = evidenceAreaTemplateId;
  }

  public String getInstrumentDescription()
  {
    return _instrumentDescription;
  }

  public void setInstrumentDescription(String instrumentDescription)
  {
    _instrumentDescription = instrumentDescription;
  }

  public String getInstrumentTitle()
  {
    return _instrumentTitle;
  }

  public void setInstrumentTitle(String instrumentTitle)
  {
    _instrumentTitle = instrumentTitle;
  }

  public InstrumentType getInstrumentType()
  {
    return _instrumentType;
  }

  public void setInstrumentType(InstrumentType instrumentType)
  {
    _instrumentType = instrumentType;
  }

  public Id getPortfolioId()
  {
    return _portfolioId;
  }

  public void setPortfolioId(Id portfolioId)
  {
    _portfolioId = portfolioId;
  }

  public Id getResponseId()
  {
    return _responseId;
  }

  public void setResponseId( Id responseId)
  {
    _responseId = responseId;
  }

  public String getWorkContextTitle()
  {
    return _workContextTitle;
  }

  public void setWorkContextTitle( String contextTitle )
  {
    _workContextTitle = contextTitle;
  }
}
