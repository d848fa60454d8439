/*
 * Stand-in for SoapUI's interface of the same name (see WsdlProject). It holds only what
 * RestFulController and ServletController call.
 */
package com.eviware.soapui.model.iface;

/**
 * One operation of an interface (a WSDL binding).
 */
public interface Operation
{
    String getName();
}
