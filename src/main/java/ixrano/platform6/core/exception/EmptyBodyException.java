/*
 * Unchecked, so HttpClient can throw it with the request URL as the message.
 */
package ixrano.platform6.core.exception;

/**
 * 应答没有内容
 */
public class EmptyBodyException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public EmptyBodyException(String message)
    {
        super(message);
    }
}
