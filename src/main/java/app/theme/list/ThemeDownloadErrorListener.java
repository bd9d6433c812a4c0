package app.theme.list;

import android.widget.Toast;

import app.util.RuntimeUtils;

import com.dream.inputmethod.sinhala.R;
import com.google.android.gms.tasks.OnFailureListener;

import java.io.File;

/**
 * Releases download state when a theme download fails.
 */
public class ThemeDownloadErrorListener implements OnFailureListener
{
    /**
     * Owning adapter used for UI callbacks and state reset.
     */
    public final ThemeCategoryAdapter owner;

    /**
     * Download target file that is removed on failure.
     */
    public final File file;

    /**
     * Creates a new download-error listener.
     *
     * @param owner owning category adapter
     * @param file download target file
     */
    public ThemeDownloadErrorListener(ThemeCategoryAdapter owner, File file)
    {
        this.owner = owner;
        this.file = file;
    }

    /**
     * Removes partially downloaded data and returns the adapter to interactive mode.
     *
     * @param error failure details
     */
    @Override
    public void onFailure(Exception error)
    {
        // The toast is shown first, so the user is told even if the file cleanup below throws.
        RuntimeUtils.showToastFromResource(owner.context, R.string.theme_download_failed,
                Toast.LENGTH_LONG);

        // The file may not exist if the failure came before anything was written. The result of
        // delete is not checked.
        if (file.exists())
        {
            file.delete();
        }

        // Both outcomes end with ready back at true.
        owner.ready = true;
    }
}
