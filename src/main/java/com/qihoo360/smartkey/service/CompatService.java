/*
 * Keeps two device-model incompatibility lists, one for camera and one for hardware, and sets the
 * matching SmartKey compatibility flags. On creation it starts one background task per list. The
 * first time its key is missing, each task copies a bundled asset into the configuration store.
 * When a network is connected, it then posts to a configured URL and stores the reply's model
 * array under that key. The resulting text is then searched, on the main thread, for the device
 * model name. No binder is returned, so clients cannot bind to this service.
 */
package com.qihoo360.smartkey.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo360.smartkey.R;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.AutostartService;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.contract.RepositoryFactory;
import com.dalrivo.framework.entity.ConfigurationEntity;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.util.FileUtil;
import com.dalrivo.framework.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机型兼容服务
 *
 */
public class CompatService extends AutostartService {
    private static final SmartLogger LOG = LoggerFactory2
            .getLogger(CompatService.class);

    /**
     * Any failure to open the asset, including a missing file, gives null, so callers test for
     * null instead of catching.
     */
    private static InputStream openAsset(Context context, String path) {
        try {
            return context.getResources().getAssets().open(path);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each task loads in the background and applies its own result on the main thread, and the
        // two tasks use separate keys.
        new HardwareIncompatTask().execute();
        new CameraIncompatTask().execute();
    }

    private final class CameraIncompatTask extends CompatTask {

        public CameraIncompatTask() {
            super("incompat_camera",
                    "compat/incompat_camera.json",
                    getString(R.string.service_incompat_camera_url));
        }

        /**
         * A null or empty result leaves the camera flag as it was; otherwise the flag turns false
         * when the model is found and true when it is not.
         */
        protected void applyResult(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)) {
                // The device is marked incompatible when its model name is found anywhere in the
                // list text, in any case.
                SmartKey.setCameraCompatibility(!Pattern
                        .compile(Pattern.quote(Build.MODEL), Pattern.CASE_INSENSITIVE).matcher(result)
                        .find());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            applyResult(result);
        }

    }

    private final class HardwareIncompatTask extends CompatTask {

        public HardwareIncompatTask() {
            super("incompat_hardware",
                    "compat/incompat_hardware.json",
                    getString(R.string.service_incompat_hardware_url));
        }

        protected void applyResult(String result) {
            super.onPostExecute(result);
            // Same rule as the camera task: Build.MODEL is searched anywhere in the text, ignoring
            // case, and quoting makes characters such as dots match literally. It is a substring
            // match, so a model X1 counts as found inside X10.
            if (!TextUtils.isEmpty(result)) {
                SmartKey.setHardwareCompatibility(!Pattern
                        .compile(Pattern.quote(Build.MODEL), Pattern.CASE_INSENSITIVE).matcher(result).find());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            applyResult(result);
        }
    }

    private abstract class CompatTask extends AsyncTask<Void, Void, String> {

        /**
         * Store key under which both the asset text and the fetched model array are saved.
         */
        final String key;
        final String assetPath;
        final String url;
        final Repository<ConfigurationEntity> configStore;

        /**
         * The service's application object must implement RepositoryFactory or the cast throws;
         * the tasks are built in onCreate, after the service has its application.
         */
        public CompatTask(String key, String assetPath, String url) {
            RepositoryFactory repositoryFactory = (RepositoryFactory) getApplication();
            this.key = key;
            this.assetPath = assetPath;
            this.url = url;
            this.configStore = repositoryFactory
                    .getRepository(ConfigurationEntity.class);
        }

        /**
         * Returns the raw reply body only when the status is 200, a body exists and its model
         * array was saved; every other outcome returns null.
         */
        protected String fetchRemote() {
            HttpClient client = new DefaultHttpClient();
            try {
                HttpParams httpParameters = client.getParams();
                // Both limits are 20000 ms: 20 seconds to connect and 20 seconds waiting for data
                // on the socket.
                httpParameters.setParameter("http.connection.timeout", 20000);
                httpParameters.setParameter("http.socket.timeout", 20000);
                HttpResponse response = client.execute(new HttpPost(url));
                StatusLine status = response.getStatusLine();
                if (HttpStatus.SC_OK != status.getStatusCode()) {
                    LOG.logLine(status.getReasonPhrase());
                    return null;
                }
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String result = EntityUtils.toString(entity);
                    // A body that is not a JSON object with an allCompatModel array throws here;
                    // the catch below logs it and null is returned, so such a reply never reaches
                    // the model check.
                    saveCompatModels(result);
                    return result;
                }
            } catch (Throwable e) {
                LOG.logThrowableLine(e);
            } finally {
                // Runs on every path, including the early return for a non-200 status, so the
                // client's connections are always released.
                client.getConnectionManager().shutdown();
            }
            return null;
        }

        /**
         * Precedence: on a first run the asset text is stored and kept, but a connected network
         * replaces it with the fetch result, even when that is null. A later run without network
         * returns null, leaving the flag unchanged.
         */
        protected String loadConfig(Void... params) {
            String result = null;
            if (!configStore.exists(key)) {
                InputStream asset = null;
                try {
                    asset = openAsset(CompatService.this, assetPath);
                    if (asset != null) {
                        result = FileUtil.readStream(asset);
                        // The asset text is stored whole, while a fetch stores only the model
                        // array, so the stored value's form depends on where it came from.
                        configStore
                                .createOrUpdate(new ConfigurationEntity(key, result));
                    }
                } catch (Throwable e) {
                    LOG.logThrowableLine(e);
                } finally {
                    // Close errors are ignored because by then the text has been read or the read
                    // has already failed.
                    if (asset != null) {
                        try {
                            asset.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            // The network check happens whether or not the asset was just loaded.
            if (NetworkUtil.isNetworkConnected()) {
                result = fetchRemote();
            }
            return result;
        }

        protected void saveCompatModels(String jsonString)
                throws JSONException {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Only the array is kept, serialized back to JSON text; a missing allCompatModel key
            // throws JSONException.
            JSONArray array = jsonObject.getJSONArray("allCompatModel");
            ConfigurationEntity config = new ConfigurationEntity();
            config.setKey(key);
            config.setValue(array.toString());
            configStore.createOrUpdate(config);
        }

        /**
         * Runs on a worker thread, and the string it returns is handed to onPostExecute on the
         * main thread.
         */
        @Override
        protected String doInBackground(Void... params) {
            return loadConfig(params);
        }
    }

}
