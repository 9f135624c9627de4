package com.tellalio.android.argus.api;

/** The blog's Retrofit API; no call of it is used yet. */
public interface BlogApi {
}
