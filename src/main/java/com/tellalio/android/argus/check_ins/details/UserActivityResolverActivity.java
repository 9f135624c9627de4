package com.tellalio.android.argus.check_ins.details;

import android.app.Activity;
import android.os.Bundle;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;

/**
 * Resolves an activity definition (extra "ACTIVITY DEFINITION") to the screen that adds its
 * check-in: the completion screen, with the definition's fixed value when it has a template.
 */
public class UserActivityResolverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityDefinition definition = getIntent().getParcelableExtra("ACTIVITY DEFINITION");
        if (definition != null) {
            CheckIn checkIn = new CheckIn(definition.getType(), definition.getSubtype());
            if (definition.getTemplate() != null) {
                checkIn.setValue(definition.getTemplate().getValue());
            }
            startActivity(CompletionActivity.createIntent(this, checkIn));
        }
        finish();
    }
}
