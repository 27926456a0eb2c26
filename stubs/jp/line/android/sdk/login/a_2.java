package jp.line.android.sdk.login;

/**
 * Stand-in for the LINE SDK's sign-in client: there is no LINE service here, so connecting always
 * fails and nobody is signed in.
 */
public class a_2 {
	/** Connects to the LINE service; always throws, as no service is reachable. */
	public void c() {
		throw new IllegalStateException("LINE service is not available");
	}
}
