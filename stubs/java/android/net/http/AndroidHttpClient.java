// Stand-in for android.net.http.AndroidHttpClient, which Android removed (android-all 15 lacks
// it): it hands the requests on to Apache httpclient, over plain HTTP (httpclient's TLS classes
// clash with the platform's legacy copies, as in ModelUtils.createHttpClient).
package android.net.http;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;

public final class AndroidHttpClient {
    private final CloseableHttpClient client_;

    private AndroidHttpClient(String userAgent) {
        client_ = HttpClients.custom().setUserAgent(userAgent)
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .build();
    }

    public static AndroidHttpClient newInstance(String userAgent, Context context) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client_.execute(request);
    }

    public void close() {
        try {
            client_.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
