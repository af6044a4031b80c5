package com.dalsaria.abaker.register.helpers;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders the ul/li list of accounts, for Html versions that leave those tags to the handler.
 */
public class MyTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Each li starts a new line with a bullet; the closing ul ends the list with a line break.
        if ("li".equals(tag) && opening) {
            output.append("\n\u2022 ");
        } else if ("ul".equals(tag) && !opening) {
            output.append("\n");
        }
    }
}
