package blackboard.platform.intl;

import blackboard.base.NestedException;

/**
 *  Exception thrown by Resource classes
 *
 *  @see BbResourceBundle
 **/
 
public class BbResourceException extends NestedException {
  
  /**
   *  Principal Constructor
   *
   *  @param msg exception message
   **/
  public BbResourceException(String msg) {
    // The message is passed straight to NestedException.
    super(msg);
  }

  /**
   *  Principal Constructor
   *
   *  @param msg exception message
   *  @param nestedException root exception
   **/
  public BbResourceException(String msg, Exception nestedException) {
    // The root cause is kept through NestedException.
    super(msg, nestedException);
  }
}
