/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.jalridex.pts.Event;

public class InternetDisable {
}
