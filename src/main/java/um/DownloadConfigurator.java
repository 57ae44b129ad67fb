/*
 * The builder collects the application context and an optional connection factory. build() fixes
 * them in an instance whose only use is init(), which hands both to FileDownloader.
 */
package um;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

/**
 * Download set-up applied once at application start: FileDownloader's download manager gets the
 * connection factory given to the builder.
 */
public class DownloadConfigurator {
    public final Context context;
    public final FileDownloadHelper.ConnectionCreator clientFactory;

    private DownloadConfigurator(DownloadConfiguratorBuilder builder) {
        this.context = builder.context;
        this.clientFactory = builder.clientFactory;
    }

    public static void init(DownloadConfigurator configurator) {
        // Gives FileDownloader's helper the context before the manager is set up.
        FileDownloadHelper.holdContext(configurator.context);
        // FileDownloader reads the maker it holds (setupOnApplicationOnCreate); commit() alone keeps nothing.
        DownloadMgrInitialParams.InitCustomMaker maker = FileDownloader.setupOnApplicationOnCreate((Application) configurator.context);
        // Without a factory, the maker keeps FileDownloader's default connection creator.
        if (configurator.clientFactory != null) {
            maker.connectionCreator(configurator.clientFactory);
        }
        maker.commit();
    }

    public static class DownloadConfiguratorBuilder {
        private final Context context;
        private FileDownloadHelper.ConnectionCreator clientFactory;

        public DownloadConfiguratorBuilder(Context context) {
            // Keeps the application context rather than the one passed in, so the configurator
            // does not hold on to an activity.
            this.context = context.getApplicationContext();
        }

        public DownloadConfiguratorBuilder setClientFactory(FileDownloadHelper.ConnectionCreator clientFactory) {
            this.clientFactory = clientFactory;
            return this;
        }

        public DownloadConfigurator build() {
            return new DownloadConfigurator(this);
        }
    }
}
