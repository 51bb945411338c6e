/*
 * Holds only a private status field and defines no methods.
 */
package com.privitor.qnzs.parser;

public class BusinessInfoParser {
	private int status;
}
