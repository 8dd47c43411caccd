package com.elrerel.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elrerel.defaultClasses.BaseModel;

import java.util.ArrayList;

/**
 * Laadt een geschaalde afbeelding op een thread van ImageManager en zet hem op de UI thread in
 * elke view die op dat bestand wacht.
 */
public class ImageRunnable implements Runnable {
    private final String path;
    private final int reqWidth;
    private final int reqHeight;
    private final boolean rotateScale;
    private final boolean cache;
    private final ImageView view;
    private final boolean encrypted;

    public ImageRunnable(String path, int reqWidth, int reqHeight, boolean rotateScale, boolean cache, ImageView view, boolean encrypted) {
        this.path = path;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.rotateScale = rotateScale;
        this.cache = cache;
        this.view = view;
        this.encrypted = encrypted;
    }

    @Override
    public void run() {
        // Path and sizes are joined without a separator: "a.png", 100, 200 give "a.png100200".
        // Each size of a file is a separate entry.
        final String identifier = path + reqWidth + reqHeight;
        final Bitmap bitmap = ImageManager.fetchBitmapScaled(path, reqWidth, reqHeight, rotateScale, cache, encrypted);

        // Eerst uit de wachtrij, dan de wachtende views ophalen: een view die daarna komt start een
        // nieuwe aanvraag, of krijgt de afbeelding uit de cache.
        ImageManager.getFilesAlreadyInQueue().remove(identifier);
        // The requesting view comes first, then the views that asked for the same key while this
        // one loaded.
        final ArrayList<ImageView> views = new ArrayList<ImageView>();
        views.add(view);
        ArrayList<ImageView> waitingViews = ImageManager.getImageViewsForFileIdentifier(identifier);
        if (waitingViews != null) {
            views.addAll(waitingViews);
        }

        Activity activity = BaseModel.getActivity();
        // Without an activity, no view receives the bitmap.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list was fixed before posting, so views that ask after this point start
                // their own load.
                for (ImageView imageView : views) {
                    // Alleen een view die nog bij dit bestand hoort krijgt de afbeelding.
                    if (imageView != null && path.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }
}
