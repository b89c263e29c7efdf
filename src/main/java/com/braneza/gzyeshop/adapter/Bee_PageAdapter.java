/*
 * Empty class with no members; nothing in it runs.
 */
package com.braneza.gzyeshop.adapter;

public class Bee_PageAdapter {
}
