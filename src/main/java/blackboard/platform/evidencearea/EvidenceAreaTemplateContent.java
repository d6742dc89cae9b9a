/*
 * Maps one content entry of an evidence area template to a row of the evdnc_tmplt_content table
 * through column annotations on its fields. Each entry points back to its template by id and holds
 * a display order, a text-or-file type, a title and an instruction whose visibility is a separate
 * flag.
 */
package blackboard.platform.evidencearea;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("evdnc_tmplt_content")
public class EvidenceAreaTemplateContent extends AbstractIdentifiable {

  public static final DataType DATA_TYPE = new DataType(EvidenceAreaTemplateContent.class);
  
  @Column(value="evdnc_tmplt_pk1")
  @RefersTo(EvidenceAreaTemplate.class)
  private Id _templateId;
  
  /**
   * A plain int that defaults to 0, so entries never given an order all share position 0.
   */
  @Column(value="display_order")
  private int _displayOrder;
  
  /**
   * The annotation lists the stored codes for these constants, so the list and the constants
   * should change together.
   */
  @EnumValueMapping(values={"T","F"})
  public enum Type {
    TEXT, FILE;
    public String getName() { return this.name(); }
  }
  
  /**
   * New entries are TEXT until setType is called.
   */
  @Column(value="content_type")
  private Type _type = Type.TEXT;
  
  /**
   * The title and the instruction are the two free-text columns and both are marked multiByte.
   */
  @Column(value="title", multiByte=true)
  private String _title;
  
  @Column(value="instruction", multiByte=true)
  private String _instruction;
  
  /**
   * Defaults to false, so an instruction stays hidden unless this is set.
   */
  @Column(value="instruction_visible_ind")
  private boolean _instructionVisible;
  
  @Override
  public DataType getDataType() throws RuntimeException {
    return DATA_TYPE;
  }

  public Id getTemplateId() {
    return _templateId;
  }

  public void setTemplateId(Id templateId) {
    this._templateId = templateId;
  }

  public int getDisplayOrder() {
    return _displayOrder;
  }

  public void setDisplayOrder(int displayOrder) {
    this._displayOrder = displayOrder;
  }

  public Type getType() {
    return _type;
  }

  public void setType(Type type) {
    this._type = type;
  }

  public String getTitle() {
    return _title;
  }

  public void setTitle(String label) {
    this._title = label;
  }

  public String getInstruction() {
    return _instruction;
  }

  public void setInstruction(String instruction) {
    this._instruction = instruction;
  }
  
  public boolean isInstructionVisible() {
    return _instructionVisible;
  }
  
  public void setInstructionVisible(boolean instructionVisible) {
    this._instructionVisible=instructionVisible;
  }
}
