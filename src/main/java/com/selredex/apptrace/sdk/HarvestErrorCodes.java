/*
 * Declares an empty interface with no constants or methods of its own.
 */
package com.selredex.apptrace.sdk;

public interface HarvestErrorCodes
{
    
}
