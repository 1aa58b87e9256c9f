/*
 * Inflates a banner ImageView and fills it from a source object, choosing by the object's runtime
 * class name. Resource ids, Uris, Files and anything else turned into text go through Picasso,
 * while Bitmaps and BitmapDrawables are set directly. A null or empty source returns the view
 * blank.
 */
package com.app.framework.common.widget.viewpager.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.app.framework.common.widget.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ViewFactory {

    public static ImageView getImageView(Context context, Object url) {
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner, null);

        if (url == null || "".equals("" + url)) {// 网络加载图片路径为空的情况
            return imageView;
        }

        String imageType = url.getClass().getName();
        // A boxed Integer lands here, e.g. 42 becomes "42" and is parsed back to the resource id
        // 42.
        if (imageType.indexOf("Integer") != -1 || imageType.indexOf("int") != -1) {
            Picasso.with(context).load(Integer.parseInt("" + url)).into(imageView);
            return imageView;
        }

        // Tested before the plain Bitmap check, because the BitmapDrawable class name also
        // contains "Bitmap".
        if (imageType.indexOf("android.graphics.drawable.BitmapDrawable") != -1) {
            imageView.setImageDrawable((BitmapDrawable) url);
            return imageView;
        }

        if (imageType.indexOf("Bitmap") != -1) {
            imageView.setImageBitmap((Bitmap) url);
            return imageView;
        }

        // 网络url加载, File加载
        if (imageType.indexOf("Uri") != -1) {
            Picasso.with(context).load((Uri) url).into(imageView);
            return imageView;
        }

        if (imageType.indexOf("File") != -1) {
            Picasso.with(context).load((File) url).into(imageView);
            return imageView;
        }

        // Any other object is turned into text, so a String is loaded as a URL or path.
        Picasso.with(context).load("" + url).into(imageView);

        return imageView;
    }
}
