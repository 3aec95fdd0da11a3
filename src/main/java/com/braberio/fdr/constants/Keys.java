/*
 * Holds a single shared constant with the application's name.
 */
package com.braberio.fdr.constants;

public class Keys {
	
	public static final String ApplicationName= "FDR";
	
}
