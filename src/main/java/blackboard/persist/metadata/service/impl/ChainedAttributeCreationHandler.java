/*
 * Runs a queue of creation handlers once and undoes the ones that were started in reverse order on
 * rollback. handleCreate drains the queue front to back and pushes each handler onto the handled
 * stack before calling it, so a handler that throws is still rolled back. The exception propagates
 * and leaves later handlers queued. rollbackCreate also empties the stack, so each handler is
 * rolled back at most once.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.persist.metadata.service.AttributeCreationHandler;
import blackboard.persist.metadata.service.FatalRollbackException;
import blackboard.platform.log.LogServiceFactory;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Runs a chain of creation handlers in order and rolls back the handled
 * ones in reverse order.
 *
 */
public class ChainedAttributeCreationHandler implements AttributeCreationHandler
{
  /**
   * Pending handlers; add, addFirst and addLast only affect order if called before handleCreate
   * drains the queue.
   */
  private LinkedList<AttributeCreationHandler> _handlers;
  private final LinkedList<AttributeCreationHandler> _handledStack;

  public ChainedAttributeCreationHandler() {
    this(null);
  }

  public ChainedAttributeCreationHandler(Collection<AttributeCreationHandler> handlers) {
    if (handlers != null)
      _handlers = new LinkedList<AttributeCreationHandler>(handlers);
    else
      _handlers = new LinkedList<AttributeCreationHandler>();

    _handledStack = new LinkedList<AttributeCreationHandler>();
  }


  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.AttributeCreationHandler#handleCreate()
   */
  public void handleCreate() throws Exception {
    while(!_handlers.isEmpty()) {
      AttributeCreationHandler handler = _handlers.removeFirst();

      // Pushed before the call so that a handler failing partway through is rolled back too.
      _handledStack.addFirst(handler);
      handler.handleCreate();
    }
  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.AttributeCreationHandler#rollbackCreate()
   */
  public void rollbackCreate() throws FatalRollbackException {
    while (!_handledStack.isEmpty()) {
      // Handlers run as A, B and then C sit on the stack as C, B, A and are rolled back in that
      // order.
      AttributeCreationHandler handler = _handledStack.removeFirst();

      try {
        handler.rollbackCreate();
      } catch( FatalRollbackException e) {
        // A fatal error stops the rollback and leaves the remaining handlers on the stack, while a
        // RuntimeException is logged and the rollback continues.
        throw e;
      } catch(RuntimeException re) {
        LogServiceFactory.getInstance().logError("Recoverable error durring rollback", re);
      }
    }
  }

  public boolean add(AttributeCreationHandler o) {
    return _handlers.add(o);
  }
  
  public void addFirst(AttributeCreationHandler o) {
	 _handlers.addFirst(o);
  }

  public void addLast(AttributeCreationHandler o) {
	_handlers.addLast(o);
  }
}
