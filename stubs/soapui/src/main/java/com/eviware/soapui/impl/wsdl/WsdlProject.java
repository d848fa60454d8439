/*
 * Stand-in for SoapUI's class of the same name (com.smartbear.soapui is not on Maven Central, and
 * the 4.0.1.0 jar there cannot run without its generated config classes). It holds only what
 * RestFulController and ServletController call.
 */
package com.eviware.soapui.impl.wsdl;

/**
 * The project a WSDL is imported into; the stand-in keeps nothing in it.
 */
public class WsdlProject
{
    public WsdlProject()
    {
    }
}
