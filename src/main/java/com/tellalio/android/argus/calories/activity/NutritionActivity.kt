package com.tellalio.android.argus.calories.activity

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.camera.Camera2BasicFragment

/** The nutrition screen: the food camera, which logs today's meals. */
class NutritionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.activity_with_fragment_container })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.activity_with_fragment_container, Camera2BasicFragment.newInstance()).commit()
        }
    }

    /** The food search is started by this activity for the camera: its result goes on to the camera. */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }
}
