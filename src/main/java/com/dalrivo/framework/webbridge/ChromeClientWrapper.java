/*
 * Wraps a WebView's chrome callbacks and, while it is being constructed, registers the JavaScript
 * interfaces listed in a JSON map on that WebView. When a delegate client is supplied, every
 * overridden callback is handed to it unchanged. Without a delegate the class supplies its own
 * behaviour: console messages go to the app logger (and to Logcat in debuggable builds), alerts
 * appear as a toast, and confirm and prompt calls open an AlertDialog. All other callbacks fall
 * back to the WebChromeClient defaults. One Toast, created at construction, is reused for every
 * alert.
 */
package com.dalrivo.framework.webbridge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.dalrivo.DebugCheck;
import com.dalrivo.framework.log.SmartLogger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class ChromeClientWrapper extends WebChromeClient {

    /**
     * Shared by all instances; it receives every console line and any failure to register an
     * interface.
     */
    private static final SmartLogger logger = com.dalrivo.framework.log.LoggerFactory2
            .getLogger(ChromeClientWrapper.class);

    /**
     * May be null. Interface registration in the constructor runs either way, but each callback
     * override checks this first and returns the delegate's answer.
     */
    private final WebChromeClient delegate;
    /**
     * Created once with empty text and re-texted by onJsAlert, so alerts reuse one toast instead
     * of each making its own.
     */
    private final Toast toast;

    /**
     * Registers no interfaces and uses the built-in handling.
     */
    public ChromeClientWrapper(WebView webView) {
        this(webView, new JSONObject());
    }

    public ChromeClientWrapper(WebView webView, JSONObject jsonMapToJavascriptObject) {
        this(webView, jsonMapToJavascriptObject, null);
    }

    /**
     * The lint check is suppressed because the toast made here is shown only later, from
     * onJsAlert.
     */
    @SuppressLint("ShowToast")
    public ChromeClientWrapper(WebView webView,
                               JSONObject jsonMapToJavascriptObject,
                               WebChromeClient delegate) {
        final Context context = webView.getContext();
        this.delegate = delegate;
        this.toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

        // Each key names a JavaScript interface backed by its mapped object.
        for (Iterator<String> iterator = jsonMapToJavascriptObject.keys(); iterator.hasNext(); ) {
            // The map key becomes the global JavaScript name, and the mapped value is the object
            // whose methods the page can call under that name.
            String key = String.valueOf(iterator.next());
            try {
                webView.addJavascriptInterface(jsonMapToJavascriptObject.get(key), key);
            } catch (JSONException e) {
                // A failed key is logged and skipped, and the loop goes on to register the
                // remaining keys.
                logger.logThrowableLine(e);
            }
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The delegate's return value decides whether the WebView treats the message as handled,
        // and nothing is logged here.
        if (this.delegate != null) {
            return this.delegate.onConsoleMessage(consoleMessage);
        }

        final String message = "#" + consoleMessage.lineNumber() + ": " + consoleMessage.message();
        logger.logLine(consoleMessage.sourceId() + message);
        // Logcat output only happens in debuggable builds, tagged with the source id and mapped to
        // the nearest log level; other builds just log and return true.
        if (DebugCheck.isDebuggable()) {
            switch (consoleMessage.messageLevel()) {
                case DEBUG:
                    Log.d(consoleMessage.sourceId(), message);
                    break;
                case LOG:
                    Log.i(consoleMessage.sourceId(), message);
                    break;
                case ERROR:
                    Log.e(consoleMessage.sourceId(), message);
                    break;
                case TIP:
                    Log.v(consoleMessage.sourceId(), message);
                    break;
                case WARNING:
                    Log.w(consoleMessage.sourceId(), message);
                    break;
                default:
                    // An unrecognised level has already gone to the logger above, but returning
                    // false leaves the message unhandled for the WebView.
                    return false;
            }
        }
        return true;
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        if (this.delegate != null) {
            this.delegate.onGeolocationPermissionsHidePrompt();
        } else {
            super.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (this.delegate != null) {
            this.delegate.onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        if (this.delegate != null) {
            this.delegate.onHideCustomView();
        } else {
            super.onHideCustomView();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (this.delegate != null) {
            return this.delegate.onJsAlert(view, url, message, result);
        }
        // The alert text replaces whatever the shared toast last showed.
        this.toast.setText(message);
        this.toast.show();
        // Confirming at once lets the page's alert() return without waiting for the user, because
        // a toast has no button to acknowledge.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        if (this.delegate != null) {
            return this.delegate.onJsBeforeUnload(view, url, message, result);
        }
        // With no delegate the default unload handling applies.
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        if (this.delegate != null) {
            return this.delegate.onJsConfirm(view, url, message, result);
        }
        // The result is resolved by the Cancel or OK button, or cancelled when the dialog is
        // dismissed. Returning true tells the WebView not to show its own dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        // The dialog is created from the WebView's own context, so it is tied to whatever owns
        // that view.
        builder.setMessage(message);

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });

        builder.create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        if (this.delegate != null) {
            return this.delegate.onJsPrompt(view, url, message, defaultValue, result);
        }

        // Only an OK button is offered, and backing out of the dialog goes through the cancel
        // listener. Returning true keeps the WebView from showing its own prompt.
        AlertDialog.Builder b = new AlertDialog.Builder(view.getContext()).setMessage(message);
        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirms without passing a value back to the page.
                result.confirm();
            }
        });
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        b.create().show();
        return true;
    }

    /**
     * This callback and the ones after it carry no custom behaviour: each forwards to the delegate
     * if one exists, otherwise to WebChromeClient.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (this.delegate != null) {
            this.delegate.onProgressChanged(view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (this.delegate != null) {
            this.delegate.onReceivedIcon(view, icon);
        } else {
            super.onReceivedIcon(view, icon);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (this.delegate != null) {
            this.delegate.onReceivedTitle(view, title);
        } else {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        if (this.delegate != null) {
            this.delegate.onReceivedTouchIconUrl(view, url, precomposed);
        } else {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    @Override
    public void onRequestFocus(WebView view) {
        if (this.delegate != null) {
            this.delegate.onRequestFocus(view);
        } else {
            super.onRequestFocus(view);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (this.delegate != null) {
            this.delegate.onShowCustomView(view, callback);
        } else {
            super.onShowCustomView(view, callback);
        }
    }
}
