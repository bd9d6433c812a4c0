/*
 * Writes the downloaded theme image bytes to the given file and opens the preview from that file's
 * absolute path only after the write succeeds; a write error re-enables taps instead.
 */
package callbacks;

import com.dream.inputmethod.sinhala.themes.image_themes.ImageThemesActivity;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The full theme image arrived: it is kept in the file and previewed.
 */
public class ThemeDownloadListener implements OnSuccessListener<byte[]> {
    public final ImageThemesActivity activity;
    public final File file;

    public ThemeDownloadListener(ImageThemesActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onSuccess(byte[] bytes) {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            activity.clickEnabled = true;
            // Returning here keeps a partly written file from being previewed.
            return;
        }
        activity.openPreview(file.getAbsolutePath());
    }
}
