/*
 * Holds one RegisterData and one RegisterState in a process-wide enum singleton.
 * RegisterIntentService reads the data from here, so it must be stored before that service is
 * started.
 */
package com.dalsaria.abaker.register.helpers;

import com.dalsaria.abaker.register.model.RegisterData;

public enum RegisterDataHolder {
    INSTANCE;

    private RegisterData registerData;
    private RegisterState state;

    public RegisterData getRegisterData() {
        return registerData;
    }

    public void setRegisterData(RegisterData registerData) {
        this.registerData = registerData;
    }

    public RegisterState getState() {
        return state;
    }

    public void setState(RegisterState state) {
        this.state = state;
    }
}
