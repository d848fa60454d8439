package ixrano.platform6.api.connectcenter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a WSDL 1.1 document from a URL with the JDK's XML parser and lists the operations of its
 * first SOAP binding of the given version ("1.2" for SOAP 1.2, anything else for SOAP 1.1).
 */
public class ImportWsdl
{
    private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";
    private static final String SOAP11 = "http://schemas.xmlsoap.org/wsdl/soap/";
    private static final String SOAP12 = "http://schemas.xmlsoap.org/wsdl/soap12/";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * One WsMethodInfo per operation of the binding: its name, its SOAP action and its input
     * names. An input part that names a schema element gives the elements of that element's
     * sequence, or the element's own (prefixed) name; any other part gives the part's name.
     */
    public List<WsMethodInfo> getProBySoap(String soapVersion, String wsdlUrl) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Required because children() matches on namespace URI and local name, and both are null
        // on a parser that is not namespace-aware.
        factory.setNamespaceAware(true);
        // Only definitions inside this one document are searched. Targets of wsdl:import are never
        // looked up.
        Document doc = factory.newDocumentBuilder().parse(wsdlUrl);
        String soapNs = "1.2".equals(soapVersion) ? SOAP12 : SOAP11;
        List<WsMethodInfo> methods = new ArrayList<WsMethodInfo>();
        for (Element binding : children(doc.getDocumentElement(), WSDL, "binding"))
        {
            // Skips bindings of the other SOAP version and bindings that are not SOAP.
            if (children(binding, soapNs, "binding").isEmpty())
            {
                continue;
            }
            // Null when the binding's type names no portType in this document. The operations are
            // still listed, but each gets an empty input list.
            Element portType = named(doc.getDocumentElement(), WSDL, "portType", binding.getAttribute("type"));
            for (Element operation : children(binding, WSDL, "operation"))
            {
                WsMethodInfo info = new WsMethodInfo();
                info.setMethodName(operation.getAttribute("name"));
                List<Element> soapOperation = children(operation, soapNs, "operation");
                // Empty string rather than null when the operation has no soap:operation child.
                info.setMethodSoapAction(soapOperation.isEmpty() ? "" : soapOperation.get(0).getAttribute("soapAction"));
                info.setInputNames(inputNames(doc, portType, operation.getAttribute("name")));
                methods.add(info);
            }
            // Only the first binding of the requested version is used. If there is none, the
            // result is an empty list.
            break;
        }
        return methods;
    }

    private List<String> inputNames(Document doc, Element portType, String operationName)
    {
        List<String> names = new ArrayList<String>();
        Element operation = portType == null ? null : named(portType, WSDL, "operation", operationName);
        if (operation == null || children(operation, WSDL, "input").isEmpty())
        {
            return names;
        }
        // Only the first input is read, because WSDL 1.1 gives an operation at most one.
        String messageName = children(operation, WSDL, "input").get(0).getAttribute("message");
        Element message = named(doc.getDocumentElement(), WSDL, "message", messageName);
        if (message == null)
        {
            return names;
        }
        for (Element part : children(message, WSDL, "part"))
        {
            String element = part.getAttribute("element");
            if (element.isEmpty())
            {
                names.add(part.getAttribute("name"));
                continue;
            }
            // The prefix is dropped, so a schema element is found by local name alone, whatever
            // namespace the prefix maps to.
            List<String> fields = sequenceOf(doc, element.substring(element.indexOf(':') + 1));
            if (fields.isEmpty())
            {
                // Falls back to the prefixed name as written, for example "tns:GetUser", when no
                // sequence is found.
                names.add(element);
            }
            else
            {
                names.addAll(fields);
            }
        }
        return names;
    }

    /** The names of the elements in the sequence of the top-level schema element of that name. */
    private List<String> sequenceOf(Document doc, String elementName)
    {
        List<String> names = new ArrayList<String>();
        // Looks in every xsd:schema, wherever it sits. The first schema that defines the name
        // wins, even when its sequence is empty.
        NodeList schemas = doc.getElementsByTagNameNS(XSD, "schema");
        for (int i = 0; i < schemas.getLength(); i++)
        {
            Element element = named((Element) schemas.item(i), XSD, "element", elementName);
            if (element != null)
            {
                // Searches all descendants, so the first sequence found can belong to a nested
                // complex type.
                NodeList sequence = element.getElementsByTagNameNS(XSD, "sequence");
                if (sequence.getLength() > 0)
                {
                    for (Element field : children((Element) sequence.item(0), XSD, "element"))
                    {
                        names.add(field.getAttribute("name"));
                    }
                }
                break;
            }
        }
        return names;
    }

    /** The child of that kind whose name attribute equals the local part of a (prefixed) name. */
    private static Element named(Element parent, String ns, String localName, String qname)
    {
        // indexOf gives -1 when there is no colon, so the whole name is kept: "tns:Op" becomes
        // "Op" and "Op" stays "Op".
        String name = qname.substring(qname.indexOf(':') + 1);
        for (Element child : children(parent, ns, localName))
        {
            if (name.equals(child.getAttribute("name")))
            {
                return child;
            }
        }
        return null;
    }

    private static List<Element> children(Element parent, String ns, String localName)
    {
        List<Element> list = new ArrayList<Element>();
        // Direct children only, in document order. Text and comment nodes are skipped.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && ns.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName()))
            {
                list.add((Element) n);
            }
        }
        return list;
    }
}
