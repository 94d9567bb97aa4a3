/*
 * Equality checks for single objects and for maps that accept nulls; the map check compares size,
 * key sets, sorted values and then each key's pair of values.
 */
package com.evlanix.mobile.android.sdk.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class EqualityUtils {

    public static boolean areEqual(Object objectA, Object objectB) {
        // Two nulls are equal; a null and a non-null are not.
        return objectA != null ? objectA.equals(objectB) : objectB == null;
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static boolean areMapsEqual(Map mapA, Map mapB) {
        
        boolean areEqual = true;
        
        if (mapA == null || mapB == null) {
            
            // If either map is null, they are equal only if both are.
            areEqual = (mapA == mapB);
        
        } else {
            
            if (mapA.size() != mapB.size()) {
                
                areEqual = false;
                
            } else {
                
                areEqual = areEqual(mapA.keySet(), mapB.keySet());
                
                if (areEqual) {
                    
                    List listA = new ArrayList(mapA.values());
                    List listB = new ArrayList(mapB.values());
                    
                    // Values are sorted only when there is more than one entry. In that case they
                    // must be mutually Comparable and non-null, or the sort throws.
                    if (mapA.size() > 1) {
                        
                        Collections.sort(listA);
                        Collections.sort(listB);
                        
                    }
                    
                    // The sorted lists only compare the values as a group, e.g. {a=1, b=2} and
                    // {a=2, b=1} pass this step, and the per-key loop below is what rejects them.
                    areEqual = areEqual(listA, listB);
                    
                    // Each key must also map to an equal value in both maps.
                    for (Object key : mapA.keySet()) {
                        if (areEqual && !areEqual(mapA.get(key), mapB.get(key))) {
                            areEqual = false;
                        }
                    }
                }
            }
        }
        
        return areEqual;
    }
    
    
}
