package com.velsavan.chess1;

/**
 * One list row: up to four shown columns, the key the row acts on, and a rating to sort by. The
 * fields are public, since com.velsavan.liste reads them too.
 */
public class RowData {

	public String col1;	public String col2;

	public String col3;	public String col4;
	public String colKey;
	public int rating;
}
