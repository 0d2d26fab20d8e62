/*
 * Stand-in for the AMap map SDK's map object (a map renderer, not rebuilt here). Only its type is
 * used so far; the map issue gives it the members its callers need.
 */
package com.amap.api.maps;

public class AMap {
}
