// Stand-in for the Hyphenate IM SDK's com.hyphenate.exceptions.EMServiceNotReadyException.
package com.hyphenate.exceptions;

public class EMServiceNotReadyException extends HyphenateException {
    public EMServiceNotReadyException(String message) {
        super(201, message);
    }
}
