/*
 * Lists the kinds of network failure, each pairing a numeric code with a readable message: 0 means
 * no error, and failures use the negative codes -100 through -104.
 */
package com.zalvovan.pushnotification.network;

enum NetworkError
{
    NO_ERROR                          (   0, "No error"),
    URL_IS_WRONG                      (-100, "Request url is wrong"),
    SOCKET_TIMEOUT                    (-101, "Socket timeout has occurred."),
    NETWORK_CONNECTION_EXCEPTION      (-102, "Network connection exception has occurred. please check your network status."),
    NETWORK_IS_NOT_AVAILABLE          (-103, "Network is not available. please check your network status."),
    UNSUPPORTED_EXCEPTION             (-104, "Unsupported exception has occurred.");

    private final int errorCode;
    private final String errorMessage;

    NetworkError(int errorCode, String errorMessage)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * The code and message are fixed per constant by the constructor and never change afterwards.
     */
    public int errorCode()
    {
        return errorCode;
    }

    public String errorMessage()
    {
        return errorMessage;
    }
}
