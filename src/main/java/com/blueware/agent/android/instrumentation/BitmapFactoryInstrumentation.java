/*
 * Static pass-throughs with BitmapFactory's own parameters; each returns BitmapFactory's result
 * unchanged, so a failed decode still comes back as null.
 */
package com.blueware.agent.android.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

/**
 * The agent's BitmapFactory call sites: each decodes as BitmapFactory does.
 */
public final class BitmapFactoryInstrumentation {

    /**
     * The private constructor limits the class to static use.
     */
    private BitmapFactoryInstrumentation() {
    }

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(pathName, options);
    }

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
        return BitmapFactory.decodeResource(res, id, options);
    }

    public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options options) {
        // outPadding and options may be null, as BitmapFactory allows.
        return BitmapFactory.decodeStream(is, outPadding, options);
    }
}
