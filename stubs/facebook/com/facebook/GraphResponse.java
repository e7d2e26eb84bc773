package com.facebook;

/** Stand-in for the Facebook SDK's GraphResponse: handed to GraphRequest's callback; carries nothing more. */
public class GraphResponse {
    GraphResponse() {
    }
}
