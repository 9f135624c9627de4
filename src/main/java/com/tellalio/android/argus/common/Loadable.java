package com.tellalio.android.argus.common;

/** A screen or model that shows a loading indicator while work runs. */
public interface Loadable {
    void setLoadingVisible(boolean visible);
}
