/*
 * Checked exception that carries either no detail message or a caller-supplied message.
 */
package com.sun.transtech.alignment_import;

public class TMXFileProcessorException extends java.lang.Exception {
    public TMXFileProcessorException() {
        super();
    }

    public TMXFileProcessorException(String msg) {
        super(msg);
    }
}
