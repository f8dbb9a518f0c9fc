// Stand-in for the host IDE's API: a fast XML scan that reports elements and text to a builder, on the JDK's SAX
// parser. Names are local names; each run of text is reported once.
package com.intellij.util.xml;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.SAXParserFactory;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

public class NanoXmlUtil {
  public static void parse(InputStream input, IXMLBuilder builder) throws IOException {
    try (input) {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.newSAXParser().parse(input, new DefaultHandler() {
        private final StringBuilder text = new StringBuilder();
        private Locator locator;

        public void setDocumentLocator(Locator locator) {
          this.locator = locator;
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
          flush();
          // The prefix and system ID are always passed as null here, and attributes are dropped,
          // unlike NanoXML, whose parser reports the prefix and gives each attribute to
          // addAttribute.
          call(() -> builder.startElement(localName, null, uri, null, locator.getLineNumber()));
        }

        public void characters(char[] ch, int start, int length) {
          text.append(ch, start, length);
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
          flush();
          call(() -> builder.endElement(localName, null, uri));
        }

        private void flush() throws SAXException {
          if (text.length() > 0) {
            String run = text.toString();
            text.setLength(0);
            call(() -> builder.addPCData(new StringReader(run), null, locator.getLineNumber()));
          }
        }
      });
    }
    catch (IOException e) {
      throw e;
    }
    catch (Exception e) {
      throw new IOException(e);
    }
  }

  private interface Call {
    void run() throws Exception;
  }

  private static void call(Call call) throws SAXException {
    try {
      call.run();
    }
    catch (Exception e) {
      throw new SAXException(e);
    }
  }

  /** Told of each element and run of text. */
  public interface IXMLBuilder {
    /**
     * Only three callbacks here; NanoXML's IXMLBuilder also has startBuilding, addAttribute,
     * elementAttributesProcessed, newProcessingInstruction and getResult.
     */
    void startElement(String name, String nsPrefix, String nsURI, String systemID, int lineNr) throws Exception;

    void addPCData(Reader reader, String systemID, int lineNr) throws Exception;

    void endElement(String name, String nsPrefix, String nsURI) throws Exception;
  }

  /** A builder that ignores everything; override what is needed. */
  public static class IXMLBuilderAdapter implements IXMLBuilder {
    public void startElement(String name, String nsPrefix, String nsURI, String systemID, int lineNr) throws Exception {
    }

    public void addPCData(Reader reader, String systemID, int lineNr) throws Exception {
    }

    public void endElement(String name, String nsPrefix, String nsURI) throws Exception {
    }
  }
}
