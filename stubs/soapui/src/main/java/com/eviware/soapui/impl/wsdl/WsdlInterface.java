/*
 * Stand-in for SoapUI's class of the same name (see WsdlProject). It holds only what
 * RestFulController and ServletController call.
 */
package com.eviware.soapui.impl.wsdl;

import java.util.List;

import com.eviware.soapui.model.iface.Operation;

/**
 * One binding of a WSDL, named by the binding's local name, with its operations in document order.
 */
public class WsdlInterface
{
    private final String name;
    private final List<Operation> operationList;

    public WsdlInterface(String name, List<Operation> operationList)
    {
        this.name = name;
        this.operationList = operationList;
    }

    public String getName()
    {
        return name;
    }

    public List<Operation> getOperationList()
    {
        return operationList;
    }
}
