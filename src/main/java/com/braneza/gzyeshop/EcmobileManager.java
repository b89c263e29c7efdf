/*
 * Holds only the RegisterApp callback, which reports a registration's success.
 */
package com.braneza.gzyeshop;

public class EcmobileManager {

    public interface RegisterApp {
        void onRegisterResponse(boolean success);
    }
}
