/*
 * Declares an empty class with no fields or methods.
 */
package com.pelmedex.bbk.TestSuite;

public class BBKTestCase0518 {
}
