package blackboard.platform.common.instrument.service;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

/**
 * The instrument event handlers registered under the extension point
 * {@value #EXTENSION_POINT}.
 */
public class InstrumentEventHandlerFactory
{
  /**
   * Handlers register under this exact string, so renaming it leaves getAll empty.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.instrumentEventHandler";

  public static Collection<InstrumentEventHandler> getAll()
  {
    // The registry is asked again on each call; nothing is cached here.
    return ExtensionRegistryFactory.getInstance().getExtensions(EXTENSION_POINT);
  }
}
