/*
 * Runs queued deletion handlers front to back, with no rollback. Each handler is removed from the
 * queue before it is called, so a handler that throws stops the chain and is not run again, while
 * later handlers stay queued and would run on the next handleRemove call.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.persist.metadata.service.AttributeDeletionHandler;

import java.util.LinkedList;
import java.util.List;

/**
 * Runs a chain of deletion handlers in order.
 *
 */
public class ChainedAttributeDeletionHandler implements AttributeDeletionHandler
{
  private LinkedList<AttributeDeletionHandler> _handlers;

  public ChainedAttributeDeletionHandler() {
    this(null);
  }

  public ChainedAttributeDeletionHandler(List<AttributeDeletionHandler> handlers) {
    // The given list is copied, so later changes to it do not alter this chain.
    if (handlers != null)
      _handlers = new LinkedList<AttributeDeletionHandler>(handlers);
    else
      _handlers = new LinkedList<AttributeDeletionHandler>();

   }
  
  public void handleRemove() throws Exception
  {
    while(!_handlers.isEmpty()) {
      AttributeDeletionHandler handler = _handlers.removeFirst();

      handler.handleRemove();
    }
  }
  
  public boolean add(AttributeDeletionHandler o) {
    return _handlers.add(o);
  }
  
  public void addFirst(AttributeDeletionHandler o) {
	 _handlers.addFirst(o);
  }

  public void addLast(AttributeDeletionHandler o) {
	_handlers.addLast(o);
  }
}
