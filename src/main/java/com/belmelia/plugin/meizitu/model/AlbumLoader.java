/*
 * Fetches album data over HTTP on background threads and reports results through broadcasts and
 * logs. loadAlbumList reads one page at a time: it POSTs to nextUrl, expects JSON whose "stat" is
 * "1", stores data.next_url as the next page address, turns each entry of data.list into a
 * MeizituAlbum, and broadcasts the list. Because nextUrl is shared state guarded by nextUrlLock,
 * calls run one after another, each using the address left by the previous one. loadAlbumImages
 * fetches one album page as GB2312 HTML and logs the src of every image under the element with id
 * "picture". Both methods decompress gzip bodies and shut down their own HttpClient when done.
 */
package com.belmelia.plugin.meizitu.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AlbumLoader {
	private static final SmartLogger log = LoggerFactory2.getLogger(AlbumLoader.class);
	/**
	 * Created lazily by getInstance under the class lock, so every caller shares one loader and
	 * therefore one nextUrl cursor.
	 */
	private static AlbumLoader instance = null;
	/**
	 * Paging cursor: starts at the first listing page and is replaced after each response with
	 * stat "1". Read and written only while holding nextUrlLock.
	 */
	private String nextUrl = "http://iphone.myzaker.com/zaker/article_telecom.php?app_id=YOUR_APP_ID&for=YOUR_CLIENT_ID";

	/**
	 * Serializes the list-loading threads; without it, two threads could fetch the same page and
	 * both overwrite nextUrl.
	 */
	private final Object nextUrlLock = new Object();

	private AlbumLoader() {
	}
	
	public static AlbumLoader getInstance() {
		synchronized (AlbumLoader.class) {
			if (instance == null) {
				instance = new AlbumLoader();
			}
			return instance;
		}
	}

	/**
	 * Returns at once; the album list arrives later through the LOAD_DATA_DONE broadcast. Each
	 * call asks for the page after the one fetched by the previous call.
	 */
	public void loadAlbumList(final Context context) {
		// The lock is held only while the thread is started; each thread holds nextUrlLock
		// while it reads and updates nextUrl.
		synchronized (this) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (nextUrlLock) {
					// When a response has no next_url, optString stores "", so later calls log
					// "The next url is null" and fetch nothing more.
					if(!TextUtils.isEmpty(nextUrl)) {
						// 校验地址格式
						try {
							// The URL object is built only to validate the address; a malformed
							// nextUrl is left unchanged, so every later call stops here the same
							// way.
							new URL(nextUrl);
						} catch (MalformedURLException e) {
							log.logThrowableLine(e);
							return;
						}
						
						log.logFormat("Connecting to %s\n", nextUrl);
						
						HttpClient httpClient = new DefaultHttpClient();
						// The request is a POST with no body; all parameters travel in the query
						// string of nextUrl.
						HttpPost httpPost = new HttpPost(nextUrl);
						
						HttpResponse httpResponse;
						try {
							httpResponse = httpClient.execute(httpPost);
							StatusLine statusLine = httpResponse.getStatusLine();
							
							if(statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {
								HttpEntity httpEntity = httpResponse.getEntity();
								Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
								InputStream inputStream = null;
								try {
									// The header value is compared case-insensitively, so "GZIP"
									// is also decoded; any other or absent encoding reads the body
									// as is.
									if(contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
										inputStream = new GZIPInputStream(httpEntity.getContent());
									} else {
										inputStream = httpEntity.getContent();
									}
									
									JSONObject resultObject = new JSONObject(FileUtil.readStream(inputStream));
									// getString throws if "stat" is missing; that exception is
									// caught below and only logged, and nextUrl stays as it was.
									String errorCode = resultObject.getString("stat");
									if("1".equals(errorCode)) {
										//解析返回的数据
										JSONObject dataObject = (JSONObject)resultObject.get("data");
										
										//保存下一页地址
										nextUrl = dataObject.optString("next_url");
										
										//如果没有图片列表则直接返回
										if(!dataObject.has("list")) {
											// nextUrl was already replaced above, so a page
											// without "list" still moves the cursor on to the next
											// page.
											log.logLine("No data found");
											return;
										}
										
										//生成图片列表
										ArrayList<MeizituAlbum> albumList = new ArrayList<MeizituAlbum>();
										JSONArray imageArray = (JSONArray)dataObject.getJSONArray("list");
										int imageLength = imageArray.length();
										// An empty list also returns without a broadcast, with the
										// cursor already advanced.
										if(imageLength > 0) {
											for(int i = 0; i < imageLength; i++) {
												JSONObject jsonObject = (JSONObject)imageArray.get(i);
												// Each entry is cast to JSONObject; a non-object
												// entry throws, which aborts the whole page with no
												// broadcast while nextUrl keeps its new value.
												MeizituAlbum meizituAlbum = new MeizituAlbum(jsonObject);
												
												log.logFormat("Get album %s\n", meizituAlbum.toString());
													
												albumList.add(meizituAlbum);
											}
										} else {
											log.logLine("Image list is empty");
											return;
										}
										
										// 广播加载完成的相册列表
										Intent intent = new Intent("com.belmelia.plugin.meizitu.intent.action.LOAD_DATA_DONE");
										// The ArrayList of Serializable albums is attached as a
										// Serializable extra under "meizitu_result_arraylist".
										intent.putExtra("meizitu_result_arraylist", albumList);
										// Sent from the worker thread; receivers registered for
										// this action get the list.
										context.sendBroadcast(intent);
									} else {
										log.logFormat("Request server error: %s\n", errorCode);
									}
								} catch (Exception e) {
									log.logThrowableLine(e);
								} finally {
									if(inputStream != null) {
										try {
											inputStream.close();
										} catch (IOException e) {
											// ignore
										}
									}
								}
							} else {
								// A non-200 status leaves nextUrl unchanged, so the next call
								// retries the same page.
								log.logLine(String.valueOf(statusLine));
							}
						} catch (Exception e) {
							log.logThrowableLine(e);
						} finally {
							// Each call creates its own client, so its connection manager is shut
							// down here on every path, including errors.
							httpClient.getConnectionManager().shutdown();
						}
					} else {
						log.logLine("The next url is null");
					}
					}
				}
			}).start();
		}
	}
	
	/**
	 * Runs without nextUrlLock and never touches nextUrl, so album loads can run in parallel with
	 * each other and with list loads.
	 */
	public void loadAlbumImages(final Context context, final MeizituAlbum album) {
	    new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = album.getURL();
                
                if(!TextUtils.isEmpty(url)) {
                    // 校验地址格式
                    try {
                        new URL(url);
                    } catch (MalformedURLException e) {
                        log.logThrowableLine(e);
                        return;
                    }
                    
                    log.logFormat("Loading album from %s\n", url);
                    
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url);
                    
                    HttpResponse httpResponse;
                    try {
                        httpResponse = httpClient.execute(httpPost);
                        StatusLine statusLine = httpResponse.getStatusLine();
                        
                        if(statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {
                            HttpEntity httpEntity = httpResponse.getEntity();
                            Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                            InputStream inputStream = null;
                            try {
                                if(contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
                                    inputStream = new GZIPInputStream(httpEntity.getContent());
                                } else {
                                    inputStream = httpEntity.getContent();
                                }
                                
                                // The body is decoded as GB2312; the empty base URI leaves
                                // relative src values exactly as written in the page.
                                Document document = Jsoup.parse(inputStream, "gb2312", "");
                                
                                // Selects every img that is a descendant of the element with id
                                // "picture".
                                Elements images = document.select("#picture img");
                                for(Element imageElement : images) {
                                    // The addresses are only written to the log; nothing is
                                    // broadcast or returned.
                                    log.logLine(imageElement.attr("src"));
                                }
                            } catch (Exception e) {
                                log.logThrowableLine(e);
                            } finally {
                                if(inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        // ignore
                                    }
                                }
                            }
                        } else {
                            log.logLine(String.valueOf(statusLine));
                        }
                    } catch (Exception e) {
                        log.logThrowableLine(e);
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                } else {
                    log.logLine("Album url is null");
                }
            }
        }).start();
	}
}
