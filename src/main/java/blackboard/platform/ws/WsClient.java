package blackboard.platform.ws;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.Length;

/**
 * A Client that can access webservices.
 *
 */
@Table("ws_client")
public class WsClient extends AbstractIdentifiable
{
    /**
     * Persistence type key for ws_client rows.
     */
    public static final DataType DATA_TYPE = new DataType(WsClient.class);

    /**
     * Vendor id and program id together identify a client, as getClientByName shows.
     */
    @Column(value="vendor_id", def="vendor_id", multiByte=true)
    private String vendorId;

    @Column(value="program_id", def="program_id", multiByte=true)
    private String programId;

    @Column(value="shared_secret", def="shared_secret", multiByte=true)
    private String sharedSecret;

    @Column(value="description", multiByte=true, lob = true)
    private String description;

    /**
     * Both indicator fields are Boolean but their accessors use primitive boolean. Each must hold
     * a value before its getter is called, because unboxing null throws NullPointerException.
     */
    @Column(value="allow_reregister_ind")
    private Boolean allowReregisterInd;

    @Column(value="available_ind")
    private Boolean availableInd;

    /**
     * Gets the vendorId
     * @return vendorId
     */
    @Length(min = 1, max = 128, message = "max.128")
    public String getVendorId() {
        // The constraint sits on the getter, so validation checks 1 to 128 characters of the
        // returned value. "max.128" is the message key.
        return vendorId;
    }

    /**
     * Sets the vendorId
     * @param vendorId
     */
    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    /**
     * Gets the programId
     * @return programId
     */
    @Length(min = 1, max = 128, message = "max.128")
    public String getProgramId() {
        return programId;
    }

    /**
     * Sets the programId
     * @param programId
     */
    public void setProgramId(String programId) {
        this.programId = programId;
    }

    /**
     * Gets the sharedSecret
     * @return sharedSecret
     */
    public String getSharedSecret() {
        return sharedSecret;
    }

    /**
     * Sets the sharedSecret
     * @param sharedSecret
     */
    public void setSharedSecret(String sharedSecret) {
        this.sharedSecret = sharedSecret;
    }

    /**
     * Gets the description
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the allowReregister
     * @return allowReregister
     */
    public boolean getAllowReregisterInd() {
        return allowReregisterInd;
    }

    /**
     * Sets the allowReregister
     * @param allowReregister
     */
    public void setAllowReregisterInd(boolean allowReregisterInd) {
        this.allowReregisterInd = allowReregisterInd;
    }

    /**
     * Gets the available
     * @return available
     */
    public boolean getAvailableInd() {
        return availableInd;
    }

    /**
     * Sets the available
     * @param available
     */
    public void setAvailableInd(boolean availableInd) {
        this.availableInd = availableInd;
    }
}
