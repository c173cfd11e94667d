/*
 * Gives the shared core classes named constants for the app's view ids, layouts, strings, mipmaps
 * and drawables, each taken from the app's R class. Core code reads these nested classes instead
 * of R, so an app resource used by the core is wired up by one entry here. Every field is a plain
 * alias with the same name as the R field it reads.
 */
package xyz.telvotec.services.core;

import xyz.telvotec.services.owners.R;

/**
 * The app's resources under the names the shared classes use.
 */
public final class AppResources {

    /**
     * View ids the shared screens look up; an id the app's layouts no longer define stops this
     * class from compiling.
     */
    public static final class Ids {
        public static final int about_version = R.id.about_version;
        public static final int adContainer = R.id.adContainer;
        public static final int adView = R.id.adView;
        public static final int codigo = R.id.codigo;
        public static final int default_main_content = R.id.default_main_content;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int drawer_user_image = R.id.drawer_user_image;
        public static final int drawer_user_name = R.id.drawer_user_name;
        public static final int drawer_user_rate = R.id.drawer_user_rate;
        public static final int fecha = R.id.fecha;
        public static final int height_fix = R.id.height_fix;
        public static final int mBarChart = R.id.mBarChart;
        public static final int mLineChart = R.id.mLineChart;
        public static final int mPieChart = R.id.mPieChart;
        public static final int main_title = R.id.main_title;
        public static final int nav_view = R.id.nav_view;
        public static final int swipe_container = R.id.swipe_container;
        public static final int toolbar = R.id.toolbar;
        public static final int tvContent = R.id.tvContent;
        public static final int value_and_duration = R.id.value_and_duration;
        public static final int viewpager_band = R.id.viewpager_band;
        public static final int viewpager_descripcion = R.id.viewpager_descripcion;
        public static final int viewpager_image = R.id.viewpager_image;
    }

    /**
     * Layout resources, aliased the same way as the ids.
     */
    public static final class Layouts {
        public static final int activity_default = R.layout.activity_default;
        public static final int activity_report_default = R.layout.activity_report_default;
        public static final int dialog_about = R.layout.dialog_about;
        public static final int report_custom_marker_view_layout = R.layout.report_custom_marker_view_layout;
    }

    /**
     * A single string resource, read by its R.string name.
     */
    public static final class Strings {
        public static final int loading_report_data = R.string.loading_report_data;
    }

    /**
     * These last two nested classes keep R's lowercase names mipmap and drawable, unlike the
     * capitalised groups above.
     */
    public static final class mipmap {
        public static final int ic_launcher_bw = R.mipmap.ic_launcher_bw;
        public static final int ic_launcher_owners_bw = R.mipmap.ic_launcher_owners_bw;
    }

    /**
     * The owners' list rows use service_owner as the background of business rows and service_item
     * for service rows; the tests check those backgrounds against R directly.
     */
    public static final class drawable {
        public static final int service_item = R.drawable.service_item;
        public static final int service_owner = R.drawable.service_owner;
    }
}
