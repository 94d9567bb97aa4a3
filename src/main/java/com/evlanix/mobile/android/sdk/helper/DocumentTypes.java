/*
 * Holds a fixed, read-only list of five document type codes and offers the first, "CC", as the
 * default, lookup by index and membership checks.
 */
package com.evlanix.mobile.android.sdk.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DocumentTypes {
    
	private static final String[] TYPES = {
        "CC",
        "T.I",
        "Pass",
        "CPF",
        "Other"
    };
    
	private List<String> types;
	
	public DocumentTypes() {
        
        types = Collections.unmodifiableList(Arrays.asList(TYPES));
	}
	
	public List<String> getTypes() {
		return types;
	}
	
    public String getType(int index) {
		
		// Throws IndexOutOfBoundsException for an index outside 0 to 4.
		return types.get(index);
	}
	
	public String getDefaultType() {
		
	    return types.get(0);
	}
	
	public boolean isValidType(String type) {
	    
	    // Matching is exact and case-sensitive, so "cc" is not valid.
	    return types.contains(type);
	    
	}
}
