/*
 * Adds nothing: sortedToString is inherited unchanged from the schools Utils.
 */
package com.renvirix.nezb;

public class Utils extends com.renvirix.schools.Utils {
}
