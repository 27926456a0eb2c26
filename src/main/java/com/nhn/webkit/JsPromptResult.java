package com.nhn.webkit;

/**
 * The answer to a JavaScript prompt, with the text entered.
 */
public class JsPromptResult extends JsResult {

    public JsPromptResult(android.webkit.JsPromptResult result) {
        super(result);
    }

    public void confirm(String value) {
        ((android.webkit.JsPromptResult) mResult).confirm(value);
    }
}
