/*
 * Receives a single string message through onResponse, its only method.
 */
package com.zalvovan.googleplay;

public interface ResponseListener {

    void onResponse(String message);
}
