package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.data.discussionboard.datamanager.impl.MessageManagerImpl;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.util.lang.Prerelease;

import java.math.BigDecimal;

/**
 * Message status values
 */
@Prerelease
public class MessageStatus extends BbObject
{
    /**
     * Create a data type object for message status.
     */
    public static final DataType DATA_TYPE = new DataType(MessageStatus.class);

    @Override
    public DataType getDataType()
    {
        return DATA_TYPE;
    }

    /**
     * Message Status constructor
     *
     */
    public MessageStatus()
    {
        super();

        // Every integer field starts at -1, which getAncestorObject reads as "no ancestor". The
        // count getters return this -1 as is, because they only map null to 0.
        this._bbAttributes.setInteger(MessageStatusDef.ANCESTOR,-1);
        this._bbAttributes.setInteger(MessageStatusDef.ANCESTOR_DISTANCE,-1);
        this._bbAttributes.setInteger(MessageStatusDef.PARENT_POSITION,-1);
        this._bbAttributes.setBoolean(MessageStatusDef.READ_IND,false);
        this._bbAttributes.setBoolean(MessageStatusDef.ATTACHMENT_IND,false);
        this._bbAttributes.setBoolean(MessageStatusDef.IMPORTANT_IND,false);
        this._bbAttributes.setBoolean(MessageStatusDef.SUBSCRIBED_IND,false);
        this._bbAttributes.setString(MessageStatusDef.TOPIC,"");
        this._bbAttributes.setInteger(MessageStatusDef.NUMBER_OF_CHILDREN,-1);
        this._bbAttributes.setInteger(MessageStatusDef.NUMBER_OF_CHILDREN_NODRAFT,-1);
        this._bbAttributes.setInteger(MessageStatusDef.TOTAL_VIEWS,-1);
        this._bbAttributes.setFloat(MessageStatusDef.AVERAGE_RATING,0.0F);

        // The subtree counts start at 0, not -1, so the unread arithmetic below gives 0 on a fresh
        // object.
        this._bbAttributes.setInteger(MessageStatusDef.TOTAL_COUNT, 0);
        this._bbAttributes.setInteger(MessageStatusDef.READ_COUNT, 0);
    }

    /**
     * Returns the ancestor primary key ID
     * @return Integer
     */
    public Integer getAncestorPK()
    {
        return (Integer)this._bbAttributes.getInteger(MessageStatusDef.ANCESTOR);
    }

    /**
     * Set the ancestor primary key ID
     * @param pk1
     */
    public void setAncestorPK(Integer pk1)
    {
        this._bbAttributes.setInteger(MessageStatusDef.ANCESTOR,pk1);
    }

    /**
     * Returns the message object associated with the ancestor messageId
     * @return MessageObject
     */
    public Message getAncestorObject()
    {
        // Auto-unboxing here throws NullPointerException if the ancestor attribute was set to
        // null.
        int ancestor_pk = this.getAncestorPK();
        // -1 is the constructor default and means no ancestor, so no load is tried.
        if (ancestor_pk==-1)
        {
         return null;
        }
        // Any failure to build the id or load the message gives null, so callers cannot tell "no
        // ancestor" from "load failed".
        try {
               Id id = PkId.generateId(Message.DATA_TYPE, ancestor_pk);
               MessageManagerImpl messageMgrImpl = new MessageManagerImpl();
               Message message_info = (Message)messageMgrImpl.loadById(id);
               return message_info;
            }
            catch (Exception e) {
            return null;
            }
    }

    /**
     * Return true/false values for the read flag
     * @return true/false
     */
    public boolean getIsRead()
    {
        return this._bbAttributes.getBoolean(MessageStatusDef.READ_IND);
    }

    /**
     * Sets true/false values for the read flag
     * @param b
     */
    public void setIsRead(boolean b)
    {
        this._bbAttributes.setBoolean(MessageStatusDef.READ_IND,b);
    }

    /**
     * Returns true/false values for importance flag
     * @return true/false
     */
    public boolean getIsFlagged()
    {
        return this._bbAttributes.getBoolean(MessageStatusDef.IMPORTANT_IND);
    }

    /**
     * Sets true/false values for importance flag
     * @param b
     */
    public void setIsFlagged(boolean b)
    {
        this._bbAttributes.setBoolean(MessageStatusDef.IMPORTANT_IND,b);
    }

    /**
     * Returns true/false values for attachment flag
     * @return true/false
     */
    public boolean getHasAttachment()
    {
        return this._bbAttributes.getBoolean(MessageStatusDef.ATTACHMENT_IND);
    }

    /**
     * Sets true/false values for attachment flag
     * @param b
     */
    public void setHasAttachment(boolean b)
    {
        this._bbAttributes.setBoolean(MessageStatusDef.ATTACHMENT_IND,b);
    }

    /**
     * Returns true/false values for subscription flag
     * @return true/false
     */
    public boolean getHasSubscription()
    {
        return this._bbAttributes.getBoolean(MessageStatusDef.SUBSCRIBED_IND);
    }

    /**
     * Sets true/false values for subscription flag
     * @param b
     */
    public void setHasSubscription(boolean b)
    {
        this._bbAttributes.setBoolean(MessageStatusDef.SUBSCRIBED_IND,b);
    }

    /**
     * Returns the parent message position index
     * @return Integer
     */
    public Integer getParentPosition()
    {
        return (Integer)this._bbAttributes.getInteger(MessageStatusDef.PARENT_POSITION);
    }

    /**
     * Sets the parent message index position
     * @param pk1
     */
    public void setParentPosition(Integer pk1)
    {
        this._bbAttributes.setInteger(MessageStatusDef.PARENT_POSITION,pk1);
    }

    /**
     * Returns the level number of messages between ancestors
     * @return Integer
     */
    public Integer getAncestorDistance()
    {
        return (Integer)this._bbAttributes.getInteger(MessageStatusDef.ANCESTOR_DISTANCE);
    }

    /**
     * Sets the level number of messages between ancestors
     * @param pk1
     */
    public void setAncestorDistance(Integer pk1)
    {
        this._bbAttributes.setInteger(MessageStatusDef.ANCESTOR_DISTANCE,pk1);
    }


    /**
     * Set the topic name
     *
     * @param topic name of topic
     */
    public void setTopic(String topic)
    {
       this._bbAttributes.setString(MessageStatusDef.TOPIC, topic);
    }

    /**
     * Get the topic name
     *
     * @return name of topic
     */
    public String getTopic()
    {
        return (String) this._bbAttributes.getString(MessageStatusDef.TOPIC);
    }

    /**
    * Get the number of topic messages
    *
    * @return number of children
    */
    public int getNumberOfChildren()
    {
        // A null attribute reads as 0. A stored -1, the constructor default, is returned
        // unchanged.
        if (this._bbAttributes.getInteger(MessageStatusDef.NUMBER_OF_CHILDREN)==null)
        {
            return 0;
        }
        return (int)this._bbAttributes.getInteger(MessageStatusDef.NUMBER_OF_CHILDREN);
    }

    /**
     * Set the number of children per topic
     *
     *
     */
    public void setNumberOfChildren(int n)
    {
        this._bbAttributes.setInteger(MessageStatusDef.NUMBER_OF_CHILDREN,n);
    }

   /**
    * Get the number of topic messages without draft messages
    *
    */
    public int getNumberOfChildrenNoDraft()
    {
        if (this._bbAttributes.getInteger(MessageStatusDef.NUMBER_OF_CHILDREN_NODRAFT)==null)
        {
            return 0;
        }
        return (int)this._bbAttributes.getInteger(MessageStatusDef.NUMBER_OF_CHILDREN_NODRAFT);
    }

    /**
     * Set the number of children withtout draft messages
     *
     */
    public void setNumberOfChildrenNoDraft(int n)
    {
        this._bbAttributes.setInteger(MessageStatusDef.NUMBER_OF_CHILDREN_NODRAFT,n);
    }

   /**
    * Get the total views
    *
    */
    public int getTotalViews()
    {
        if (this._bbAttributes.getInteger(MessageStatusDef.TOTAL_VIEWS)==null)
        {
            return 0;
        }
        return (int)this._bbAttributes.getInteger(MessageStatusDef.TOTAL_VIEWS);
    }

    /**
     * Set the total views
     *
     */
    public void setTotalViews(int n)
    {
        this._bbAttributes.setInteger(MessageStatusDef.TOTAL_VIEWS,n);
    }

   /**
    * Get the average rating
    *
    */
    public float getAverageRating()
    {
        // A null rating reads as 0.0.
        if (this._bbAttributes.getFloat(MessageStatusDef.AVERAGE_RATING)==null)
        {
            return (float)0.0;
        }
        return (float)this._bbAttributes.getFloat(MessageStatusDef.AVERAGE_RATING);
    }

    /**
     * Set the average rating
     *
     */
    public void setAverageRating(float n)
    {
        this._bbAttributes.setFloat(MessageStatusDef.AVERAGE_RATING,n);
    }

    /**
     * Rounds the average rating to the nearest whole number, with halves going up, e.g. 3.5 gives
     * 4 and 3.49 gives 3.
     */
    public int getRoundedAverageRating()
    {
       if (this._bbAttributes.getFloat(MessageStatusDef.AVERAGE_RATING)==null)
       {
           return 0;
       }
       float avg = (float)this._bbAttributes.getFloat(MessageStatusDef.AVERAGE_RATING);
       // new BigDecimal(float) keeps the exact binary value of the float. 2.5F is exact, so it
       // rounds to 3.
       BigDecimal deTax = new BigDecimal(avg);
       int round_avg = deTax.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
       return round_avg;
    }

    /**
     * Get the number of subtree children count
     *
     */
     public int getTotalCount()
     {
          if (this._bbAttributes.getInteger(MessageStatusDef.TOTAL_COUNT)==null)
          {
              return 0;
          }
          return (int)this._bbAttributes.getInteger(MessageStatusDef.TOTAL_COUNT);
     }

    /**
     * Get the number of subtree children count + self
     *
     */
     public int getTotalCountInclSelf()
     {
        // The message itself adds one to its subtree count, e.g. 4 children give 5.
        return getTotalCount() + 1;
     }

     /**
      * Set the count of all subtree children
      *
      */
     public void setTotalCount(int n)
     {
          this._bbAttributes.setInteger(MessageStatusDef.TOTAL_COUNT,n);
     }

     /**
      * Get the count of read status
      *
      */
      public int getReadCount()
      {
           if (this._bbAttributes.getInteger(MessageStatusDef.READ_COUNT)==null)
           {
               return 0;
           }
           return (int)this._bbAttributes.getInteger(MessageStatusDef.READ_COUNT);
      }


      /**
       * Get the count of read status + self
       *
       */
       public int getReadCountInclSelf()
       {
          // The message itself counts as read only when its own read flag is set.
          if ( getIsRead() ){
             return getReadCount() + 1;
          }
          return getReadCount();
       }


      /**
       * Set the count of read status
       *
       */
       public void setReadCount(int n)
       {
            this._bbAttributes.setInteger(MessageStatusDef.READ_COUNT,n);
       }


      /**
      * Get the count of unread children
      *
      *
      */
       public int getUnreadChildrenCount()
       {
            // Children minus read children, e.g. 5 - 2 = 3. A -1 count left from an unset field
            // would skew the result.
            return getTotalCount() - getReadCount();
       }


      /**
       * Get the count of unread self and ahildren
       *
       *
       */
        public int getUnreadCountOfSelfAndChildren()
        {
            // With 4 children, 1 of them read, and self unread: 5 - 1 = 4.
            return getTotalCountInclSelf() - getReadCountInclSelf();
        }

}
