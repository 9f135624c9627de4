package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** The server's answer to a receipt upload. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutPlanUpdateSubscribedReceiptModel {
    public boolean success;
}
