/*
 * Empty interface that declares no constants, methods or nested types.
 */
package com.selredex.apptrace.sdk.VisualizeConfig.metrics;

public interface ResourceIds {
}
