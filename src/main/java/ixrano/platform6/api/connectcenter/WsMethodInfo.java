package ixrano.platform6.api.connectcenter;

import java.util.List;

/**
 * One operation of a WSDL binding: its name, its input names and its SOAP action ("" when it has none).
 */
public class WsMethodInfo
{
    private String methodName;
    /**
     * Holds the list given to the setter. ImportWsdl always gives a list, which is empty when no
     * input message is found.
     */
    private List<String> inputNames;
    /**
     * ImportWsdl never sets this to null.
     */
    private String methodSoapAction;

    public String getMethodName()
    {
        return methodName;
    }

    public void setMethodName(String methodName)
    {
        this.methodName = methodName;
    }

    public List<String> getInputNames()
    {
        return inputNames;
    }

    public void setInputNames(List<String> inputNames)
    {
        this.inputNames = inputNames;
    }

    public String getMethodSoapAction()
    {
        return methodSoapAction;
    }

    public void setMethodSoapAction(String methodSoapAction)
    {
        this.methodSoapAction = methodSoapAction;
    }
}
