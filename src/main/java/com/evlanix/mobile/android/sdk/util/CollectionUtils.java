/*
 * Treats a null collection the same as an empty one, so callers need no separate null check.
 */
package com.evlanix.mobile.android.sdk.util;

import java.util.Collection;

public final class CollectionUtils {
    
    
    public static <E> boolean isEmpty(Collection<E> collection) {
        return collection == null || collection.isEmpty();
    }
}
