/*
 * Requests a password reset for the current shelf off the main thread and reports one user-facing
 * message. doInBackground builds the request from the given address and the current shelf id, then
 * runs the Retrofit call synchronously. It stores a success text, the server's parsed error
 * message or a connection-problem text in results. onPostExecute hands results to the GindMandator
 * under the RESET_PASSWORD_TASK code, so the receiver reads its single message at index 0.
 */
package com.dalsaria.abaker.password;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.password.model.ResetPasswordData;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.service.ConnectionException;
import com.dalsaria.abaker.service.ErrorResponseParser;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.utils.TaskContstants;

import java.io.IOException;

import pl.calvofen.R;

import retrofit2.Call;
import retrofit2.Response;

public class PasswordResetTask extends AsyncTask<String, Void, Void> {
    private GindMandator gindMandator;
    private Context context;
    private PasswordApiService passwordApiService;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask makes the background
     * writes visible there, so no extra synchronization is needed.
     */
    private String[] results;

    public PasswordResetTask(final GindMandator gindMandator) {
        this.gindMandator = gindMandator;
        context = ABakerApp.getContext();
        passwordApiService = ApiServicesFactory.INSTANCE.getPasswordApiService();
    }

    @Override
    protected Void doInBackground(String... emails) {
        results = new String[1];
        // Only the first argument is used, and calling execute with no arguments throws here.
        String email = emails[0];
        String newspapaerId = ShelfHolder.INSTANCE.getCurrentShelf().getId();
        ResetPasswordData resetPasswordData = new ResetPasswordData(email, newspapaerId);
        try {
            // execute blocks until the server responds, which is acceptable only because this runs
            // in doInBackground.
            Call<Void> call = passwordApiService.resetPassword(resetPasswordData);
            Response<Void> response = call.execute();
            if (response.isSuccessful()) {
                results[0] = context.getString(R.string.reseting_pasword_ok);
            } else {
                // A non-success response is turned into a message by ErrorResponseParser, and the
                // ERROR_MESSAGE index picks the message slot of the array it returns.
                results[0] = ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(response)[ErrorResponseParser.ERROR_MESSAGE];
            }
        } catch (ConnectionException e) {
            results[0] = context.getString(R.string.connection_problem);
        } catch (IOException e) {
            e.printStackTrace();
            results[0] = context.getString(R.string.connection_problem);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // results holds the single status message.
        gindMandator.postExecute(TaskContstants.RESET_PASSWORD_TASK, results);
    }
}
