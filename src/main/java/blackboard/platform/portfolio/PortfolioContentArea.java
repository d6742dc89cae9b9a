/*
 * Links a content area to a portfolio page at a display order, as one kind of page-content link.
 * It stores the content area's id apart from the content area object, and setting the object
 * copies its id over when that id is set. The content accessors and isLive require the object to
 * have been attached. Copying is handed to the content area persister.
 */
package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.contentarea.service.ContentAreaDbPersister;

import java.sql.Connection;

public class PortfolioContentArea implements Identifiable, PortfolioPageContentLink
{
  public static final DataType DATA_TYPE = new DataType(PortfolioContentArea.class);

  private Id _id = Id.UNSET_ID;
  private Id _portfolioPageId = Id.UNSET_ID;
  private Id _contentAreaId = Id.UNSET_ID;
  private int _displayOrder = 0;

  private ContentArea _contentArea;

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /* (non-Javadoc)
   * @see blackboard.data.Identifiable#getId()
   */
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

  public Id getContentAreaId()
  {
    return _contentAreaId;
  }

  public void setContentAreaId(Id contentAreaId)
  {
    _contentAreaId = contentAreaId;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.PortfolioPageContentLink#getDisplayOrder()
   */
  @Override
  public int getDisplayOrder()
  {
    return _displayOrder;
  }
  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.PortfolioPageContentLink#setDisplayOrder(int)
   */
  @Override
  public void setDisplayOrder(int displayOrder)
  {
    _displayOrder = displayOrder;
  }
  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.PortfolioPageContentLink#getDeletable()
   */
  @Override
  public boolean getDeletable()
  {
    // Always deletable; setDeletable below ignores its argument, so this value cannot be changed.
    return true;
  }
  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.PortfolioPageContentLink#setDeletable(boolean)
   */
  @Override
  public void setDeletable(boolean deletable)
  {
  }
  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.PortfolioPageContentLink#getPortfolioPageId()
   */
  @Override
  public Id getPortfolioPageId()
  {
    return _portfolioPageId;
  }
  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.PortfolioPageContentLink#setPortfolioPageId(blackboard.persist.Id)
   */
  @Override
  public void setPortfolioPageId(Id portfolioPageId)
  {
    _portfolioPageId = portfolioPageId;
  }

  public ContentArea getContentArea()
  {
    return _contentArea;
  }

  public void setContentArea(ContentArea contentArea)
  {
    _contentArea = contentArea;
    if (_contentArea != null)
    {
      Id caId = _contentArea.getId();
      // The id is only taken over when the content area has a set id, so an unsaved area leaves
      // the earlier content area id in place; passing null clears the object but not the id.
      if (caId != null && caId.isSet())
      {
        setContentAreaId(caId);
      }
    }
  }
  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.PortfolioPageContentLink#getPortfolioPageContentId()
   */
  @Override
  public Id getPortfolioPageContentId()
  {
    // The page-content id of this link is the content area's id, which setContentArea keeps in
    // step when it is given a saved area.
    return _contentAreaId;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.PortfolioPageContentLink#getPortfolioPageContent()
   */
  @Override
  public PortfolioPageContent getPortfolioPageContent()
  {
    // Throws when only the id was set and no content area object was attached, such as after
    // calling only setContentAreaId.
    if (_contentArea == null)
    {
      throw new IllegalStateException();
    }

    return _contentArea;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.PortfolioPageContentLink#copy(java.sql.Connection)
   */
  @Override
  public PortfolioPageContent copy(Connection con) throws PersistenceException, ValidationException
  {
    ContentAreaDbPersister persister = ContentAreaDbPersister.Default.getInstance();
    // Copies the attached content area itself, not this link, on the caller's connection.
    return persister.copy(_contentArea, con);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.PortfolioPageContentLink#isLive()
   */
  @Override
  public boolean isLive()
  {
    if (_contentArea == null)
    {
      throw new IllegalStateException();
    }

    // Liveness is that of the attached content area, with the same rule on a missing object as
    // getPortfolioPageContent.
    return _contentArea.isLive();
  }

}
