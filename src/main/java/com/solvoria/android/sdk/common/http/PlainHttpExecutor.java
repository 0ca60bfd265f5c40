/*
 * Executor that returns the raw Response instead of converting it and rejects only failing status
 * codes. The method setters record in mMethod which HTTP call to make and return this for
 * chaining. executeSync and executeAsync then pass Response.class to HttpExecutor.
 */
package com.solvoria.android.sdk.common.http;

/**
 * 通信してきた値をそのまま返す.
 *
 */
public class PlainHttpExecutor extends HttpExecutor<Response>{

	public PlainHttpExecutor(HttpRequester requester) {
		super(requester, null);
	}

	@Override
	protected Response parseResponse(Response response, Class<Response> classType)
			throws HttpResponseConvertException, HttpRequestException {
		// 上位のクラスが走らせた後の結果をそのまま返す(外部的にHttpStatusCodeによる例外処理をさせるため)
		int statusCode = response.getStatusCode();
		// A status at or above STATUS_CODE_OK_LIMIT becomes an HttpRequestException carrying the
		// code and body text, so callers can branch on the status.
		if (statusCode >= STATUS_CODE_OK_LIMIT) {
			// 通信が正常でない場合
			throw new HttpRequestException()
					.addHttpStatusCode(statusCode).addHttpEntity(
					response.getStringEntity());
		}
		return response;
	}
	

	@Override
	public PlainHttpExecutor get() {
        this.mMethod = GET;
        return this;
	}
	
    @Override
    public PlainHttpExecutor post() {
        this.mMethod = POST;
        return this;
    }
    
    @Override
    public PlainHttpExecutor put() {
        this.mMethod = PUT;
        return this;
    }
    
    @Override
    public PlainHttpExecutor delete() {
        this.mMethod = DELETE;
        return this;
    }
    
    
    @Override
    public PlainHttpExecutor multipartpost() {
        this.mMethod = MULTIPART;
        return this;
    }
    
    public Response executeSync() throws HttpRequestException {
        return super.executeSync(Response.class);
    }
    
    public PlainHttpExecutor executeAsync(AsyncResponseListener<Response> listener) {
        super.executeAsync(Response.class, listener);
        return this;
    }
}
