/*
 * Checks registration input in a fixed order and stops at the first failure. Each failure shows
 * one long Toast and returns false; true comes back only when all four checks pass.
 */
package com.dalsaria.abaker.register.helpers;

import android.content.Context;
import android.util.Patterns;
import android.widget.Toast;

import com.dalsaria.abaker.register.model.RegisterData;

import pl.calvofen.R;

public class RegisterDataValidator {

    public static boolean validate(RegisterData registerData, Context applicationContext) {

        boolean valid = false;

        // Because of the order, bad mail plus a short password shows only the mail Toast. A
        // password needs at least six characters, so "12345" fails and "123456" passes. A null
        // repeated password never equals the password.
        if( !Patterns.EMAIL_ADDRESS.matcher(registerData.getMail()).matches()){
            Toast.makeText(applicationContext, R.string.mail_is_not_valid, Toast.LENGTH_LONG ).show();
        }else if(!(registerData.isTos() && registerData.isAgreements())){
            Toast.makeText(applicationContext, R.string.rules_have_to, Toast.LENGTH_LONG ).show();
        }else if( !(registerData.getPassword()!= null && registerData.getPassword().length() >= 6) ){
            Toast.makeText(applicationContext, R.string.to_short_password, Toast.LENGTH_LONG ).show();
        }else if( !registerData.getPassword().equals(registerData.getRpassword()) ){
            Toast.makeText(applicationContext, R.string.e_passwords_not_match_valid, Toast.LENGTH_LONG ).show();
        }else {
            // ok
            valid = true;
        }
        return valid;
    }
}
