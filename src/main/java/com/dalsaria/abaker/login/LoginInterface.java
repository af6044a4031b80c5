/*
 * Lets login code show a titled waiting dialog on the host screen and hide it again.
 */
package com.dalsaria.abaker.login;

public interface LoginInterface {
    void showLoadingDialog(String title);
    void dismissLoadingDialog();
}
