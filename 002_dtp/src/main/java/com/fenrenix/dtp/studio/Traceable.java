package com.fenrenix.dtp.studio;

/**
 * Any class that needs to participate in the debug/instrumentation mechanism needs to implement this interface and make sure
 * that it is called.
 */
public interface Traceable
{
   /**
    * Identifier this object reports to the debug/instrumentation mechanism.
    */
   String getTraceID();
}
