package com.bratalia.appwall

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class AppWallActivity : AppCompatActivity() {
    private var appWallFragment: AppWallFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_wall)
        val appWallFm = supportFragmentManager.beginTransaction()
        if (appWallFragment != null) {
            appWallFm.hide(appWallFragment!!)
        } else {
            // The fragment fills app_wall_frame_layout; commit is queued, so it attaches after
            // onCreate returns.
            appWallFragment = AppWallFragment()
            appWallFm.replace(R.id.app_wall_frame_layout, appWallFragment!!)
            appWallFm.commit()
        }
    }
}
