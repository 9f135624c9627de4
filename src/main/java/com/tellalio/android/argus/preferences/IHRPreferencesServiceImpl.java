package com.tellalio.android.argus.preferences;

/** {@link IHRPreferencesImpl} under its service name: the same file, so a value set here is read there. */
public class IHRPreferencesServiceImpl extends IHRPreferencesImpl implements IHRPreferencesService {
}
