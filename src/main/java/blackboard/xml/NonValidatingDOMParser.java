/*
 * Parses an input source with XmlUtil's builder setup, which is namespace-aware and turns off
 * external entities and external DTD loading; a builder configuration failure is rethrown as
 * SAXException.
 */
package blackboard.xml;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM parser that reads a document without validating it.
 */
public class NonValidatingDOMParser
{
  public Document parse(InputSource source) throws IOException, SAXException
  {
    try
    {
      return XmlUtil.newBuilder().parse(source);
    }
    catch (ParserConfigurationException e)
    {
      throw new SAXException(e);
    }
  }
}
