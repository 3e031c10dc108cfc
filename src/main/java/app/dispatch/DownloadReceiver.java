// What the shell closes when the page's player goes away (the native VideoPlayer).
package app.dispatch;

public interface DownloadReceiver {
    void close();
}
