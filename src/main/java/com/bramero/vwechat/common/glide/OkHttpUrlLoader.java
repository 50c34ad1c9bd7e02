/*
 * Plugs OkHttp into Glide for GlideUrl models. The Factory supplies an OkHttpClient and build
 * wraps it in a loader. buildLoadData then wraps each URL in an OkHttpStreamFetcher, which does
 * the network read. One client serves every loader built from a factory, and factories made with
 * the no-argument constructor all share one client.
 */
package com.bramero.vwechat.common.glide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final OkHttpClient client;

    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(
            @NonNull GlideUrl model,
            int width,
            int height,
            @NonNull Options options) {
        // The GlideUrl itself is the cache key; width, height and options do not affect the
        // request.
        return new LoadData<>(model, new OkHttpStreamFetcher(client, model));
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        // Accepts every GlideUrl, so this loader never turns down a URL model.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        /**
         * Lazily built client reused by every Factory made with the no-argument constructor;
         * volatile for the double-checked lock in getSharedClient.
         */
        private static volatile OkHttpClient sharedClient;

        private final OkHttpClient client;

        /** Constructor for a new Factory that runs requests using a static singleton client. */
        public Factory() {
            this(getSharedClient());
        }

        /**
         * Lazily initializes the {@link OkHttpClient} used for this loader.
         *
         * @return the shared OkHttpClient
         */
        private static OkHttpClient getSharedClient() {
            if (sharedClient == null) {
                synchronized (Factory.class) {
                    if (sharedClient == null) {
                        sharedClient = new OkHttpClient();
                    }
                }
            }
            return sharedClient;
        }

        /** Constructor for a new Factory that runs requests using given client. */
        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Each build returns a new loader, but all of them share this factory's client.
            return new OkHttpUrlLoader(client);
        }

        /**
         * Nothing is released, so the shared client stays alive for later factories.
         */
        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
