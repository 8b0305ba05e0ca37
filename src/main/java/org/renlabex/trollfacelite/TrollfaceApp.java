/*
 * Declares an empty class with no members or behavior.
 */
package org.renlabex.trollfacelite;

public class TrollfaceApp
{
}
