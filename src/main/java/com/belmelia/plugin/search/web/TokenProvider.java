package com.belmelia.plugin.search.web;

import java.security.SecureRandom;

public class TokenProvider {

    private static String token = null;

    /**
     * Returns a random token of at least 19 characters, created once.
     */
    public static String getToken() {
        if(token == null) {
            token = String.valueOf(Math.abs(new SecureRandom().nextLong()));

            // make at least 19 digits
            while(token.length()<19) {
                token = token + "0";
            }
        }
        return token;
    }
}
