// Stand-in for the maker's app-wall configuration (lib.wall.config), which cannot be had here: the toolbar's
// look and the address of the recommendation service, which tries and tests point at a local server.
package lib.wall.config

class AppWallConfig private constructor() {
    var toolbarBackground = "#1E88E5"
    var titleTextColor = "#FFFFFF"
    var title = "精品推荐"
    var backResId = android.R.drawable.ic_menu_revert

    /** The recommendation service; the request's query follows this text. */
    var wallUrl = "https://api.appwall.example/api/Recommendation/getinfo?"

    companion object {
        private val instance = AppWallConfig()

        fun getInstance() = instance
    }
}
