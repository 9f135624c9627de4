/*
 * Callback contract letting a caller request removal of a medicine item by its position.
 */
package com.tellalio.android.argus.v3logger.form.meds;

public interface DeleteMedicineItemInterface {

    void onDeleteItem(int itemAtPosition);

}
