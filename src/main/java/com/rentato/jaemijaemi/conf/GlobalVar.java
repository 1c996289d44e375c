/*
 * Holds app-wide constants: the intro delay and the server API URL.
 */
package com.rentato.jaemijaemi.conf;

public class GlobalVar {
    //인트로 시간
    public static final int INTRO_TIME = 5000;

    //API
    public static final String APTAP_API_PATH   = "http://app-host.example/api/endpoint.php";
}
