/*
 * Hosts the app wall by putting a new AppWallFragment into the activity's frame layout.
 */
package com.bratalia.appwall

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class AppWallActivity : AppCompatActivity() {
    private var appWallFragment: AppWallFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_wall)
        val transaction = supportFragmentManager.beginTransaction()
        // The field starts null on each new activity instance, so onCreate takes the branch that
        // creates and commits the fragment.
        if (appWallFragment != null) {
            transaction.hide(appWallFragment!!)
        } else {
            appWallFragment = AppWallFragment()
            transaction.replace(R.id.app_wall_frame_layout, appWallFragment!!)
            transaction.commit()
        }
    }
}
