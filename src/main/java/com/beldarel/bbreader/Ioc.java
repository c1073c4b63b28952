/*
 * Holds one shared instance per concrete class in a static map and looks instances up by any type
 * they can be assigned to.
 */
package com.beldarel.bbreader;

import java.util.HashMap;
import java.util.Map;

public class Ioc {

    private static Map<Class<? extends Object>, Object> objects = new HashMap<Class<? extends Object>, Object>();

    public static <X> void registerSingleInstance(X obj) {
        // Keyed by runtime class, so registering a second object of the same class replaces the
        // first.
        objects.put(obj.getClass(), obj);
    }

    @SuppressWarnings("unchecked")
    public static <X> X resolve(final Class<X> clazz) {
        // Returns null when nothing matches; if several instances match, the HashMap's iteration
        // order decides which one is returned.
        X ret = null;
        for (Object obj : objects.values()) {
            if (clazz.isAssignableFrom(obj.getClass())) {
                ret = (X) obj;
                break;
            }
        }
        return ret;
    }

}
