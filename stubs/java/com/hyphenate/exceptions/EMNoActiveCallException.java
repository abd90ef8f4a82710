// Stand-in for the Hyphenate IM SDK's com.hyphenate.exceptions.EMNoActiveCallException.
package com.hyphenate.exceptions;

public class EMNoActiveCallException extends HyphenateException {
    public EMNoActiveCallException(String message) {
        super(800, message);
    }
}
