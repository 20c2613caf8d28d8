package com.velsavan.chess1;

/**
 * The fields are package-private, so only classes in this package can set them.
 */
public class oyunlist {

	String col1;	String col2;

	String col3;
}
