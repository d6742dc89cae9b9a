package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Join record linking a portfolio to a course. All ids start null rather than UNSET_ID.
 */
public class PortfolioCourse implements Identifiable
{
  public static final DataType DATA_TYPE = new DataType(PortfolioCourse.class);
  
  private Id _id = null;
  private Id _portfolioId = null;
  private Id _courseId = null;
  
  @Override
  public Id getId()
  {
    return _id;
  }
  /* (non-Javadoc)
   * @see blackboard.data.Identifiable#setId(blackboard.persist.Id)
   */
  @Override
  public void setId(Id id)
  {
    _id = id;
  }
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  /**
   * @return the portfolioId
   */
  public Id getPortfolioId()
  {
    return _portfolioId;
  }
  /**
   * @param id the portfolio id to set
   */
  public void setPortfolioId(Id id)
  {
    _portfolioId = id;
  }
  /**
   * @return the course id
   */
  public Id getCourseId()
  {
    return _courseId;
  }
  /**
   * @param id the course id to set
   */
  public void setCourseId(Id id)
  {
    _courseId = id;
  }
  
}
