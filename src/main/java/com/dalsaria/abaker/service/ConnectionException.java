/*
 * Unchecked exception type with no fields or message of its own.
 */
package com.dalsaria.abaker.service;

public class ConnectionException extends RuntimeException {
}
