package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

/**
 * Object that represents a link between a portfolio page and an artifact that
 * belongs on the portfolio page.
 * 
 */
public interface PortfolioPageContentLink extends Identifiable
{

  /**
   * The id of this link
   */
  public Id getId();

  /**
   * The id of the portfolio page this artifact belongs on
   */
  public Id getPortfolioPageId();

  /**
   * Set the id of the portfolio page this artifact belongs on
   */
  public void setPortfolioPageId(Id portfolioPageId);

  /**
   * The id of the content object this link represents. For example, this would
   * be the id of the Evidence that should show on the portfolio page.
   */
  public Id getPortfolioPageContentId();

  /**
   * The display order of this artifact on it's portfolio page
   */
  public int getDisplayOrder();

  /**
   * Set the display order of this artifact on it's portfolio page
   */
  public void setDisplayOrder(int displayOrder);

  /**
   * Get the value of the deletable indicator
   */
  public boolean getDeletable();

  /**
   * Set the value of the deletable indicator
   */
  public void setDeletable(boolean deletable);

  /**
   * The portfolio page content this link represents
   */
  public PortfolioPageContent getPortfolioPageContent();

  /**
   * If the portfolio page content this link represents is live or not
   * 
   * @see PortfolioPageContent#isLive()
   */
  public boolean isLive();

  /**
   * Make a copy of the portfolio page content this link represents.
   * 
   * @param con Connection to use in the copy of this link
   */
  public PortfolioPageContent copy(Connection con)
      throws PersistenceException,
      ValidationException;

}
