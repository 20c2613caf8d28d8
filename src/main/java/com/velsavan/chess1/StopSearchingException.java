/*
 * Checked exception type with no fields or added behavior.
 */
package com.velsavan.chess1;

class StopSearchingException extends Exception {
}
