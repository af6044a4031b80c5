/*
 * Stages of a registration, stored through RegisterDataHolder.setState.
 */
package com.dalsaria.abaker.register.helpers;

public enum RegisterState {
    INITIAL,
    IN_PROGRESS,
    SUCCESSFUL
}
