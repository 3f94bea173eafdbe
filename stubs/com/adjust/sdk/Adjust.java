// Stand-in for the Adjust SDK, an attribution service that is not rebuilt here. With no attribution
// server there is no adid: it answers null unless a test sets one itself.
package com.adjust.sdk;

public class Adjust {
    private static String adid;

    public static String getAdid() {
        return adid;
    }
}
