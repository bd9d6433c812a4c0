package app.theme.list;

import android.content.SharedPreferences;

import com.dream.inputmethod.sinhala.themes.PreviewThemeActivity;
import com.dream.inputmethod.sinhala.themes.ThemesStoreActivity;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves downloaded theme data and opens the theme preview screen.
 */
public class ThemeDownloadSuccessListener implements OnSuccessListener<byte[]>
{
    /**
     * Target file for the downloaded payload.
     */
    public final File outputFile;

    /**
     * File whose path is handed to the preview screen.
     */
    public final File imageFile;

    /**
     * Selected theme index.
     */
    public final String themeIndex;

    /**
     * Owning adapter used for navigation and state updates.
     */
    public final ThemeCategoryAdapter owner;

    /**
     * Creates a new download-success listener.
     *
     * @param owner owning category adapter
     * @param outputFile downloaded payload file
     * @param imageFile file whose path is passed to the preview screen
     * @param themeIndex selected theme index
     */
    public ThemeDownloadSuccessListener(ThemeCategoryAdapter owner, File outputFile,
                                        File imageFile, String themeIndex)
    {
        this.owner = owner;
        this.outputFile = outputFile;
        this.imageFile = imageFile;
        this.themeIndex = themeIndex;
    }

    /**
     * Writes the downloaded bytes and opens the theme preview screen.
     *
     * @param response binary response payload
     */
    @Override
    public void onSuccess(byte[] response)
    {
        byte[] contents = response;
        FileOutputStream fileOutputStream = null;

        try
        {
            fileOutputStream = new FileOutputStream(outputFile);

            BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream);
            outputStream.write(contents);
            // Closing the buffered stream flushes its buffer; without it the bytes could stay
            // unwritten.
            outputStream.close();
        }
        catch (IOException e)
        {
            // A write failure is handled as a failed download, and the preview does not open.
            e.printStackTrace();
            new ThemeDownloadErrorListener(owner, outputFile).onFailure(e);
            return;
        }
        finally
        {
            // The stream stays null when the FileOutputStream constructor itself throws, so there
            // is nothing to close.
            if (fileOutputStream != null)
            {
                try
                {
                    fileOutputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        SharedPreferences.Editor preferencesEditor = owner.preferences.edit();
        PreviewThemeActivity.animatedThemePath = imageFile.getAbsolutePath();
        // themeIndex must parse as an int inside animatedThemes. Otherwise NumberFormatException
        // or ArrayIndexOutOfBoundsException escapes, and ready is never reset.
        PreviewThemeActivity.themeValue = ThemesStoreActivity.animatedThemes[Integer.parseInt(themeIndex)];
        preferencesEditor.apply();
        ThemesStoreActivity.selectedCategoryPosition = 4;
        // Reset before the preview starts, the same way the failure listener resets it.
        owner.ready = true;
        owner.context.startActivity(owner.launchIntent);
    }
}
