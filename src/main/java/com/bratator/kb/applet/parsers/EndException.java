/*
 * Thrown when input runs out; parsing code catches it to stop.
 */
package com.bratator.kb.applet.parsers;

class EndException extends Exception { }
