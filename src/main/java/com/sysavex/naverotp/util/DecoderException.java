package com.sysavex.naverotp.util;

/**
 * A checked exception to represent a problem while decoding.
 */
public class DecoderException extends Exception
{
    
    /**
     * Carries only a message; no cause is attached.
     */
    public DecoderException(String msg)
    {
        super(msg);
    }

}
