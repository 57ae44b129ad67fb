/*
 * Gives FileDownloader URLConnection-based connections whose status code is reported as 200 when
 * the opened connection is not HTTP.
 */
package cn;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Creates the HTTP connections FileDownloader uses for its downloads (URLConnection based).
 * A local address (file://, as the Storage stand-in hands out) has no status line; once it is
 * opened it answers as a server's 200, which FileDownloader requires before it reads a file.
 */
public class NetworkClientFactory extends FileDownloadUrlConnection.Creator {

    @Override
    public FileDownloadConnection create(String url) throws IOException {
        return new FileDownloadUrlConnection(url) {
            @Override
            public int getResponseCode() throws IOException {
                // mConnection is the URLConnection opened for url. An http or https address gives
                // an HttpURLConnection and its real code; any other scheme, such as file:, always
                // reports HTTP_OK.
                return mConnection instanceof HttpURLConnection ? super.getResponseCode() : HttpURLConnection.HTTP_OK;
            }
        };
    }
}
