/*
 * Empty class with no fields or methods, so an instance carries no data.
 */
package com.ixlerel.weather.city.bean;

public class CallResult {
}
