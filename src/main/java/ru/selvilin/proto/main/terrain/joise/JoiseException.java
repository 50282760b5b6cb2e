/*
 * Unchecked exception for failures during module evaluation, built from a message, a cause, or
 * both.
 */
package ru.selvilin.proto.main.terrain.joise;

/**
 * Signifies an unrecoverable error during module evaluation.
 *
 */
public class JoiseException extends RuntimeException {

    public JoiseException(String msg) {
        super(msg);
    }

    public JoiseException(Exception e) {
        super(e);
    }

    public JoiseException(String msg, Exception e) {
        super(msg, e);
    }

}
