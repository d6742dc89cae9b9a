/*
 * Each getInstance call passes a new WsServiceManagerImpl to TransactionInterfaceFactory and
 * returns the result as a WsServiceManager.
 */
package blackboard.platform.ws;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.ws.impl.WsServiceManagerImpl;

public class WsServiceManagerFactory
{
  public static final WsServiceManager getInstance()
  {
    return TransactionInterfaceFactory.getInstance(WsServiceManager.class, new WsServiceManagerImpl());
  }
}
