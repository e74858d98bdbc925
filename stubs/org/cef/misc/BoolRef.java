/*
 * BoolRef, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose native renderer
 * cannot be had here: a boolean a keyboard handler may set for its caller; no key event comes
 * here.
 */
package org.cef.misc;

public class BoolRef {
}
