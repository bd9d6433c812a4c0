/*
 * Decodes the image whose Uri arrives as "image-path" and lets the user position a crop frame over
 * it. If the image can't be read, the screen finishes as cancelled. CropAreaView keeps the frame
 * in image pixels, draws the image scaled to fit, shades everything outside the frame, and moves
 * the frame by drags. Done crops the framed area, scales it to outputX by outputY (default 720 by
 * 480), and hands it over through the static AdjustBrightnessActivity.sourceBitmap; the result
 * Intent itself carries nothing.
 */
package com.dream.inputmethod.sinhala.themes.image_crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.themes.AdjustBrightnessActivity;

import common.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picked image: the user drags a frame of the requested aspect over it, and the framed
 * area, scaled to the requested size, goes on to the brightness screen.
 */
public class CropImageActivity extends BaseActivity {
    public CropAreaView cropView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        cropView = findViewById(R.id.crop_area_view);
        Intent intent = getIntent();
        Bitmap bitmap = null;
        Uri uri = intent.getParcelableExtra("image-path");
        if (uri != null) {
            // try-with-resources closes the stream. An IOException or SecurityException leaves
            // bitmap null, and so does data that decodeStream can't decode; both are treated as a
            // cancel below.
            try (InputStream stream = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The default 3:2 aspect matches the default 720 by 480 output, so the frame and the
        // output share a shape unless the extras say otherwise.
        cropView.setImage(bitmap, intent.getIntExtra("aspectX", 3), intent.getIntExtra("aspectY", 2));
        findViewById(R.id.crop_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = getIntent();
                // The crop is passed through a static field rather than the result Intent, so the
                // caller has to read AdjustBrightnessActivity.sourceBitmap after RESULT_OK.
                AdjustBrightnessActivity.sourceBitmap = cropView.crop(data.getIntExtra("outputX", 720),
                        data.getIntExtra("outputY", 480));
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        });
    }

    /**
     * Shows the image fitted to the view with the crop frame over it; a drag moves the frame.
     */
    public static class CropAreaView extends View {
        /**
         * Set only by setImage. Until then, onDraw draws nothing and touches are declined.
         */
        public Bitmap bitmap;
        /** The frame, in the image's own pixels. */
        public final RectF area = new RectF();
        /**
         * Translucent black laid over the parts of the image outside the frame.
         */
        public final Paint shade = new Paint();
        public final Paint border = new Paint();
        /**
         * lastX and lastY hold the previous touch point in view pixels; each move is applied as
         * the difference from it.
         */
        public float lastX;
        public float lastY;

        public CropAreaView(Context context, AttributeSet attrs) {
            super(context, attrs);
            shade.setColor(0x99000000);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(Color.WHITE);
            border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        }

        /**
         * Starts with the largest frame of aspectX:aspectY that fits, centred.
         */
        public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
            this.bitmap = bitmap;
            // Tries full width first and falls back to full height. Example: a 1000x500 image at
            // 3:2 gives width 1000 and height 666.7, which is over 500. So height becomes 500 and
            // width 750, giving left 125 and top 0.
            float width = bitmap.getWidth();
            float height = width * aspectY / aspectX;
            if (height > bitmap.getHeight()) {
                height = bitmap.getHeight();
                width = height * aspectX / aspectY;
            }
            float left = (bitmap.getWidth() - width) / 2;
            float top = (bitmap.getHeight() - height) / 2;
            area.set(left, top, left + width, top + height);
            invalidate();
        }

        public float scale() {
            // The smaller ratio lets the whole image fit. The image is drawn from the top-left
            // corner, not centred. Example: a 1080x1920 view and a 2000x1000 image give min(0.54,
            // 1.92) = 0.54.
            return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        }

        /**
         * Moves the frame by (dx, dy) image pixels, keeping it inside the image.
         */
        public void moveArea(float dx, float dy) {
            // Limits dx to between -left and width - right, so the frame can't leave the image.
            // The frame's size never changes after setImage.
            dx = Math.max(-area.left, Math.min(bitmap.getWidth() - area.right, dx));
            dy = Math.max(-area.top, Math.min(bitmap.getHeight() - area.bottom, dy));
            area.offset(dx, dy);
            invalidate();
        }

        public Bitmap crop(int outputX, int outputY) {
            Rect frame = new Rect();
            // createBitmap needs whole-pixel bounds, so the float frame is rounded first.
            area.round(frame);
            Bitmap cropped = Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
            // The result is exactly outputX by outputY, with filtering. It is stretched if the
            // frame's aspect differs from the output's.
            return Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            float scale = scale();
            canvas.save();
            // The bitmap and the shading are drawn in image coordinates under this scale so they
            // line up. The border is drawn after restore, with coordinates scaled by hand, so its
            // stroke width stays in screen pixels.
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Four strips, above, below, left and right of the frame, that don't overlap, so the
            // shade has the same darkness everywhere.
            canvas.drawRect(0, 0, bitmap.getWidth(), area.top, shade);
            canvas.drawRect(0, area.bottom, bitmap.getWidth(), bitmap.getHeight(), shade);
            canvas.drawRect(0, area.top, area.left, area.bottom, shade);
            canvas.drawRect(area.right, area.top, bitmap.getWidth(), area.bottom, shade);
            canvas.restore();
            canvas.drawRect(area.left * scale, area.top * scale, area.right * scale, area.bottom * scale, border);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) {
                return false;
            }
            // Only ACTION_MOVE moves the frame; ACTION_DOWN just records the start point below.
            // Dividing by scale() turns view pixels into image pixels.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                moveArea((event.getX() - lastX) / scale(), (event.getY() - lastY) / scale());
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
