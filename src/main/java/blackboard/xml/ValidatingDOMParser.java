/*
 * Builds a fresh validating DocumentBuilder for each parse and installs an error handler that
 * ignores warnings but rethrows recoverable and fatal errors, so the first validation error aborts
 * the parse.
 */
package blackboard.xml;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * DOM parser that validates the document against the DTD it declares; a document that breaks its
 * DTD is refused with a SAXException.
 */
public class ValidatingDOMParser
{
  public Document parse(InputSource source) throws IOException, SAXException
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setValidating(true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(new ErrorHandler()
      {
        public void warning(SAXParseException e)
        {
        }

        // Validity errors arrive here rather than in fatalError, so rethrowing in this method is
        // what makes a DTD violation stop the parse.
        public void error(SAXParseException e) throws SAXException
        {
          throw e;
        }

        public void fatalError(SAXParseException e) throws SAXException
        {
          throw e;
        }
      });
      return builder.parse(source);
    }
    catch (ParserConfigurationException e)
    {
      // Configuration failure is surfaced through the method's declared SAXException.
      throw new SAXException(e);
    }
  }
}
