package ixrano.platform6.api.connectcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The operations of the binding of the chosen SOAP version, their input names (a wrapper
 * element's sequence, or a part's name) and their SOAP actions ("" when there is none).
 */
class ImportWsdlTest
{
    @Test
    void readsOperationsOfTheBindingOfTheVersion() throws Exception
    {
        String url = getClass().getResource("/wsdl/calc.wsdl").toString();
        // Each pair is a SOAP version and the expected action of Add. An empty version gives the
        // same action as 1.1.
        for (String[] version : new String[][] {{"1.1", "http://example.test/calc/Add"}, {"1.2", "urn:Add12"}, {"", "http://example.test/calc/Add"}})
        {
            List<WsMethodInfo> methods = new ImportWsdl().getProBySoap(version[0], url);
            assertEquals(List.of("Add", "Ping"), methods.stream().map(WsMethodInfo::getMethodName).collect(Collectors.toList()));
            assertEquals(List.of(List.of("a", "b"), List.of("text")), methods.stream().map(WsMethodInfo::getInputNames).collect(Collectors.toList()));
            // Ping has no SOAP action, and that comes back as an empty string, not null.
            assertEquals(List.of(version[1], ""), methods.stream().map(WsMethodInfo::getMethodSoapAction).collect(Collectors.toList()));
        }
    }
}
