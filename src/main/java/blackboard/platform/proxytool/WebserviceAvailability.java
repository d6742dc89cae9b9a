package blackboard.platform.proxytool;

import java.io.Serializable;

/**
 * Used for displaying the availability of a web service's methods to the user.
 */
public class WebserviceAvailability implements Serializable
{

    /**
     * Fixed serialVersionUID keeps serialized instances compatible while the fields stay the same.
     */
    private static final long serialVersionUID = 6697327725576901533L;

    /**
     * Immutable: name and status are set once in the constructor and cannot change.
     */
    private final String _wsname;
    private final String _wsstatus;

    public WebserviceAvailability(String name, String status)
    {
        _wsname = name;
        _wsstatus = status;
    }

    /**
     * Returns the name of the webservice (for internationalized output)
     * 
     * @return the webservice name
     */
    public String getWsname()
    {
        return _wsname;
    }

    /**
     * Returns the i18n string to display indicating the webservice's availability
     * 
     * @return the availability status
     */
    public String getWsstatus()
    {
        return _wsstatus;
    }
}
