/*
 * Declares a public class with an empty body and only inherited members.
 */
package com.fentenix.alpha.intentflags;

public class EmptyPlaceholder
{
}
