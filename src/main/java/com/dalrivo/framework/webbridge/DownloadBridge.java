/*
 * Lets page script drive the system DownloadManager: enqueue builds requests from a URL and
 * optional JSON options, the getters read one column of a single download's row, and queryByIds
 * and queryByStatus serialise matching rows into a JSON array passed to a named script function.
 * The constructor registers a completion receiver on the WebView's context that calls the page's
 * onDownloadComplete for successful downloads, and finalize unregisters it. Every call back into
 * the page is posted through handler on the main looper, so loadUrl runs on the UI thread.
 */
package com.dalrivo.framework.webbridge;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过该类的方法触发下载操作。
 *
 */
@SuppressWarnings("unused")
class DownloadBridge {

    private final SmartLogger logger = LoggerFactory2.getLogger(DownloadBridge.class);

    /**
     * Kept as a field so finalize can unregister the same instance that the constructor
     * registered.
     */
    private final BroadcastReceiver receiver;

    /**
     * Bound to the main looper because JavascriptInterface methods arrive on a WebView background
     * thread, while WebView.loadUrl must be called on the UI thread.
     */
    private final Handler handler;

    private final DownloadManager downloadManager;

    private final WebView webView;

    DownloadBridge(WebView webView) {
        this.webView = webView;
        this.handler = new Handler(Looper.getMainLooper());
        this.receiver = new DownloadCompleteReceiver();
        this.downloadManager = SystemServices.getDownloadManager(this.webView.getContext());

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        Context context = this.webView.getContext();
        context.registerReceiver(receiver, filter);
    }

    /**
     * 查询下载操作，并把结果以JSON数组的形式传给回调方法。
     *
     * @param query 查询参数
     */
    private void queryAndNotify(final DownloadManager.Query query, final String callback) {
        // The whole query runs inside the posted runnable, so the calling script returns before
        // the callback fires.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = downloadManager.query(query);
                    if (null != cursor) {
                        // Column names are quoted once here and reused for every row.
                        int count = cursor.getColumnCount();
                        String[] columnNames = new String[count];
                        for (int i = 0; i < count; i++) {
                            columnNames[i] = JSONObject.quote(cursor.getColumnName(i));
                        }
                        // Builds the JSON text by hand: one object per row keyed by column name,
                        // with numbers unquoted, strings quoted and SQL NULL as null; a row with
                        // _id 7 and title "a.apk" becomes {"_id":7,"title":"a.apk"}.
                        StringBuilder builder = new StringBuilder("[");
                        if (cursor.moveToNext()) {
                            do {
                                // A comma goes before every row except the first, giving
                                // [{...},{...}].
                                if (!cursor.isFirst()) {
                                    builder.append(",");
                                }
                                builder.append("{");
                                for (int i = 0; i < count; i++) {
                                    if (i > 0) {
                                        builder.append(",");
                                    }
                                    switch (cursor.getType(i)) {
                                        case Cursor.FIELD_TYPE_BLOB:
                                            break;
                                        case Cursor.FIELD_TYPE_FLOAT:
                                            float fv = cursor.getFloat(i);
                                            builder.append(columnNames[i]).append(":").append(String.valueOf(fv));
                                            break;
                                        case Cursor.FIELD_TYPE_INTEGER:
                                            // Integers are read as long so byte counts and
                                            // timestamps keep their full value.
                                            long iv = cursor.getLong(i);
                                            builder.append(columnNames[i]).append(":").append(String.valueOf(iv));
                                            break;
                                        case Cursor.FIELD_TYPE_STRING:
                                            String sv = cursor.getString(i);
                                            builder.append(columnNames[i]).append(":").append(JSONObject.quote(sv));
                                            break;
                                        case Cursor.FIELD_TYPE_NULL:
                                            builder.append(columnNames[i]).append(":null");
                                            break;
                                    }
                                }
                                builder.append("}");
                            } while (cursor.moveToNext());
                            // The callback name is pasted into the script text, so it must name a
                            // global function the page defines; it receives the array as its only
                            // argument.
                            webView.loadUrl("javascript:" + callback + "(" + builder + ")");
                        } else {
                            // No matching rows and a null cursor both produce an empty array, so
                            // the callback fires unless an exception is logged.
                            webView.loadUrl("javascript:" + callback + "([])");
                        }
                    } else {
                        webView.loadUrl("javascript:" + callback + "([])");
                    }
                } catch (Exception e) {
                    logger.logThrowableLine(e);
                } finally {
                    // Closed in finally so a failure during serialisation does not leave the
                    // cursor open.
                    if (null != cursor && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * 下载一个文件。当下载完成后会调用 {@code window.onDownloadComplete(downloadId)} 方法。
     *
     * @param url 要下载的文件URL
     * @return 返回下载队列ID
     */
    @JavascriptInterface
    public long enqueue(String url) {
        try {
            DownloadManager.Request request;
            // Any failure, such as the Request constructor rejecting a non-HTTP scheme, is
            // swallowed and reported as -1.
            request = new DownloadManager.Request(Uri.parse(url));
            return downloadManager.enqueue(request);
        } catch (Exception e) {
            //加入下载队列失败。
        }
        return -1;
    }

    /**
     * 下载一个文件。当下载完成后会调用 {@code window.onDownloadComplete(downloadId)} 方法。
     *
     * @param url    要下载的文件URL
     * @param params 下载请求参数，JSON格式字符串。
     * @return 返回下载队列ID
     */
    @JavascriptInterface
    public long enqueue(final String url, final String params) {
        String mimeType = null;
        String title = null;
        String description = null;
        // Stays -1 only if params fails to parse; a parsed object without the key gives 0 from
        // optInt, and 0 leaves the request's default network types.
        int allowedNetworkTypes = -1;

        try {
            JSONObject object = new JSONObject(params);
            allowedNetworkTypes = object.optInt("allowedNetworkTypes");
            // Absent keys stay null so the matching setter below is skipped.
            mimeType = object.optString("mimeType", null);
            title = object.optString("title", null);
            description = object.optString("description", null);
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }

        // A parse failure above is only logged; the request is still built from the URL and
        // whatever fields were read.
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            if (null != mimeType) {
                request.setMimeType(mimeType);
            }
            if (null != title) {
                request.setTitle(title);
            }
            if (null != description) {
                request.setDescription(description);
            }
            // The value is a bitmask of DownloadManager.Request.NETWORK_* flags; NETWORK_WIFI (2)
            // alone limits the download to Wi-Fi.
            if (0 != allowedNetworkTypes) {
                request.setAllowedNetworkTypes(allowedNetworkTypes);
            }
            return downloadManager.enqueue(request);
        } catch (Exception e) {
            logger.logThrowableLine(e);
        }
        return -1;
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the receiver registered in the constructor when the bridge is garbage
        // collected.
        webView.getContext().unregisterReceiver(receiver);
        super.finalize();
    }

    /**
     * 获取已下载的文件大小。
     *
     * @param downloadId {@code #enqueue} 方法返回的ID
     * @return 返回文件大小
     */
    @JavascriptInterface
    public long getBytesDownloadedSoFarForDownloadedFile(long downloadId) {
        // Returns -1 when the cursor is null or no row matches; exceptions from the query are not
        // caught and reach the caller.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (null != cursor) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                if (cursor.moveToFirst()) {
                    return cursor.getLong(columnIndex);
                }
            }
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 下载完成后，本地文件Uri地址。
     *
     * @param downloadId {@code #enqueue} 方法返回的ID
     * @return 如果找到该下载记录则返回本地文件的Uri，否则返回null
     */
    @JavascriptInterface
    public String getLocalUriForDownloadedFile(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (null != cursor) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(columnIndex);
                    if (null == path) {
                        return null;
                    }
                    return Uri.fromFile(new File(path)).toString();
                }
            }
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    @JavascriptInterface
    public String getMimeTypeForDownloadedFile(long downloadId) {
        return downloadManager.getMimeTypeForDownloadedFile(downloadId);
    }

    /**
     * 获取下载状态。
     *
     * @param downloadId {@code #enqueue} 方法返回的ID
     * @return 如果下载已经完成并成功，则返回 {@code DownloadManager.STATUS_SUCCESSFUL} ，
     * 如果下载完成但出现错误，则返回 {@code DownloadManager.STATUS_FAILED} ，
     * 如果下载操作仍在下载中，则可能返回 {@code DownloadManager.STATUS_PAUSED}，
     * {@code DownloadManager.STATUS_PENDING} 和 {@code DownloadManager.STATUS_RUNNING} 。
     * 如果该下载操作不存在，则返回 0；如果查询失败，则返回 -1。
     */
    @JavascriptInterface
    public int getStatusForDownloadedFile(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (null != cursor) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (cursor.moveToFirst()) {
                    return cursor.getInt(columnIndex);
                }
                // 0 is not a STATUS_* value, so callers can tell a missing row apart from any real
                // status.
                return 0;
            }
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 获取下载文件的总大小。
     *
     * @param downloadId {@code #enqueue} 方法返回的ID
     * @return 返回文件大小
     */
    @JavascriptInterface
    public long getTotalSizeForDownloadedFile(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (null != cursor) {
                // The column itself also holds -1 while the size is still unknown, so -1 does not
                // by itself mean the id was not found.
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                if (cursor.moveToFirst()) {
                    return cursor.getLong(columnIndex);
                }
            }
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return -1;
    }

    @JavascriptInterface
    public String getUriForDownloadedFile(long downloadId) {
        // Passes null through when DownloadManager has no URI for the id.
        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
        return null == uri ? null : uri.toString();
    }

    /**
     * 根据下载ID查询指定条件的操作。
     *
     * @param downloadIds 下载ID数组
     * @param callback    这些下载操作的状态以参数形式传递给该方法。如果为空，则不进行查询。
     */
    @JavascriptInterface
    public void queryByIds(long[] downloadIds, final String callback) {
        // With no callback nobody would receive the result, so the query is skipped entirely.
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        // Several ids match any of them; each object in the callback array carries its own _id
        // column to tell them apart.
        query.setFilterById(downloadIds);
        queryAndNotify(query, callback);
    }

    /**
     * 根据下载状态查询。
     *
     * @param status   DownloadManager.STATUS_PAUSED
     *                 DownloadManager.STATUS_PENDING
     *                 DownloadManager.STATUS_RUNNING
     *                 DownloadManager.STATUS_SUCCESSFUL
     * @param callback 这些下载操作的状态以参数形式传递给该方法。如果为空，则不进行查询。
     */
    @JavascriptInterface
    public void queryByStatus(int status, final String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        // Status values are single bits and can be OR'd: STATUS_PENDING|STATUS_RUNNING (1|2 = 3)
        // returns both queued and active downloads.
        query.setFilterByStatus(status);
        queryAndNotify(query, callback);
    }

    /**
     * 从下载队列中删除指定操作。
     *
     * @param downloadIds 下载ID数组
     * @return 返回实际删除操作的数量
     */
    @JavascriptInterface
    public int remove(long[] downloadIds) {
        // Returns how many downloads DownloadManager actually removed, so ids with no download are
        // not counted.
        return downloadManager.remove(downloadIds);
    }

    /**
     * Turns a completion broadcast into a call to the page's global onDownloadComplete function
     * for successful downloads only.
     */
    private final class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            // A missing extra defaults to -1, which the check below rejects.
            final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId < 0) {
                return;
            }
            // The status is queried again because the completion broadcast is also sent for failed
            // downloads.
            int status = getStatusForDownloadedFile(downloadId);
            // STATUS_SUCCESSFUL is 8, so a status of 8 gives 8 & 8 = 8 and notifies, while
            // STATUS_FAILED 16 gives 16 & 8 = 0 and is ignored.
            if (0 != (status & DownloadManager.STATUS_SUCCESSFUL)) {
                // Posted so loadUrl runs through the main-looper handler like the query callbacks.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //当 downloadId && DownloadManager.STATUS_SUCCESSFUL 时调用
                        webView.loadUrl("javascript:onDownloadComplete(" + downloadId + ")");
                    }
                });
            }
        }
    }
}
