/*
 * Holds style resource ids as int compile-time constants in name order. Callers get the literals
 * inlined when compiled, so a changed value reaches a caller only after that caller is recompiled.
 */
package app;

public final class StyleIds {
    public static final int Button = 2131361792;
    public static final int Button2 = 2131361793;
    public static final int Button3 = 2131361794;
    public static final int CharcoalEmerald = 2131361795;
    public static final int CheckBox = 2131361796;
    public static final int EditText = 2131361797;
    public static final int ImageButton = 2131361798;
    public static final int ImageButton2 = 2131361799;
    public static final int ImageButton3 = 2131361800;
    public static final int JetFire = 2131361801;
    public static final int PlatinumIris = 2131361802;
    public static final int ProgressBar = 2131361803;
    public static final int RadioButton = 2131361804;
    public static final int SeaSaltEmerald = 2131361805;
    public static final int SeekBar = 2131361806;
    /**
     * Values step by one up to SeekBar, then jump by six here, so no id can be computed from
     * another by offset.
     */
    public static final int TextView = 2131361812;
    public static final int ToggleButton = 2131361813;
}
