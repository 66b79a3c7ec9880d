/*
 * Declares an empty class with no fields or methods.
 */
package com.ixdanex.apfnepal.help;

public class ApfEbooks {

}
