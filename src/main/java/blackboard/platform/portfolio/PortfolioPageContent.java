package blackboard.platform.portfolio;

import blackboard.persist.Id;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.util.Calendar;

/**
 * Provides API for getting information about piece of Portfolio Page Content
 * that can be selected to be in a collection of artifacts on a portfolio page.
 * 
 */
public interface PortfolioPageContent
{
  /**
   * The id of this content
   */
  public Id getId();

  /**
   * A label describing the type of content.
   */
  public String getTypeLabel();

  /**
   * The title of this content
   */
  public String getTitle();

  /**
   * A description of this content
   */
  public String getDescription();

  /**
   * Is this content currently live
   */
  public boolean isLive();

  /**
   * The last update date for this piece of Portfolio Page Content, or null if
   * not applicable.
   * 
   */
  public Calendar getVersionDate();

  /**
   * Factory method to create a new {@link PortfolioPageContentLink} between
   * a portfolio page and this artifact
   * 
   * @param portfolioPageId
   * @param displayOrder
   * @return the new link
   */
  public PortfolioPageContentLink createPortfolioPageContentLink(
      Id portfolioPageId,
      int displayOrder);
  
  /**
   * Gets the portfolio page content fields that should be exported.
   * This method should not return any internal fields of the object.
   * 
   * @return The set of properties that need to be exported.
   */
  public DbObjectMap getPortfolioPageContentMapping();
}
