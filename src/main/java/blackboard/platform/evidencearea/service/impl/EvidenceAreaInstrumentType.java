package blackboard.platform.evidencearea.service.impl;

import blackboard.platform.deployment.InstrumentType;
import blackboard.platform.intl.LocalizationUtil;

/**
 * Instrument Type for the Evidence Area Manager
 * 
 * 
 */
public class EvidenceAreaInstrumentType implements InstrumentType{
  /**
   * InstrumentType key
   */
  private static final String EVIDENCE_AREA_INSTRUMENT_TYPE = "blackboard.caliper.evidenceAreaInstrumentManager";

  /* (non-Javadoc)
   * @see blackboard.platform.deployment.InstrumentType#getKey()
   */
  @Override
  public String getKey() {
    // This key identifies the evidence area instrument type and must stay stable for anything
    // stored under it.
    return EVIDENCE_AREA_INSTRUMENT_TYPE;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.deployment.InstrumentType#getLabel()
   */
  @Override
  public String getLabel() {
    // Looked up in the "portfolio" bundle on every call, so the label follows the current locale.
    return LocalizationUtil.getBundleString("portfolio", "evidence.area.type.label");
  }
  
  /**
   * @return A new Instrument Type
   */
  public static InstrumentType getInstrumentType()
  {
    // Returns a fresh instance on each call. The class holds no state.
    return new EvidenceAreaInstrumentType();
  }

}
