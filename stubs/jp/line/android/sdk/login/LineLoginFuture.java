package jp.line.android.sdk.login;

/**
 * Stand-in for the LINE SDK's pending sign-in result; none is ever produced here.
 */
public class LineLoginFuture {
}
