/*
 * Reports article openings to the backend in the background. IntentService runs onHandleIntent on
 * its worker thread, one intent at a time, for an intent that carries OPENED_ARTICLE_ACTION and an
 * article id extra. logArticleOpening then wraps the device id in a request body and enqueues the
 * PUT through the Retrofit service obtained in the constructor.
 */
package com.dalsaria.abaker.event;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalsaria.abaker.model.EventArticleBody;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/******************************************************************************/
public class EventIntentService extends IntentService {

	public static final String OPENED_ARTICLE_ACTION = "com.dalsaria.abaker.event.EventIntentService.OPENED_ARTICLE_ACTION";
	private static final String SERVICE_NAME = "EventIntentService";
	public static String ARTICLE_ID = "articleId";

	private BackendApiService backendApiService;

	/***************************************************************************
	 ***************************************************************************/
	public EventIntentService() {
		super(SERVICE_NAME);
		this.backendApiService = ApiServicesFactory.INSTANCE.getBackendApiService();

	}

	/***************************************************************************
	 ***************************************************************************/
	@Override
	protected void onHandleIntent(Intent intent) {
		final String action = intent.getAction();

		// Any other action is ignored.
		if (OPENED_ARTICLE_ACTION.equals(action)) {
			logArticleOpening(intent);
		}

	}

	/***************************************************************************
	 ***************************************************************************/
	private void logArticleOpening(Intent intent) {
		String articleId = intent.getStringExtra(ARTICLE_ID);
		// The id can be null, because the preparator stores null when the filename has no dot.
		// Null or empty ids are dropped with a warning and no request is sent.
		if (StringUtils.isEmpty(articleId)) {
			Log.w(SERVICE_NAME, "Cannot log article opening, wrong article id");
			return;
		}

		EventArticleBody articleBody = new EventArticleBody();
		articleBody.setUuid(DeviceIdHolder.getDeviceId());

		Call<Void> logArticleOpeningCall = backendApiService.logArticleOpening(articleId, articleBody);
		// enqueue sends the request asynchronously, and both callbacks are empty, so the result of
		// the call is ignored.
		logArticleOpeningCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {
			}
		});

		Log.d(SERVICE_NAME, "Article opening logged properly");
	}

}
/******************************************************************************/
