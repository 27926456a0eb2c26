/*
 * Builds the dialogs for certificate errors and page security info in the web view. showError
 * offers to proceed, to open certificate details, or to cancel; the details dialog lists each
 * error flag beneath the certificate's subject, issuer and validity, and proceeding there adds the
 * failing URL's host to a static set that isTrustedHost checks later. The handler, web view, error
 * and callback of the last details dialog stay in fields so showSiteInfo can reopen it. The
 * SslErrorCallback runs whenever a details dialog closes and on cancel from showError.
 */
package com.nhn.android.search.browser.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslCertificate.DName;
import android.net.http.SslError;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.webkit.SslErrorHandler;
import com.nhn.webkit.WebView;

import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class SslErrorDialog {
    Activity activity = null;
    WebView webView = null;

    /**
     * Set by showSslErrorDetails and read by its buttons and by showSiteInfo in error mode; null
     * until a details dialog has been shown.
     */
    private SslErrorHandler errorHandler = null;
    private SslErrorCallback callback = null;
    private SslError sslError = null;
    private WebView pendingWebView = null;

    /**
     * Static, so hosts the user chose to trust are shared by every instance for the life of the
     * process.
     */
    private static Set<String> trustedHosts = new HashSet<String>();

    /**
     * URL of the page whose certificate error was reported last.
     */
    private static String errorUrl = null;

    public SslErrorDialog(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Returns null for a missing certificate, and callers then show nothing; subject and issuer
     * rows keep the layout's defaults when the certificate lacks that name.
     */
    private View createCertificateView(SslCertificate certificate) {
        if (certificate == null) {
            return null;
        }

        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.certviewer, null);
        DName dname = certificate.getIssuedTo();
        if (dname != null) {
            ((TextView)view.findViewById(R.id.to_common)).setText(dname.getCName());
            ((TextView)view.findViewById(R.id.to_org)).setText(dname.getOName());
            ((TextView)view.findViewById(R.id.to_org_unit)).setText(dname.getUName());
        }

        dname = certificate.getIssuedBy();
        if (dname != null) {
            ((TextView)view.findViewById(R.id.by_common)).setText(dname.getCName());
            ((TextView)view.findViewById(R.id.by_org)).setText(dname.getOName());
            ((TextView)view.findViewById(R.id.by_org_unit)).setText(dname.getUName());
        }

        String before = formatDate(certificate.getValidNotBefore());
        TextView date = (TextView)view.findViewById(R.id.from);
        date.setText(before);
        String after = formatDate(certificate.getValidNotAfter());
        date = (TextView)view.findViewById(R.id.until);
        date.setText(after);
        return view;
    }

    public static void addTrustedHost(String host) {
        try {
            URI uri = URI.create(host);
            String truehost = uri.getHost();
            trustedHosts.add(truehost);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * In info mode (error false) the URL and title come from the web view and the passed URL is
     * ignored; in error mode the passed URL is shown with an empty title, and closing cancels the
     * pending error handler. The label is HTML, so parts are split by line breaks.
     */
    private void showSiteInfo(final boolean error, String url) {
        String title = "";
        if (!error) {
            url = webView.getUrl();
            title = webView.getTitle();
        }
        String label;
        if (TextUtils.isEmpty(title)) {
            label = "주소 : <br>" + url;
        } else {
            label = title + "<br>주소 : <br>" + url;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.site_info)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setMessage(Html.fromHtml(label))
            .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (error) {
                            errorHandler.cancel();
                        }
                    }})
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (error) {
                            errorHandler.cancel();
                        }
                    }});
        // The certificate button appears in error mode, or in info mode only when the page has a
        // certificate; in error mode it reopens the details of the last error.
        if (error || ((webView != null) && webView.getCertificate() != null)) {
            builder.setNeutralButton(R.string.ssl_certificate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (error) {
                            showSslErrorDetails(pendingWebView, errorHandler, sslError, callback);
                        } else {
                            showCertificate();
                        }
                    }});
        }
        builder.show();
    }

    /**
     * Shows the current page's certificate with the secure-connection row added to the sslInfo
     * section; nothing is shown when the page has no certificate.
     */
    private void showCertificate() {
        View view = createCertificateView(webView.getCertificate());
        if (view != null) {
            View secureIcon = LayoutInflater.from(getActivity())
                .inflate(R.layout.sec_conn, (LinearLayout)view.findViewById(R.id.sslInfo));
            ((TextView)secureIcon.findViewById(R.id.sec_conn_detail)).setText(R.string.conn_info_secure);

            new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ssl_info_title)
                .setIcon(R.drawable.ssl_certificate)
                .setView(view)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // do nothing
                        }})
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // do nothing
                        }
                })
                .show();
        }
    }

    /**
     * Shows and stores nothing when the error carries no certificate. Each matching error flag
     * inflates its own message row into sslInfo, so an error that is both expired and untrusted
     * shows two rows.
     */
    private void showSslErrorDetails(
        WebView webView,
        SslErrorHandler handler,
        final SslError sslError,
        final SslErrorCallback callback) {
        View view = createCertificateView(sslError.getCertificate());
        if (view != null) {

            LayoutInflater inflater = LayoutInflater.from(activity);

            LinearLayout layout = (LinearLayout)view.findViewById(R.id.sslInfo);

            if (sslError.hasError(SslError.SSL_UNTRUSTED)) {
                View errorView = inflater.inflate(R.layout.sec_conn_error, layout);
                TextView errorText = (TextView)errorView.findViewById(R.id.sec_conn_error_message);
                errorText.setText(R.string.ssl_certificate_untrusted);
            }

            if (sslError.hasError(SslError.SSL_IDMISMATCH)) {
                View errorView = inflater.inflate(R.layout.sec_conn_error, layout);
                TextView errorText = (TextView)errorView.findViewById(R.id.sec_conn_error_message);
                errorText.setText(R.string.ssl_certificate_idmismatch);
            }

            if (sslError.hasError(SslError.SSL_EXPIRED)) {
                View errorView = inflater.inflate(R.layout.sec_conn_error, layout);
                TextView errorText = (TextView)errorView.findViewById(R.id.sec_conn_error_message);
                errorText.setText(R.string.ssl_certificate_expired);
            }

            if (sslError.hasError(SslError.SSL_NOTYETVALID)) {
                View errorView = inflater.inflate(R.layout.sec_conn_error, layout);
                TextView errorText = (TextView)errorView.findViewById(R.id.sec_conn_error_message);
                errorText.setText(R.string.ssl_certificate_notyetvalid);
            }

            // Kept so showSiteInfo can reopen these details and so the buttons below use the
            // latest handler.
            this.errorHandler = handler;
            this.pendingWebView = webView;
            this.sslError = sslError;
            this.callback = callback;

            AlertDialog.Builder builders = new AlertDialog.Builder(activity)
                .setTitle(R.string.ssl_info_title)
                .setIcon(R.drawable.ssl_trustcertificate)
                .setView(view)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        // Close and back both cancel the load and notify the callback.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            errorHandler.cancel();
                            callback.onAction();
                        }})
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            errorHandler.cancel();
                            callback.onAction();
                        }
                        });
            // Proceeding also records the failing URL's host, so isTrustedHost returns true for
            // later https URLs on that host.
            builders.setNeutralButton(R.string.continue_goto, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        errorHandler.proceed();
                        callback.onAction();
                        addTrustedHost(sslError.getUrl());
                    }});
            builders.show();
        }
    }

    public static void setErrorUrl(String url) {
        errorUrl = url;
    }

    public static boolean isTrustedHost(String url) {
        if (TextUtils.isEmpty(url) || url.indexOf("https://") != 0) {
            return false;
        }

        try {
            URI uri = URI.create(url);
            String host = uri.getHost();
            return trustedHosts.contains(host);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Parses with the default locale's DateFormat and reformats with the device date format; text
     * that fails to parse is returned unchanged, and null gives an empty string.
     */
    private String formatDate(String s) {
        if (s == null) {
            return "";
        }
        Date d = null;
        try{
            d = DateFormat.getInstance().parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (android.net.ParseException e) {
        }

        if (d != null) {
            return android.text.format.DateFormat.getDateFormat(getActivity()).format(d);
        }

        return s != null ? s : "";
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Proceeding continues without running the callback; the certificate button passes the same
     * arguments to showSslErrorDetails, while the negative button and cancel both stop the load
     * and run the callback.
     */
    public void showError(
        final WebView webView,
        final SslErrorHandler errorHandler,
        final SslError sslError,
        final SslErrorCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.ssl_certificate_over_information);
        builder.setMessage(R.string.ssl_certificate_over_information_detail);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(R.string.move_over_certificate, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    errorHandler.proceed();
                }});
        builder.setNeutralButton(R.string.ssl_certificate,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    showSslErrorDetails(webView, errorHandler, sslError, callback);
                }});
        builder.setNegativeButton(R.string.ssl_origin_information,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    errorHandler.cancel();
                    callback.onAction();
                }});
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    errorHandler.cancel();
                    callback.onAction();
                }});
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Lets the caller react once the user has closed the error flow.
     */
    public interface SslErrorCallback {
        void onAction();
    }
}
