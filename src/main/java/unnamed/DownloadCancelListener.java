/*
 * Finishes the activity of the given PageDownloadTask when the user cancels the download progress
 * dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
    private PageDownloadTask task;

    DownloadCancelListener(final PageDownloadTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        task.umbrella.finish();
    }
}
