package blackboard.data;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Contains the list of messages received and counter that contains the number of success and error messages.
 */
public class ReceiptOptions implements Serializable
{

  private static final long serialVersionUID = 1L;

  // ReceiptOptions properties
  private final ArrayList<ReceiptMessage> _messages;
  private int _errorCount = 0;
  private int _successCount = 0;

  /**
   * Constructor
   */
  public ReceiptOptions()
  {
    _messages = new ArrayList<ReceiptMessage>();
  }

  /**
   * Constructor for a success message.
   * @param msg
   */
  public ReceiptOptions(String msg)
  {
    this();
    // Goes through addSuccessMessage so the success count matches the list.
    addSuccessMessage(msg);
  }

  /**
   * Constructor for an error message.
   * @param msg
   * @param e
   */
  public ReceiptOptions(String msg, Exception e)
  {
    this();
    addErrorMessage(msg, e);
  }

  /**
   * Add an failure message based on the given error. By default the language bundle used is the 'tags' language bundle
   * having the key 'errorpage.title' for the main error.
   *
   * @param e the exception
   */
  public ReceiptOptions(Exception e)
  {
      this();
      BbResourceBundle tagsBundle = BundleManagerFactory.getInstance().getBundle("tags");
      String msg = tagsBundle.getString("errorpage.title");
      // Goes through addErrorMessage so the error count matches the list.
      addErrorMessage(msg, e);
  }


  /**
   * Add a success message to the receipt message list.
   * @param msg
   */
  public void addSuccessMessage(String msg)
  {
    ++_successCount;
    _messages.add(new ReceiptMessage(msg));
  }

  /**
   * Add an error message to the receipt message list.
   */
  public void addErrorMessage(String msg, Exception e)
  {
    ++_errorCount;
    _messages.add(new ReceiptMessage(msg, e));
  }

  /**
   * Add a general message to the receipt message list.
   * @param msg Message for the receipt.
   * @param type Type of the receipt.
   * @param e
   */
  public void addMessage(String msg, ReceiptMessage.messageTypeEnum type, Exception e)
  {
    // Only FAILURE and SUCCESS are counted; WARNING, OTHER and the nested types go to the list
    // uncounted.
    if (type.equals(ReceiptMessage.messageTypeEnum.FAILURE))
    {
      ++_errorCount;
    }
    else if (type.equals(ReceiptMessage.messageTypeEnum.SUCCESS))
    {
      ++_successCount;
    }
    _messages.add(new ReceiptMessage(msg, type, e));
  }

  /**
   * Add a receipt message to the receipt message list.
   * @param rm
   */
  public void addMessage(ReceiptMessage rm)
  {
    if (rm.getType().equals(ReceiptMessage.messageTypeEnum.FAILURE))
    {
      ++_errorCount;
    }
    else if (rm.getType().equals(ReceiptMessage.messageTypeEnum.SUCCESS))
    {
      ++_successCount;
    }
    _messages.add(rm);
  }

  /**
   * Add a collection of receipt messages.
   * @param messages
   */
  public void addMessages(Collection<ReceiptMessage> messages)
  {
    // Bulk-added messages are not counted, so the counts can disagree with the list.
    _messages.addAll(messages);
  }

  /**
   * Get the collection of stored messages.
   * @return A list with every stored message.
   */
  public ArrayList<ReceiptMessage> getMessages()
  {
    // Returns the live list; adding to it directly also skips the counters.
    return _messages;
  }

  /**
   * Check if exist at least one error message.
   * @return True if a message with type FAILURE has been added.
   */
  public boolean hasError()
  {
    // Uses only the counter, which setErrorCount can override apart from the list.
    return (_errorCount != 0);
  }

  /**
   * Get Error Count
   * @return the errorCount
   */
  public int getErrorCount()
  {
    return _errorCount;
  }

  /**
   * Set Error Count
   * @param errorCount the errorCount to set
   */
  public void setErrorCount(int errorCount)
  {
    _errorCount = errorCount;
  }

  /**
   * Get Success Count
   * @return the successCount
   */
  public int getSuccessCount()
  {
    return _successCount;
  }

  /**
   * Set Success Count
   * @param successCount the successCount to set
   */
  public void setSuccessCount(int successCount)
  {
    _successCount = successCount;
  }

}
