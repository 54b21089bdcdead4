/*
 * Checked signal that input ran out, thrown by the tokenizers and navigation helpers.
 */
package com.bratator.kb.parsers;

class EndException extends Exception {
}
