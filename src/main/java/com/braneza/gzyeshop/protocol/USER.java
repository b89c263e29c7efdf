/*
 * Declares an empty type with no fields or methods.
 */
package com.braneza.gzyeshop.protocol;

public class USER {
}
