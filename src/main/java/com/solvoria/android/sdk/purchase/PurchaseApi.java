/*
 * Builds the three purchase server calls as ApiExecutor objects: one fetches the product id list,
 * one registers a credit for a single product, and one settles a purchase by sending its purchase
 * data and signature. Each call starts from an authorized request made by PurchaseRequest and
 * decodes the response with PurchaseRequest's JSON parser.
 */
package com.solvoria.android.sdk.purchase;

import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.HttpRequester;
import com.solvoria.android.sdk.purchase.dto.Product;

class PurchaseApi {
	public static final String TAG = PurchaseApi.class.getSimpleName();

	ApiExecutor<String[]> products() {
		String url = Constants.PURCHASE_API_URL + "purchase/giabProduct";
		return ApiExecutor.get(String[].class, PurchaseRequest.authorizedRequest(url), PurchaseRequest.getJsonParser());
	}

	/**
	 * The product id goes out as a request parameter, and the JSON response is read as one
	 * Product.
	 */
	ApiExecutor<Product> credit(String productId) {
		String url = Constants.PURCHASE_API_URL + "purchase/giabCredit";
		HttpRequester.Builder buidler = PurchaseRequest.authorizedRequest(url).parameter("productId", productId);
		return ApiExecutor.postJson(Product.class, buidler, PurchaseRequest.getJsonParser());
	}

	ApiExecutor<Void> settlement(String purchasedId, String responseData, String sinagture) {
		// The purchase id becomes the last path segment, so settlement posts to the credit
		// resource for that one purchase.
		String url = Constants.PURCHASE_API_URL + "purchase/giabCredit/" + purchasedId;
		HttpRequester.Builder buidler = PurchaseRequest.authorizedRequest(url).parameter("inappPurchaseData", responseData).parameter("inappDataSignature", sinagture);
		return ApiExecutor.postJson(Void.class, buidler, PurchaseRequest.getJsonParser());
	}
}
