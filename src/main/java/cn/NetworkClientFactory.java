package cn;

import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;

/**
 * Creates the HTTP connections FileDownloader uses for its downloads (URLConnection based).
 */
public class NetworkClientFactory extends FileDownloadUrlConnection.Creator {
}
