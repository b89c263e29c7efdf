/*
 * Holds a goods price as text in one public field.
 */
package com.braneza.gzyeshop.protocol;

public class TOTAL {

    public String goods_price;
}
