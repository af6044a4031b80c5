package com.dalsaria.abaker.event;

import android.content.Context;
import android.content.Intent;

/******************************************************************************/
public class EventIntentPreparator {

	/***************************************************************************
	 Creates intent to send information about article opening.

	 @param currentContext current context which will be used to fire intentService
	 @param articleFilename filename of the opened article
	 @return intent for EventIntentService
	 ***************************************************************************/
	public static Intent prepareOpenArticleIntent(Context currentContext, String articleFilename) {
		// The intent is explicit and addressed to EventIntentService. The action must equal
		// OPENED_ARTICLE_ACTION, because the service ignores any other action.
		Intent openArticleIntent = new Intent(currentContext, EventIntentService.class);
		openArticleIntent.setAction(EventIntentService.OPENED_ARTICLE_ACTION);
		// This can be null when the filename has no dot. The null is stored as the extra, and the
		// service rejects it with its empty check.
		String articleId = getArticleIdFromFilename(articleFilename);
		openArticleIntent.putExtra(EventIntentService.ARTICLE_ID, articleId);
		return openArticleIntent;
	}

	/***************************************************************************
	 Return articleId extracted from filename. If fileName is invalid then null
	 is returned.

	 @param articleFilename filename with extension. For example "5.html"
	 @return article id extracted from filename. For example for filename
	 "5.html" it returns "5". If filename is invalid then null is returned.
	 ***************************************************************************/
	private static String getArticleIdFromFilename(String articleFilename) {
		// The cut is at the first dot, so "5.v2.html" gives "5". A leading dot, as in ".html",
		// gives an empty id. A null filename throws NullPointerException.
		int dotPosition = articleFilename.indexOf('.');
		if (dotPosition < 0)
			return null;

		return articleFilename.substring(0, dotPosition);
	}

}
/******************************************************************************/
