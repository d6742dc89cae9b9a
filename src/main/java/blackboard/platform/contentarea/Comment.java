package blackboard.platform.contentarea;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/** 
 * The base class for Inline Receipt Comment Objects. 
 */
public class Comment implements Identifiable
{
   public static final DataType DATA_TYPE = new DataType(Comment.class);
   
   public Comment()
   {
      
   }
   
   

   /**
    * @see blackboard.data.Identifiable#getDataType()
    */
   public DataType getDataType()
   {
      return DATA_TYPE;
   }

   /**
    * Get the createdDate
    * @return createdDate
    */
   public Calendar getCreatedDate()
   {
      return _createdDate;
   }

   /**
    * Set the createdDate
    * @param createdDate
    */
   public void setCreatedDate(Calendar createdDate)
   {
      _createdDate = createdDate;
   }

   /**
    * Get the id
    * @return id
    */
   public Id getId()
   {
      return _id;
   }


   /**
    * Set the id
    * @param id
    */
   public void setId(Id id)
   {
      _id = id;
   }

   /**
    * Get the modifiedDate
    * @return modifiedDate
    */
   public Calendar getModifiedDate()
   {
      return _modifiedDate;
   }


   /**
    * Set the modifiedDate
    * @param modifiedDate
    */
   public void setModifiedDate(Calendar modifiedDate)
   {
      _modifiedDate = modifiedDate;
   }
   
   /**   
    * @return FormattedText of the comment
    */
   public FormattedText getText()
   {
      return _text;
   }
   
   /**
    * Set the FormattedText of the comment
    * @param txt
    */
   public void setText(FormattedText txt)
   {
      _text = txt;
   }
   
   
   /** 
    * @return Comment User 
    * @throws IllegalStateException if the user has not been set
    */
   public User getUser()
   {
     // Only the loaded User object is checked; a comment with a set user id but no User still
     // throws.
     if (_user == null)
       throw new IllegalStateException();
     
     return _user;
   }
   
   /** 
    * Set the Comment User
    * @param user
    */
   public void setUser(User user)
   {
     _user = user;
   }   
   
   /**
    *  @return UserId
    */
   public Id getUserId()
   {
     return _userId;
   }
   
   /**
    * 
    * @param userId 
    */
   public void setUserId(Id userId)
   {
     // The id and the User object are set separately and nothing keeps them in step.
     _userId = userId;
   }
   
   /**
    * 
    * @return subject 
    */
   public String getSubject()
   {
     return _subject;
   }
   
   /**
    * 
    * @param _title
    */
   public void setSubject(String _title)
   {
     _subject = _title;
   }
   
   
   /**
    *
    * @return extUserName
    */
   public String getExtUserName()
   {
     return _extUserName;
   }
  
   /**
    * Set the external user name who created this comment.
    *
    * @param userName
    */
   public void setExtUserName(String userName)
   {
     // Holds the creator's name when the comment is not tied to a local user.
     _extUserName = userName;
   }
   /** DATA MEMBERS */
   private Id _id = Id.UNSET_ID;
   /**
    * Starts unset, so a new comment has no owner until setUserId is called.
    */
   private Id _userId = Id.UNSET_ID;
   private Calendar _createdDate;
   private Calendar _modifiedDate;
   private String _subject;
   private FormattedText _text;
   private String _extUserName;
   private User _user;
}
