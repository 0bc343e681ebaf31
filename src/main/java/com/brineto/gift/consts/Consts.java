package com.brineto.gift.consts;

public class Consts {

    /** Base URL of the API server, without a trailing slash; App sets it at start (ServerUtil). */
    public static String host = "http://api.example";
}
