package com.tellalio.android.argus.dateTimePicker

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The date (ms since the epoch) chosen in a date picker, shared by the screens of one activity. */
class DatePickerViewModel : ViewModel() {
    val selectedDate: LiveData<Long> = MutableLiveData()
}
