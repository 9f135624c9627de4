/*
 * Checks the generated binding for the plus/minus value view. Setting `verticalValueMargin` and
 * running the pending bindings must give the value view equal start and end margins, for example
 * 12f gives 12 on both sides. Setting it back to null must reset the start margin to 0.
 */
package com.tellalio.android.argus.databinding;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalio.android.argus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewPlusMinusValueBindingImplTest {

    @Test
    public void verticalValueMarginSetsTheValueSideMarginsAndNullResetsThem() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.view_plus_minus_value, null);
        // Built straight on the inflated root with no component, so nothing else binds the layout.
        ViewPlusMinusValueBindingImpl binding = new ViewPlusMinusValueBindingImpl(null, root);

        binding.setVerticalValueMargin(12f);
        // Data binding applies changes on a later frame; this call applies them now so the margins
        // can be read.
        binding.executePendingBindings();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.value.getLayoutParams();
        assertEquals(12, params.getMarginStart());
        assertEquals(12, params.getMarginEnd());

        binding.setVerticalValueMargin(null);
        binding.executePendingBindings();
        assertEquals(0, ((ViewGroup.MarginLayoutParams) binding.value.getLayoutParams()).getMarginStart());
    }
}
