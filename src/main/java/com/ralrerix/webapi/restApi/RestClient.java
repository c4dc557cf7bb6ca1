/*
 * Sends one HTTP request through an OkHttp client that all instances share. execute turns the
 * builder's URL, body, method, headers and media type into an OkHttp Request, installs TLS
 * settings on the shared client if the URL needs them, runs the call synchronously and hands the
 * Response to the caller's wrapper. Synchronized static methods replace the shared client rather
 * than change it, and a static flag records whether a socket factory is installed.
 */
package com.ralrerix.webapi.restApi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.ssl.MSTRSecurityException;
import com.ralrerix.utils.ssl.TLSHelper;
import com.ralrerix.webapi.ACMPreferenceReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RestClient {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Both compatible-TLS and cleartext specs are allowed, so one client serves https and http
     * URLs; clients rebuilt from this one keep these specs.
     */
    private static OkHttpClient client = new OkHttpClient.Builder().connectionSpecs(Arrays.asList(ConnectionSpec.COMPATIBLE_TLS,
            ConnectionSpec.CLEARTEXT)).build();
    private String url;
    private Object body;
    private MethodTypes methodTypes = MethodTypes.GET;
    private Map<String, List<String>> headers = new HashMap<>();
    private boolean isTLSEnabled = false;
    private MediaType mediaType = MEDIA_TYPE_JSON;
    private SimpleResponseWrapper responseWrapper;

    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 10 * 1000;
    /**
     * This is not final, and the builder copies it when it is created, so reassigning it changes
     * the read timeout only for builders created afterwards.
     */
    public static int DEFAULT_HTTP_READ_TIMEOUT = 120 * 1000;
    /**
     * Guarded by the class lock; it is set when a socket factory is installed and cleared in
     * execute on SSLException.
     */
    private static boolean isSSLSocketFactorySet = false;

    /**
     * Do not expose this to public, for internal usage only
     */
    RestClient(String url, Object body, MethodTypes methodTypes, Map<String, List<String>> headers,
               boolean isTLSEnabled, MediaType mediaType, SimpleResponseWrapper responseWrapper,
               Integer connectTimeout, Integer readTimeout) {
        this.url = url;
        this.body = body;
        this.methodTypes = methodTypes;
        this.headers = headers;
        this.isTLSEnabled = isTLSEnabled;
        this.mediaType = mediaType;
        this.responseWrapper = responseWrapper;
        // This rebuilds the shared static client, so the timeouts of the most recently constructed
        // RestClient apply to every later call from any instance, including instances built
        // earlier.
        initializeConnection(readTimeout, connectTimeout);
    }

    /**
     * A null connect timeout becomes 10000 ms, while a null read timeout comes from
     * ACMPreferenceReader rather than DEFAULT_HTTP_READ_TIMEOUT; newBuilder carries over the
     * socket factory and connection specs already on the client.
     */
    public static synchronized void initializeConnection(Integer readTimeout, Integer connectTimeout) {
        client = client.newBuilder()
                .connectTimeout(connectTimeout != null ? connectTimeout : DEFAULT_HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout != null ? readTimeout : ACMPreferenceReader.getDIAlternativeSessionRequestTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }

    @Deprecated
    public static synchronized void setSSLSocketFactory(SSLSocketFactory sslSocketFactory){
        if(sslSocketFactory != null){
            client = client.newBuilder().sslSocketFactory(sslSocketFactory).build();
            isSSLSocketFactorySet = true;
        }
    }

    public static synchronized void setSSLSocketFactory(SSLSocketFactory sslSocketFactory, List<TrustManager> trustManagers)
        throws MSTRRestAPIException {
        if(sslSocketFactory != null){
            // The trust manager is resolved before the client is rebuilt, so a lookup failure
            // throws MSTRRestAPIException and leaves both the client and the flag untouched.
            X509TrustManager trustManager = getX509TrustManager(trustManagers);
            client = client.newBuilder().sslSocketFactory(sslSocketFactory, trustManager).build();
            isSSLSocketFactorySet = true;
        }
    }

    /**
     * Returns the first X509TrustManager in the list; a null list, or one with none, falls back to
     * the JVM default, and a failure there is logged and rethrown as MSTRRestAPIException.
     */
    private static X509TrustManager getX509TrustManager(List<TrustManager> trustManagers) throws MSTRRestAPIException {
        if(trustManagers != null) {
            for (TrustManager trustManager : trustManagers) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        }

        try {
            return getDefaultX509TrustManager();
        } catch (KeyStoreException | NoSuchAlgorithmException|IllegalStateException e) {
            Log.logger.logp(Level.SEVERE, RestClient.class.getName(), "getX509TrustManager", "EXCEPTION", e);
            throw  new MSTRRestAPIException("Unable to execute I-Server REST API. This might be caused by configuration failure to retrieve the default truststore.");
        }
    }

    private static X509TrustManager getDefaultX509TrustManager()
            throws NoSuchAlgorithmException, KeyStoreException, IllegalStateException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the JVM's default trust store.
        trustManagerFactory.init((KeyStore) null);

        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // Anything other than exactly one X509TrustManager, for example an empty array, is
        // rejected with IllegalStateException, which getX509TrustManager converts.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
        } else {
            return (X509TrustManager)trustManagers[0];
        }
    }

    static synchronized boolean isSSLSocketFactorySet() {
        return isSSLSocketFactorySet;
    }

    String getUrl() {
        return url;
    }

    Object getBody() {
        return body;
    }

    MethodTypes getMethodTypes() {
        return methodTypes;
    }

    Map<String, List<String>> getHeaders() {
        return headers;
    }

    boolean isTLSEnabled() {
        return isTLSEnabled;
    }

    MediaType getMediaType() {
        return mediaType;
    }

    public SimpleResponseWrapper getResponseWrapper() {
        return responseWrapper;
    }


    public SimpleResponseWrapper execute()
        throws IOException, MSTRRestAPIException {
        // Repeats the builder's checks and also rejects a null method, failing before any network
        // work.
        if (StringUtils.isEmpty(url) || methodTypes == null ||
                responseWrapper == null) {
            throw new IllegalArgumentException("Required properties are not provided");
        }
        RequestBody requestBody = null;
        // The match is on the full media-type string, so "application/octet-stream" takes the
        // stream path, but "application/octet-stream; charset=utf-8" does not and falls to the
        // string branch.
        if (mediaType != null && MediaTypes.APPLICATION_OCTET_STREAM.getValue().equals(mediaType.toString())) {
            if (!(body instanceof InputStream)) {
                throw new IllegalArgumentException("Mismatch Content-Type 'application/octet-stream' and body type");
            } else {
                requestBody = new IServerStreamRequestBody(mediaType, (InputStream) body);
            }
        } else if (body instanceof String && StringUtils.isNotEmpty((String)body)) {
            // A null or empty string body leaves requestBody null; a media type that failed to
            // parse arrives here as null and is replaced by JSON with UTF-8.
            requestBody = RequestBody.create(mediaType != null ? mediaType : MEDIA_TYPE_JSON, (String)body);
        }
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                List<String> values = entry.getValue();
                // Each value becomes its own header line, so a key with two values sends two
                // headers, and keys with null or empty lists send nothing.
                if (values != null && values.size() > 0) {
                    for (String value : values) {
                        builder.addHeader(entry.getKey(), value);
                    }
                }
            }
        }
        // GET ignores requestBody. For POST, PUT and PATCH, OkHttp rejects a null body, so those
        // methods need a stream or a non-empty string body, while DELETE accepts none.
        switch (methodTypes) {
            case GET:
                builder.get();
                break;
            case POST:
                builder.post(requestBody);
                break;
            case PUT:
                builder.put(requestBody);
                break;
            case DELETE:
                builder.delete(requestBody);
                break;
            case PATCH:
                builder.patch(requestBody);
                break;
        }
        Request request = builder.build();
        String msg = "url: " + request.url().url().toString() + "request pid: " + request.headers().get("X-MSTR-ISERVER-PROJECT-ID");
        Log.logger.logp(Level.FINE, RestClient.class.getName(), "execute", msg);
        try {
            TLSHelper tlsHelper = TLSHelper.getInstance();
            // The shared client gets TLS settings only when TLSHelper reports that the URL needs
            // them and no factory is installed yet; after that, requests skip this step until an
            // SSLException clears the flag.
            if(tlsHelper.requireSecure(url) && !RestClient.isSSLSocketFactorySet() ){
                RestClient.setSSLSocketFactory(tlsHelper.getSocketFactory(), tlsHelper.getTrustManagers());
            }
        } catch (MSTRSecurityException e) {
            throw new MSTRRestAPIException(e);
        }
        try
        {
            IServerRestClientExtendSessionTTL.getInstance().extendTtlsByIdleTimeoutRestAPI(request);
            // The call blocks until it completes; the wrapper from the builder receives the
            // Response and is itself the return value.
            Response r = client.newCall(request).execute();
            responseWrapper.setResponse(r);
            return responseWrapper;
        }
        catch(SSLException e)
        {
            // force the socket factory to be set up again on the next request
            synchronized(RestClient.class){
                // The flag is static, so one SSL failure makes the next secure request from any
                // instance reinstall TLSHelper's factory; the caught exception is then rethrown.
                isSSLSocketFactorySet = false;
            }
            throw e;
        }

    }

    @Override
    public String toString() {
        return "RestClient{" +
                "url='" + url + '\'' +
                ", body='" + body + '\'' +
                ", methodTypes=" + methodTypes +
                ", headers=" + headers +
                ", isTLSEnabled=" + isTLSEnabled +
                ", mediaType=" + mediaType +
                ", responseWrapper=" + responseWrapper +
                '}';
    }
}
