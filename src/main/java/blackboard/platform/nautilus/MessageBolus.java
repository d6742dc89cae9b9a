package blackboard.platform.nautilus;

/**
 * A bolus used specifically for distributor messages and their associated distributor keys.
 * 
 * 
 */
public class MessageBolus {

  /**
   * Both fields can be changed after construction; DiscoverableModuleCharacteristics reads them
   * only while it is being built.
   */
  private String distributorKey;
  private SimpleMessage message;
  
  /**
   * Constructs a MessageBolus with the given parameters
   * @param distributorKey    Messages distributor key
   * @param message           SimpleMessage
   */
  public MessageBolus(String distributorKey, SimpleMessage message) {
    this.distributorKey = distributorKey;
    this.message = message;
  }

  /**
   * @return the distributorKey
   */
  public String getDistributorKey() {
    return distributorKey;
  }

  /**
   * Sets the distributor key
   * @param distributorKey    The distributor key
   */
  public void setDistributorKey(String distributorKey) {
    this.distributorKey = distributorKey;
  }

  /**
   * Gets the SimpleMessage object
   * @return the simple message object
   */
  public SimpleMessage getMessage() {
    return message;
  }

  /**
   * Sets the SimpleMessage
   * @param message    The message
   */
  public void setMessage(SimpleMessage message) {
    this.message = message;
  }
  
}
