package blackboard.platform.ws;

import blackboard.platform.security.PermissionParser;

import java.io.StringReader;
import java.security.Permissions;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class that parses the manifest found in webservice archives
 * and extracts the usable information out of it.
 *
 */
public class WebserviceManifestParser
{

    // Logging reference
    private static final WebserviceLogger LOG = WebserviceLogger.getInstance();

    /**
     * Handler for the parser to gather up the skeleton information.
     */
    static class WebserviceHandler
    extends DefaultHandler
    {
        /**
         * Parsed values are written directly into the owning parser's fields.
         */
        private final WebserviceManifestParser wmp;

        public WebserviceHandler(WebserviceManifestParser wmp)
        {
            super();
            this.wmp = wmp;
        }


        /* (non-Javadoc)
         * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
         */
        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes)
        {
            // Matching uses the qualified name, and the factory is not made namespace-aware. A
            // repeated element overwrites earlier values, and a missing attribute stores null.
            if (name.equals("name"))
            {
                wmp.name = attributes.getValue("value");
            }
            else if (name.equals("description"))
            {
                wmp.description = attributes.getValue("value");
            }
            else if (name.equals("base-wsdl"))
            {
                wmp.baseWsdlFile = attributes.getValue("file");
                wmp.baseWsdlURL = attributes.getValue("url");
            }
        }


    }

    private String name = null;
    private String description = null;
    private String baseWsdlFile = null;
    private String baseWsdlURL = null;
    private Permissions wsPerms = null;


    /**
     * Parses the given manifest xml and extracts the permissions, the name, the description
     * and the base wsdl information of the webservice.
     * @param xml
     */
    public WebserviceManifestParser(String xml)
    {
        super();

        // With null input every getter returns null, including getPermissions. Permissions come
        // from PermissionParser, independently of the SAX pass below.
        if (xml == null)
            return;

        // Get the permissions
        wsPerms = PermissionParser.parsePermissions(xml);

        // Now we try to parse out information about the webservice and its config.
        try
        {
            // Grab our handler
            WebserviceHandler wsHandler = new WebserviceHandler(this);

            // Now go grab the parser instance
            SAXParserFactory saxFactory = SAXParserFactory.newInstance();
            // Do not resolve external entities or DTDs
            saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Unsupported features make setFeature throw. That lands in the catch, leaving name,
            // description and WSDL fields unset.
            saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            SAXParser parser = saxFactory.newSAXParser();

            // Create XMLReader from XML string and parse
            StringReader reader = new StringReader(xml);
            InputSource is = new InputSource(reader);

            // Do the actual parsing to sniff out the info we want
            parser.parse(is, wsHandler);
        }
        catch (Exception e)
        {
            // Parse errors are logged and swallowed. Fields assigned before the failing element
            // keep their values.
            LOG.logError("Failed to parse bb-manifest " + xml, e);
        }
    }

    public String getName()
    {
        return name;
    }


    public String getDescription()
    {
        return description;
    }


    public Permissions getPermissions()
    {
        return wsPerms;
    }


    public String getBaseWsdlFile()
    {
        return baseWsdlFile;
    }

    public void setBaseWsdlFile(String baseWsdlFile)
    {
        this.baseWsdlFile = baseWsdlFile;
    }

    public String getBaseWsdlURL()
    {
        return baseWsdlURL;
    }

    public void setBaseWsdlURL(String baseWsdlURL)
    {
        this.baseWsdlURL = baseWsdlURL;
    }

}
