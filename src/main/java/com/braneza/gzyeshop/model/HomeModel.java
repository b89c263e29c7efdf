/*
 * Empty class with no members; nothing in it runs.
 */
package com.braneza.gzyeshop.model;

public class HomeModel {
}
