package com.naver.voicewriter.uri;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.naver.voicewriter.component.VoiceWriterActivity;

/**
 * Static helpers only. The private constructor blocks instances and any subclass outside this
 * class.
 */
public abstract class JavascriptUrls {
    private static String TAG = JavascriptUrls.class.getSimpleName();
    private static String audioPlatform = "audioplatform";
    private static String voiceComment = "voicecomment";
    private static String version = "version";
    private static String ticket = "ticket";
    private static String templateId = "templateId";
    private static String cpNo = "cpNo";


    private JavascriptUrls() {

    }


    /**
     * The comment box asks for a voice comment with a link audioplatform://voicecomment (its query
     * holds version, ticket, templateId and cpNo). Gives the voice writer's intent for that link,
     * answered through the box's setData, or null for any other link. The box's ticket, templateId
     * and cpNo that the link holds go with it as the API key (a query of those three).
     */
    public static Intent getVoiceCommentIntent(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (!audioPlatform.equalsIgnoreCase(uri.getScheme()) || !voiceComment.equalsIgnoreCase(uri.getHost())) {
            return null;
        }
        Uri.Builder apiKey = new Uri.Builder();
        for (String name : new String[] {ticket, templateId, cpNo}) {
            if (uri.getQueryParameter(name) != null) {
                apiKey.appendQueryParameter(name, uri.getQueryParameter(name));
            }
        }
        return new Intent(context, VoiceWriterActivity.class).putExtra(VoiceWriterActivity.EXTRA_CALLBACK, "cbox.Interface.audio().setData")
                .putExtra(VoiceWriterActivity.EXTRA_API_KEY, apiKey.build().getEncodedQuery());
    }

    public static String getSetDataCall() {
        return buildJavascriptCall("cbox.Interface.audio().setData");
    }

    public static String buildSetDataCall(String platform, String audioKey) {
        return buildJavascriptCall("cbox.Interface.audio().setData", platform, audioKey);
    }

    /**
     * Example: buildJavascriptCall("f", "a", "it's") gives javascript:f('a','it\'s'); with no
     * parameters it gives javascript:f(). A null parameter is appended as the text null inside
     * quotes.
     */
    public static String buildJavascriptCall(String script, String... parameters) {

        StringBuffer javascriptCall = new StringBuffer("javascript:");
        javascriptCall.append(script).append("(");
        boolean first = true;
        for (String parameter : parameters) {
            if (first) {
                javascriptCall.append("'").append(escapeParameter(parameter)).append("'");
                first = false;
            } else {
                javascriptCall.append(",").append("'").append(escapeParameter(parameter)).append("'");
            }
        }
        javascriptCall.append(")");
        return javascriptCall.toString();
    }

    // Escapes backslashes and single quotes so a parameter stays inside its quoted string literal
    private static String escapeParameter(String parameter) {
        if (parameter == null) {
            return null;
        }
        // Backslashes are doubled first. Otherwise the backslash added before each quote would
        // itself be doubled and end the literal.
        return parameter.replace("\\", "\\\\").replace("'", "\\'");
    }
}
