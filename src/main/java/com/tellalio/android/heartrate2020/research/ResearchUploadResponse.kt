package com.tellalio.android.heartrate2020.research

/** The server's answer to an upload: where the file is stored. */
data class ResearchUploadResponse(val uri: String)
