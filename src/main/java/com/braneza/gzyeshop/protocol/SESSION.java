/*
 * Holds the signed-in member's uid and sid in one lazily created shared instance.
 */
package com.braneza.gzyeshop.protocol;

public class SESSION {

    private static SESSION instance;

    public String uid;
    public String sid;

    public static SESSION getInstance() {
        if (instance == null) {
            instance = new SESSION();
        }
        return instance;
    }
}
