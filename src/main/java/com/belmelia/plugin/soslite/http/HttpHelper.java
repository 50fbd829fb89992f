/*
 * Sends requests to a remote HTTP service with Apache HttpClient and returns each response body as
 * a string. uploadRecord posts a multipart form whose payload part depends on a type code, and
 * lets any failure reach its caller. httpGet builds a query string from a map, logs any failure
 * and returns null instead. Both create a new client for each call and shut its connection manager
 * down in a finally block, so calls share no connection state and the class holds only its logger.
 */
package com.belmelia.plugin.soslite.http;

import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpHelper {


    private final static SmartLogger log = LoggerFactory2.getLogger(HttpHelper.class);

    /**
     * Sends sid and datatype as ISO-8859-1 text parts, then adds a payload chosen by sosType: "0"
     * sends audioPath itself as UTF-8 text, "1" or "2" attach the file at that path as image/jpg,
     * "3" attaches it as audio/raw, and any other code sends no payload part. It returns the body
     * only when the status is 200 and an empty string otherwise, so a 500 reply yields "".
     */
    public static String uploadRecord(String sid, String sosType, String audioPath) throws Exception {
        String result = "";
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                HttpVersion.HTTP_1_1);
        String url = "http://api.example/toolkit/sos/sosUp";
        HttpPost httpPost = new HttpPost(url);

        MultipartEntity multipartEntity = new MultipartEntity();
        multipartEntity.addPart("sid",
                new StringBody(sid, "text/plain",Charset.forName("ISO-8859-1")));
        multipartEntity.addPart("datatype",
                new StringBody(sosType, "text/plain",Charset.forName("ISO-8859-1")));
        // case1: text
        if ("0".equals(sosType)) {
            // For text reports audioPath holds the message text itself, not a file path, and it is
            // the only part encoded as UTF-8.
            multipartEntity.addPart("datafiletext",
                    new StringBody(audioPath, "text/plain",Charset.forName("UTF-8")));
        }
        // case 2: image
        else if ("2".equals(sosType) || "1".equals(sosType)) {
            // The file is read only when execute sends the request, so it must still exist at that
            // point.
            File imageFile = new File(audioPath);
            FileBody imgFileBody = new FileBody(imageFile,
                    imageFile.getName(), "image/jpg", "ISO-8859-1");
            multipartEntity.addPart("datafile", imgFileBody);
        }
        // case 3: record
        else if ("3".equals(sosType)) {
            log.debug("Audio record file = " + audioPath);
            File audioFile = new File(audioPath);
            FileBody audioFileBody = new FileBody(audioFile,
                    audioFile.getName(), "audio/raw", "ISO-8859-1");
            multipartEntity.addPart("datafile", audioFileBody);
        }
        httpPost.setEntity(multipartEntity);
        try {
        // Any exception from execute or from reading the body leaves result unset and reaches the
        // caller, after the finally block has shut the client down.
        HttpResponse httpResponse = httpClient.execute(httpPost);
        HttpEntity resEntity = httpResponse.getEntity();
        StatusLine sl = httpResponse.getStatusLine();
        log.debug("POST %s %d %s\n", url, sl.getStatusCode(), sl.getReasonPhrase());
        if (sl.getStatusCode() == 200) {
            InputStream resultStream = resEntity.getContent();
            try {
                result = FileUtil.readStream(resultStream);
            } finally {
                if (resultStream != null) {
                    resultStream.close();
                }
            }
        }
        // The entity is consumed even for non-200 replies, so its content is released before the
        // connection manager shuts down.
        if (resEntity != null) {
            resEntity.consumeContent();
        }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    public static String httpGet(String host, String path,
                                 Map<String, String> params) {
        String result = null;
        try {
            //建立一个新的请求客户端
            HttpParams httpParams = new BasicHttpParams();
            // The connect and read timeouts are both 6 * 1000 = 6000 ms, so a stalled server ends
            // the call after about six seconds with a logged exception and a null result.
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    6*1000);
            HttpConnectionParams.setSoTimeout(httpParams, 6 * 1 * 1000);
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            try {

            httpClient.getParams().setParameter("utf8", "utf-8");
            //设置参数
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();
            if (null == params) {
                return null;
            }
            for (String name : params.keySet()) {
                qparams.add(new BasicNameValuePair(
                        name, params.get(name)));
            }

            // Port -1 makes the URI use the scheme's default port. A slash is always prefixed, so
            // a path that already begins with one ends up with two.
            URI uri = URIUtils.createURI("http", host, -1, "/" + path,
                    URLEncodedUtils.format(qparams, "UTF-8"), null);
            HttpGet httpGet = new HttpGet(uri);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity resultEntity = httpResponse.getEntity();
            InputStream resultStream = resultEntity.getContent();
            try {
                result = FileUtil.readStream(resultStream);
            } finally {
                if (resultStream != null) {
                    try {
                        resultStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Strips a leading byte order mark U+FEFF so callers see the content from its first
            // real character.
            if (result.startsWith("\uFEFF")) {
                result = result.substring(1);
            }
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            log.logThrowableLine(e);
        }
        return result;
    }

}
