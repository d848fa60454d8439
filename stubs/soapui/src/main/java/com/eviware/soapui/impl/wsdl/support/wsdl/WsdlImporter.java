/*
 * Stand-in for SoapUI's class of the same name (see WsdlProject). It holds only what
 * RestFulController and ServletController call, and reads the WSDL with the JDK's XML parser.
 */
package com.eviware.soapui.impl.wsdl.support.wsdl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.iface.Operation;

/**
 * Reads the WSDL 1.1 document at a URL: one interface per binding.
 */
public class WsdlImporter
{
    private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";

    /**
     * The project argument is ignored in this stub, unlike SoapUI, whose importer adds the
     * imported interfaces to the project.
     */
    public static WsdlInterface[] importWsdl(WsdlProject project, String wsdlUrl) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element definitions = factory.newDocumentBuilder().parse(wsdlUrl).getDocumentElement();
        List<WsdlInterface> interfaces = new ArrayList<WsdlInterface>();
        for (Element binding : children(definitions, "binding"))
        {
            List<Operation> operations = new ArrayList<Operation>();
            for (Element operation : children(binding, "operation"))
            {
                String name = operation.getAttribute("name");
                operations.add(() -> name);
            }
            interfaces.add(new WsdlInterface(binding.getAttribute("name"), operations));
        }
        return interfaces.toArray(new WsdlInterface[0]);
    }

    private static List<Element> children(Element parent, String localName)
    {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && WSDL.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName()))
            {
                list.add((Element) n);
            }
        }
        return list;
    }
}
