/*
 * Declares a public class with no fields or methods.
 */
package com.plugin.splashscreen;

public class videoview {

}
