/*
 * Base for the API clients: it holds the SolvoriaManager that sends requests and an optional
 * custom header listener. The one-argument constructor leaves that listener null, and the blog
 * client passes both fields into every request it sends.
 */
package com.solvoria.android.sdk.melvoza;

import com.solvoria.android.sdk.common.core.SolvoriaCustomHeaderListener;
import com.solvoria.android.sdk.common.core.SolvoriaManager;

public abstract class AbstractMelvozaApiClient {

	protected final static int DEFAULT_TIMEOUT = 20000;

	protected final SolvoriaManager manager;
	
	protected final SolvoriaCustomHeaderListener headerListener;

	public AbstractMelvozaApiClient(SolvoriaManager manager) {
	    this(manager, null);
	}
	
    public AbstractMelvozaApiClient(SolvoriaManager manager, SolvoriaCustomHeaderListener headerListener) {
        this.manager = manager;
        this.headerListener = headerListener;
    }
}
