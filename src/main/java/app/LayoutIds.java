/*
 * Gives names to int values, each one higher than the one before, from appbase_cv_about to
 * appbase_popup_tm_center_big. Nothing in the class is computed at run time, and it holds no
 * state. Code in this document reads only appbase_cv_about, which AppInfoView hands to its
 * inflater to build the About screen. The remaining names are used elsewhere, or not at all.
 */
package app;

/**
 * Compile-time int constants, copied into every class that reads them, so changing a value means
 * rebuilding those readers. appbase_et_drop_down has the same name as a field in ViewIds but a
 * different value.
 */
public final class LayoutIds {
    /**
     * The About layout that AppInfoView inflates into itself.
     */
    public static final int appbase_cv_about = 2131165184;
    public static final int appbase_cv_settings = 2131165185;
    public static final int appbase_cv_tmll = 2131165186;
    public static final int appbase_cv_tmsll = 2131165187;
    public static final int appbase_cv_tsll = 2131165188;
    /**
     * TestApp.choose clicks through ViewIds.appbase_et_drop_down, not this value, so changing this
     * one leaves the drop-down tests unaffected.
     */
    public static final int appbase_et_drop_down = 2131165189;
    public static final int appbase_ll_ic_title = 2131165190;
    public static final int appbase_menu_opt_ic = 2131165191;
    public static final int appbase_menu_options = 2131165192;
    public static final int appbase_popup_ask = 2131165193;
    public static final int appbase_popup_btn_add = 2131165194;
    public static final int appbase_popup_btn_cancel = 2131165195;
    public static final int appbase_popup_btn_cancel_ok = 2131165196;
    public static final int appbase_popup_chooser_input = 2131165197;
    public static final int appbase_popup_ci_opt = 2131165198;
    public static final int appbase_popup_ci_opt_ic = 2131165199;
    public static final int appbase_popup_custom = 2131165200;
    public static final int appbase_popup_error = 2131165201;
    public static final int appbase_popup_info = 2131165202;
    public static final int appbase_popup_input = 2131165203;
    public static final int appbase_popup_please_wait = 2131165204;
    public static final int appbase_popup_progress = 2131165205;
    public static final int appbase_popup_tm = 2131165206;
    public static final int appbase_popup_tm_center_big = 2131165207;
}
