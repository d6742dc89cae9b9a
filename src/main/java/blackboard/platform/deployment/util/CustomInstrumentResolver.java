package blackboard.platform.deployment.util;

import blackboard.base.NestedRuntimeException;
import blackboard.platform.deployment.Instrument;
import blackboard.util.resolver.ResolverComponent;

/**
 * Resolves instrument context variables, such as the context owner title.
 */
public class CustomInstrumentResolver implements ResolverComponent
{

  /**
   * Constructor that takes an instrument
   * @param instrument the instrument used for resolving
   */
  public CustomInstrumentResolver(Instrument instrument)
  {
    _instrument = instrument;
  }

  @Override
  public String[] getKeys()
  {
    return new String[]{"instrument_context"};
  }

  @Override
  public String resolve(String method, String[] attributes)
  {
    try {
      // Only the "owner" method is answered. Any other method, or a null instrument, gives null so
      // other components can handle the variable.
      if (!"owner".equalsIgnoreCase(method) || null == _instrument)
        return null;

      // A null owner title is passed through as null.
      return _instrument.getContextOwnerTitle() != null ? _instrument.getContextOwnerTitle() : null;
    } catch(Exception e) {
      // Checked failures are wrapped, because resolve cannot declare exceptions.
      throw new NestedRuntimeException(e);
    }
  }

  private final Instrument _instrument;

}
