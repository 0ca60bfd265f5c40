/*
 * Receives a single string result through one callback method.
 */
package jp.co.cyberagent.agp;

public interface AsyncCallback {
	void onPostExecute(String result);
}
