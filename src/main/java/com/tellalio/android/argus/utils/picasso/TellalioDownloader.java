package com.tellalio.android.argus.utils.picasso;

import androidx.annotation.NonNull;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttp3Downloader;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Downloads images through the app's API client, so they get its headers and settings. */
public class TellalioDownloader implements Downloader {

    private final OkHttp3Downloader downloader;

    public TellalioDownloader(OkHttpClient client) {
        downloader = new OkHttp3Downloader(client);
    }

    @NonNull
    @Override
    public Response load(@NonNull Request request) throws IOException {
        return downloader.load(request);
    }

    @Override
    public void shutdown() {
        downloader.shutdown();
    }
}
