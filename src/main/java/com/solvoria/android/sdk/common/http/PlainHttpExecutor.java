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
		// Any status of 300 or more, including unfollowed redirects, is raised with the code and
		// body so callers can branch on the status.
		if (statusCode >= 300) {
			// 通信が正常でない場合
			throw new HttpRequestException()
					.addHttpStatusCode(statusCode).addHttpEntity(
					response.getStringEntity());
		}
		return response;
	}
	

	@Override
	public PlainHttpExecutor get() {
        // The values 1 to 5 select get, post, put, delete and multipartpost; they must stay in
        // step with how HttpExecutor dispatches mMethod.
        this.mMethod = 1;
        return this;
	}
	
    @Override
    public PlainHttpExecutor post() {
        this.mMethod = 2;
        return this;
    }
    
    @Override
    public PlainHttpExecutor put() {
        this.mMethod = 3;
        return this;
    }
    
    @Override
    public PlainHttpExecutor delete() {
        this.mMethod = 4;
        return this;
    }
    
    
    @Override
    public PlainHttpExecutor multipartpost() {
        this.mMethod = 5;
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
