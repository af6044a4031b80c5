/*
 * Turns the error body of a failed Retrofit response into text the UI can show. The body is read
 * as a string and parsed with Gson into a ServiceErrors shape holding either one error or an array
 * of errors. The chosen error's message is treated as the name of a string resource and resolved
 * to localized text, falling back to a generic unknown-error string. Separately, the first error
 * carrying a non-empty newspaperList is rendered as an HTML bullet list. Both results are returned
 * together in a two-element array indexed by ERROR_MESSAGE and LIST_OF_ACCOUNTS.
 */
package com.dalsaria.abaker.service;

import android.content.Context;
import android.util.Log;

import com.dalsaria.abaker.ABakerApp;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.ResponseBody;

import pl.calvofen.R;

import retrofit2.Response;

public enum ErrorResponseParser {
    INSTANCE;

    /**
     * Indexes into the array returned by parseErrorResponseToMessage.
     */
    public static final int ERROR_MESSAGE = 0;
    public static final int LIST_OF_ACCOUNTS = 1;

    private static final String LOG_TAG = ErrorResponseParser.class.getSimpleName();
    private Context context;

    ErrorResponseParser() {
        context = ABakerApp.getContext();
    }

    public String[] parseErrorResponseToMessage(Response response) {
        ServiceErrors errorsList = getServiceErrors(response);
        // Both entries stay null when no ServiceErrors was obtained, for example when the error
        // body could not be read, so callers must handle null as well as the unknown-error text.
        String[] result = new String[2];
        if (errorsList != null) {
            result[ERROR_MESSAGE] = getFirstErrorMessage(errorsList);
            result[LIST_OF_ACCOUNTS] = getHTMLListOfAccounts(errorsList);
        }
        return result;
    }

    private ServiceErrors getServiceErrors(Response response) {

        String errorResponseStr = parseErrorResponse(response.errorBody());
        ServiceErrors errors;
        if (errorResponseStr == null) {
            errors = null;
        } else {
            Gson gson = new Gson();
            try {
                errors = gson.fromJson(errorResponseStr, ServiceErrors.class);
            } catch (JsonSyntaxException e) {
                // a plain text or HTML error page: no errors listed, so the unknown error is shown
                errors = new ServiceErrors();
            }
        }
        return errors;
    }

    private String parseErrorResponse(ResponseBody response) {
        String errorResponse = null;
        try {
            errorResponse = response.string();
        } catch (IOException e) {
        }
        return errorResponse;
    }

    private String getStringResourceByName(String resourceId) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(resourceId, "string", packageName);
        return resId == 0 ? null : context.getString(resId);
    }

    private String getFirstErrorMessage(ServiceErrors errorsList) {
        String messageFromResources;
        if (errorsList == null) {
            messageFromResources = context.getString(R.string.unknown_server_error);
        } else {
            Error error = getErrorFromList(errorsList);
            if (error == null) {
                Log.w(LOG_TAG, "Errors list empty");
                messageFromResources = context.getString(R.string.unknown_server_error);
            } else {
                // The server's message is a resource name, not display text: a value matching a
                // string resource in this package is replaced by that resource's text, and
                // anything else falls back to the unknown-error string.
                String resourceId = error.message;
                messageFromResources = getStringResourceByName(resourceId);
                if (messageFromResources == null) {
                    Log.w(LOG_TAG, "Cannot find resource with id: " + resourceId);
                    messageFromResources = context.getString(R.string.unknown_server_error);
                }
            }
        }
        return messageFromResources;

    }

    private Error getErrorFromList(ServiceErrors errorsList) {
        Error result = null;
        if (errorsList != null) {
            // A single error object takes precedence, and only when it is absent is the first
            // entry of the errors array used.
            if (errorsList.error != null) {
                result = errorsList.error;
            } else {
                Error[] errors = errorsList.errors;
                if (errors != null && errors.length > 0) {
                    result = errors[0];
                }
            }
        }
        return result;
    }

    public String getHTMLListOfAccounts(ServiceErrors errorsList) {
        String listAsHTMLContent = "";
        if (errorsList != null && errorsList.errors != null) {
            for (int i = 0; i < errorsList.errors.length; i++) {
                Error error = errorsList.errors[i];
                if (error.newspaperList != null && error.newspaperList.length > 0) {
                    // Assigned rather than appended, and the loop breaks afterwards, so only the
                    // first error with a non-empty list is rendered; for example, a list of two
                    // names gives a ul with two bold li items.
                    listAsHTMLContent = "<ul>\n";
                    for (int j = 0; j < error.newspaperList.length; j++) {
                        listAsHTMLContent += "<li><b>".concat(error.newspaperList[j]).concat("</b></li>").concat("\n");
                    }
                    listAsHTMLContent += "</ul>";
                    break;
                }
            }
        }
        return listAsHTMLContent;
    }

    @SuppressWarnings("unused")
    private class ServiceErrors {
        Error error;
        Error[] errors;

    }

    @SuppressWarnings("unused")
    private class Error {
        String message;
        String[] newspaperList;
    }
}
