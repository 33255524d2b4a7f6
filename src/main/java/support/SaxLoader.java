/*
 * Builds an in-memory tree of Node objects that mirrors an XML file, using SAX callbacks on one
 * shared handler. parseDocument sets up a namespace-aware parser with external entities turned
 * off, installs the shared instance and parses the file. During the parse, startElement and
 * endElement move a cursor (currentNode) down and up the tree, characters and ignorableWhitespace
 * put text on the node under the cursor, and prefix mappings gather in a temporary Document. When
 * the parse ends, endDocument wraps the root and the gathered prefixes in a new Document, which
 * the caller gets back.
 */
package support;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A parser to build an internal node-structure that
 * mirrors the xml file it's parsing
 *
 */
public class SaxLoader implements ContentHandler
{
    /**
     * Every parseDocument call reuses this one handler, so its fields carry over between parses;
     * startDocument resets the cursor and the result, and DEBUG keeps whatever the last
     * parseDocument call set.
     */
    private static final SaxLoader instance = new SaxLoader();
    /**
     * During a parse this holds only the prefix mappings seen so far; after endDocument it holds
     * the finished tree.
     */
    private Document parseResult;
    /**
     * Points at the innermost element that has started and not yet closed; it is null before the
     * first element, and after the root closes it stays on the root.
     */
    private Node currentNode;
    private boolean DEBUG;
    /**
     * True while characters events follow one another, so text split into several events is
     * joined, while whitespace on either side of a child element is not.
     */
    private boolean joinText;

    private SaxLoader()
    {
        parseResult = new Document(null, null);
        currentNode = null;
        DEBUG = false;
    }

    public static Document parseDocument(String filePath) throws Exception
    {
        // Passing false here also turns off debug output left on by an earlier call, because the
        // flag lives on the shared instance.
        return parseDocument(filePath, false);
    }

    public static Document parseDocument(String filePath, boolean DEBUG) throws Exception
    {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness gives startElement a local name separate from the prefix and makes
        // the parser report startPrefixMapping events.
        spf.setNamespaceAware(true);
        // do not resolve external entities
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser saxParser = spf.newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();
        xmlReader.setContentHandler(instance);
        instance.setDebugEnabled(DEBUG);
        // filePath is passed to SAX as a system identifier; any parse failure propagates to the
        // caller before endDocument can replace parseResult.
        xmlReader.parse(filePath);

        // parseResult is replaced in startDocument and endDocument, so after a parse that
        // completes, this is the tree of this file.
        return instance.getParseResult();
    }

    public void setDebugEnabled(boolean enabled)
    {
        DEBUG = enabled;
    }

    public Document getParseResult()
    {
        return parseResult;
    }

    @Override
    public void setDocumentLocator(Locator locator)
    {
        if (DEBUG)
        {
            System.out.println("CALLED:setDocumentLocator()");
        }
    }

    @Override
    public void startDocument() throws SAXException
    {
        if (DEBUG)
        {
            System.out.println("CALLED:startDocument()");
        }
        // Clearing the cursor makes the next startElement create a parentless node, which becomes
        // the root.
        currentNode = null;
        // A fresh document collects the prefix mappings of this parse.
        parseResult = new Document(null, null);
    }

    @Override
    public void endDocument() throws SAXException
    {
        if (DEBUG)
        {
            System.out.println("CALLED:endDocument()");
        }
        // currentNode is the root here, because endElement never moves the cursor above the root.
        // The prefix mappings collected during this parse move to the returned document.
        Document result = new Document("xmlpathhere", currentNode);
        // Copies each prefix and its URI from the temporary document into the one that is
        // returned.
        for (String prefix : parseResult.getPrefices())
        {
            result.setPrefixURI(prefix, parseResult.getPrefixURI(prefix));
        }
        parseResult = result;
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException
    {
        if (DEBUG)
        {
            System.out.println("CALLED:startPrefixMapping()\n" +
                    "\tprefix: " + prefix + "\n" +
                    "\turi   : " + uri);
        }
        // endPrefixMapping does not remove anything, so a prefix declared on any element, even a
        // nested one, ends up in the final document.
        parseResult.setPrefixURI(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException
    {
        if (DEBUG)
        {
            System.out.println("CALLED:endPrefixMApping()\n" +
                    "\tprefix: " + prefix);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        if (DEBUG)
        {
            System.out.println("CALLED:startElement()\n" +
                    "\turi      : " + uri + "\n" +
                    "\tlocalName: " + localName + "\n" +
                    "\tqName    : " + qName);
        }

        // An element boundary stops joining, so the next characters event replaces the text of
        // whichever node the cursor is on.
        joinText = false;
        Node temp = currentNode;
        // The node takes the local name, so an element written as ns:item is stored as item, while
        // its attributes keep their qualified names.
        currentNode = new Node(localName, currentNode);
        if (temp != null)
        {
            // temp is null only for the first element, the root, which has no parent to attach to.
            temp.addChild(currentNode);
        }

        int nAtts = atts.getLength();
        for (int i = 0; i < nAtts; i++)
        {
            // Keys are qualified names, so an attribute written xsi:type is stored under xsi:type,
            // prefix included.
            String key = atts.getQName(i);
            String val = atts.getValue(i);
            currentNode.setAttribute(key, val);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (DEBUG)
        {
            System.out.println("CALLED:endElement()\n" +
                    "\turi      : " + uri + "\n" +
                    "\tlocalName: " + localName + "\n" +
                    "\tqName    : " + qName);
        }

        joinText = false;
        // The root has no parent, so closing it leaves the cursor on the root, where endDocument
        // expects it.
        if (currentNode.getParent() != null)
        {
            currentNode = currentNode.getParent();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Copies ch[start] through ch[start + length - 1] into a String, since SAX may reuse the
        // array after this call returns.
        String content = "";
        for (int i = start; i < start + length; i++)
        {
            content += String.valueOf(ch[i]);
        }

        if (DEBUG)
        {
            System.out.println("CALLED:characters()\n" +
                    "\tstart  : " + start + "\n" +
                    "\tlength : " + length + "\n" +
                    "\tstring : " + content);
        }

        // Text outside any element is dropped. Text that arrives in several events is joined.
        if (currentNode != null)
        {
            // Example: in <a>hi<b/>yo</a>, a first gets "hi", then b's start and end reset
            // joining, so "yo" replaces it and a ends with "yo"; "hel" and "lo" arriving back to
            // back become "hello".
            currentNode.setTextContent(joinText ? currentNode.getTextContent() + content : content);
            joinText = true;
        }
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
    {
        if (DEBUG)
        {
            System.out.println("CALLED:IgnorableWhitespaces()\n" +
                    "\tstart  : " + start + "\n" +
                    "\tlength : " + length);
        }

        String content = "";
        for (int i = start; i < start + length; i++)
        {
            content += String.valueOf(ch[i]);
        }

        if (currentNode != null)
        {
            // Each whitespace event replaces the current node's trailing space instead of adding
            // to it; SAX reports this event only when the parser knows the element content model,
            // for example from a DTD.
            currentNode.setTrailingSpace(content);
        }
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException
    {
        if (DEBUG)
        {
            System.out.println("CALLED:processingInstruction()\n" +
                    "\ttarget : " + target + "\n" +
                    "\tdata   : " + data);
        }
    }

    @Override
    public void skippedEntity(String name) throws SAXException
    {
        if (DEBUG)
        {
            System.out.println("CALLED:skippedEntity()\n" +
                    "\tname : " + name);
        }
    }
}
