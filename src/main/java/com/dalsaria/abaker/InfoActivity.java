package com.dalsaria.abaker;

/**
 * The info page: the page of the MODAL_URL extra, shown as a modal page is.
 */
public class InfoActivity extends ModalActivity {
}
