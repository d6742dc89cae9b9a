package blackboard.data.discussionboard;

import blackboard.base.FormattedText;
import blackboard.data.Available;
import blackboard.data.BbObject;
import blackboard.data.Positionable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * ThreadArchive
 *
 */
public class ThreadArchive
              extends BbObject
              implements Available, Positionable
{
    /**
     * Create a data type object for a thread arhcive.
     */
    public static final DataType DATA_TYPE = new DataType(ThreadArchive.class);


    /**
     * ThreadArchive constructor
     *
     */
    public ThreadArchive()
    {
      super();

      // The title starts as null. getTitle reads it through getSafeString.
      this._bbAttributes.setId(ThreadArchiveDef.FORUM_ID, Id.UNSET_ID);
      this._bbAttributes.setString(ThreadArchiveDef.TITLE, null);
      this._bbAttributes.setFormattedText(ThreadArchiveDef.DESCRIPTION, new FormattedText());
      // New archives are available by default.
      this._bbAttributes.setBoolean(ThreadArchiveDef.IS_AVAILABLE, true);


      // A position of -1 means no position has been assigned yet.
      this._bbAttributes.setInteger(ThreadArchiveDef.POSITION, -1);
      // RowStatus is set only here and has no accessor in this class.
      this._bbAttributes.setInteger(ThreadArchiveDef.ROW_STATUS, 0);
    }


    /**
     * Gets the forum Id
     *
     * @return The forumId value
     */
    public Id getForumId()
    {
        return this._bbAttributes.getSafeId(ThreadArchiveDef.FORUM_ID);
    }



    /**
     * Sets the forum Id
     *
     * @param iForumId The forum Id to which this thread archive is associated
     */
    public void setForumId(Id iForumId)
    {
      this._bbAttributes.setId(ThreadArchiveDef.FORUM_ID, iForumId);
    }


    /**
     * Gets the thread archive title
     *
     * @return The thread archive title value
     */
    public String getTitle()
    {
        return this._bbAttributes.getSafeString(ThreadArchiveDef.TITLE);
    }


    /**
     * Sets the thread archive title
     *
     * @param strTitle The title
     */
    public void setTitle(String strTitle)
    {
      this._bbAttributes.setString(ThreadArchiveDef.TITLE, strTitle);
    }


    /**
     * Gets the thread archive description
     *
     * @return The description of the thread archive
     */
    public FormattedText getDescription()
    {
      return this._bbAttributes.getSafeFormattedText(ThreadArchiveDef.DESCRIPTION);
    }


    /**
     * Sets the thread archive description
     *
     * @param desc The description of the thread archive
     */
    public void setDescription (FormattedText desc)
    {
      this._bbAttributes.setFormattedText(ThreadArchiveDef.DESCRIPTION, desc);
    }


    /*
     * Available Object
     */


    /**
     * If the thread archive is available to the user
     *
     * @return The availability of the thread archive
     */
    @Override
    public boolean getIsAvailable()
    {
        return this._bbAttributes.getBoolean(ThreadArchiveDef.IS_AVAILABLE);
    }



    /**
     * Informs if this thread archive is available to the user
     *
     * @param bIsAvailable If the thread archive is available to the user
     */
    @Override
    public void setIsAvailable(boolean bIsAvailable)
    {
        this._bbAttributes.setBoolean(ThreadArchiveDef.IS_AVAILABLE, bIsAvailable);
    }



    /*
     * Positionable Object
     */

    /**
     * Gets the position of this object
     *
     * @return The position of this object
     */
    @Override
    public int getPosition()
    {
        // Unboxed to int, so a null position throws NullPointerException.
        return this._bbAttributes.getInteger(ThreadArchiveDef.POSITION);
    }


    /**
     * Sets the position of this object
     *
     * @param nPos The position of this object
     */
    @Override
    public void setPosition(int nPos)
    {
        this._bbAttributes.setInteger(ThreadArchiveDef.POSITION, nPos);
    }

    /**
     * thread archive data type
     *
     * @return thread archive data type
     */
    @Override
    public DataType getDataType()
    {
       return DATA_TYPE;
    }
}
