// Stand-in for the Audience Network SDK (not rebuilt here): only the members the app calls.
package com.facebook.ads;

/**
 * Declares none of the SDK's methods, such as destroy.
 */
public interface Ad {
}
