/*
 * Raw WeakHashMap subtype; RequestHeaderUtils fills one shared instance with header fields.
 */
package com.daldavan.pekinghandline.http.model;

import java.util.WeakHashMap;

public class Head extends WeakHashMap {

}
