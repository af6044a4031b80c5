/*
 * Declares the Retrofit endpoints of the publishing backend for shelf contents, promotion codes,
 * article-open events, purchase recovery and purchased editions. Each method only builds a Call,
 * and nothing is sent until the caller runs execute or enqueue on it. The leading slash in every
 * path makes Retrofit resolve it against the host root of the base URL.
 */
package com.dalsaria.abaker.event;

import com.dalsaria.abaker.model.EventArticleBody;
import com.dalsaria.abaker.model.PromoCodes;
import com.dalsaria.abaker.model.PromotionCodeRequest;
import com.dalsaria.abaker.model.PurchaseRecoveryModel;
import com.dalsaria.abaker.model.PurchasedMagazinesModel;
import com.dalsaria.abaker.model.Shelf;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface BackendApiService {

	@GET("/api/v2/shelf/{newspaperId}")
	Call<Shelf> getShelf(@Path("newspaperId") String newspaperId);

	/**
	 * A HEAD request returns only the status and headers, so this checks the shelf without
	 * downloading its body. The timestamp is sent in the x-timestamp header rather than in the
	 * path.
	 */
	@HEAD("/api/v2/shelf/{newspaperId}")
	Call<Void> checkShelf(@Path("newspaperId") String newspaperId, @Header("x-timestamp") long timestamp);

	@POST("/api/promotion/verifyCode")
	Call<Void> sendPromoCode(@Body PromotionCodeRequest promotionCodeRequest);

	@GET("/api/newspaper/{newspaperId}/promotion/getUsedCodes")
	Call<PromoCodes> getUsedPromoCodes(@Path("newspaperId") String newspaperId);

	@PUT("/api/Article/{articleId}/Event/Open")
	Call<Void> logArticleOpening(@Path("articleId") String articleId, @Body EventArticleBody uuid);

	@POST("/api/AndroidPurchaseRecovery")
	Call<Void> sendRestoredToBackend(@Body PurchaseRecoveryModel purchaseRecoveryModel);

	@GET("/api/PurchasedEditions/{newspaperId}")
	Call<List<PurchasedMagazinesModel>> getPurchasedMagazines(@Path("newspaperId") String newspaperId);

}
