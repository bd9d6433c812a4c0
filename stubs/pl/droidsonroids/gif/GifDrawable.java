// Stand-in for the animated GIF library, whose native decoder can't load on a JVM: a drawable of
// the GIF's first frame.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(String filePath) throws IOException {
        super(null, BitmapFactory.decodeFile(filePath));
        check(filePath);
    }

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, BitmapFactory.decodeResource(res, id));
        check("resource " + id);
    }

    private void check(String source) throws IOException {
        // Any image BitmapFactory can decode passes this check, while the library throws on data
        // that is not GIF.
        if (getBitmap() == null) {
            throw new IOException("Not a GIF image: " + source);
        }
    }
}
