/*
 * Stand-in for Adobe AIR's FREFunction (native-extension function, AIR SDK, not served by a
 * registry).
 */
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
