/*
 * Stand-in for Android's AndroidHttpClient (android.net.http, dropped from the platform with
 * Apache HTTP in API 23, so absent from the build's android-all): the Munion SDK's MunionVolley
 * names it for API levels below 9, a branch that never runs here.
 */
package android.net.http;

public final class AndroidHttpClient {

	private AndroidHttpClient() {
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient();
	}
}
