package com.tellalio.android.argus.authentication

/** The IHR flavour's sign-in hand-off; it opens the same start screen. */
class IHRSignInHandler : SignInHandler()
