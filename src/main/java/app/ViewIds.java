/*
 * Declares sixty view id constants as int literals in name order, with values rising by one from
 * appbase_btn_add to appbase_tv_youtube_channel. Each is a compile-time constant, so a caller gets
 * the number inlined when compiled and may use it as a switch case label. A value edited here
 * reaches a caller only after that caller is recompiled.
 */
package app;

public final class ViewIds {
    /**
     * Names are unique only within this class. The same name in another id class, such as
     * appbase_et_drop_down in LayoutIds, holds a different value and is not interchangeable.
     */
    public static final int appbase_btn_add = 2131034150;
    /**
     * A name and the same name with a _text suffix, such as appbase_btn_add and
     * appbase_btn_add_text, are separate ids one apart, so code matching on a value must use the
     * exact constant.
     */
    public static final int appbase_btn_add_text = 2131034151;
    public static final int appbase_btn_cancel = 2131034152;
    public static final int appbase_btn_cancel_text = 2131034153;
    public static final int appbase_btn_drop_down_expand = 2131034154;
    public static final int appbase_btn_ok = 2131034155;
    public static final int appbase_btn_ok_text = 2131034156;
    public static final int appbase_btn_option = 2131034157;
    public static final int appbase_btn_refresh = 2131034158;
    /**
     * The three appbase_dd_ ids are consecutive, but code should refer to each by name rather than
     * by arithmetic on appbase_dd_app_language.
     */
    public static final int appbase_dd_app_language = 2131034159;
    public static final int appbase_dd_theme = 2131034160;
    public static final int appbase_dd_theme_mode = 2131034161;
    public static final int appbase_et_drop_down = 2131034162;
    public static final int appbase_et_input = 2131034163;
    public static final int appbase_fl_menu_options = 2131034164;
    public static final int appbase_iv_dev_logo = 2131034165;
    public static final int appbase_iv_icon = 2131034166;
    public static final int appbase_iv_loading_spinner = 2131034167;
    public static final int appbase_iv_menu = 2131034168;
    public static final int appbase_iv_title_icon = 2131034169;
    /**
     * Values are written out, not derived from position, so adding a constant renumbers nothing. A
     * new one needs a value not already used here, or two ids would compare equal.
     */
    public static final int appbase_ll_additional_settings = 2131034170;
    public static final int appbase_ll_content = 2131034171;
    public static final int appbase_ll_github = 2131034172;
    public static final int appbase_ll_gp_page = 2131034173;
    public static final int appbase_ll_insta_page = 2131034174;
    public static final int appbase_ll_links_to_other_apps = 2131034175;
    public static final int appbase_ll_menu_options = 2131034176;
    public static final int appbase_ll_options = 2131034177;
    public static final int appbase_ll_outside_popup = 2131034178;
    public static final int appbase_ll_privacy_policy = 2131034179;
    public static final int appbase_ll_rate_app = 2131034180;
    public static final int appbase_ll_share_app = 2131034181;
    public static final int appbase_ll_title = 2131034182;
    public static final int appbase_ll_youtube_channel = 2131034183;
    public static final int appbase_pb_progress = 2131034184;
    public static final int appbase_rb_radiobutton = 2131034185;
    /**
     * appbase_sv is a separate id from appbase_sv_menu_options and appbase_sv_options; a shared
     * name prefix implies no shared value.
     */
    public static final int appbase_sv = 2131034186;
    public static final int appbase_sv_menu_options = 2131034187;
    public static final int appbase_sv_options = 2131034188;
    public static final int appbase_tv_app_developed_by = 2131034189;
    public static final int appbase_tv_app_language = 2131034190;
    public static final int appbase_tv_app_name = 2131034191;
    public static final int appbase_tv_app_package = 2131034192;
    public static final int appbase_tv_app_usage_type = 2131034193;
    public static final int appbase_tv_app_uses_open_source_libs = 2131034194;
    public static final int appbase_tv_app_version = 2131034195;
    public static final int appbase_tv_dev_website = 2131034196;
    public static final int appbase_tv_eula = 2131034197;
    public static final int appbase_tv_github = 2131034198;
    public static final int appbase_tv_gp_page = 2131034199;
    public static final int appbase_tv_insta_page = 2131034200;
    public static final int appbase_tv_message = 2131034201;
    public static final int appbase_tv_privacy_policy = 2131034202;
    public static final int appbase_tv_rate_app = 2131034203;
    public static final int appbase_tv_share_app = 2131034204;
    public static final int appbase_tv_text = 2131034205;
    public static final int appbase_tv_theme = 2131034206;
    public static final int appbase_tv_title = 2131034207;
    public static final int appbase_tv_you_might_also_like = 2131034208;
    /**
     * Last and highest value in this class. Each value here appears once, so no two constants
     * collide as switch labels.
     */
    public static final int appbase_tv_youtube_channel = 2131034209;
}
