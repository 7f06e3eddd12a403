/*
 * Raw WeakHashMap subtype that adds no fields or methods of its own.
 */
package com.daldavan.pekinghandline.http.model;

import java.util.WeakHashMap;

public class Body extends WeakHashMap {
}
