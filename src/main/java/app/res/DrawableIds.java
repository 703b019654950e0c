/*
 * Maps names to int values through public static fields of an abstract holder class, with no
 * methods and no logic. The values rise strictly from the first field to the last, 2131230799 to
 * 2131230912, so no two names here share a number. Because the fields are not final, they are not
 * compile-time constants. Each read fetches the current value at run time, the fields cannot be
 * used as switch case labels, and any assignment made elsewhere is seen by every later reader.
 */
package app.res;

/**
 * Abstract and without instance members, so it cannot be instantiated directly; every field is
 * reached as DrawableIds.name.
 */
public abstract class DrawableIds {
    /**
     * The eleven fields from here to bhight run consecutively, 2131230799 through 2131230809, one
     * apart each.
     */
    public static int about                                      = 2131230799;
    public static int apptheme_edit_text_holo_light              = 2131230800;
    public static int apptheme_textfield_activated_holo_light    = 2131230801;
    public static int apptheme_textfield_default_holo_light      = 2131230802;
    public static int apptheme_textfield_disabled_focused_holo_light = 2131230803;
    public static int apptheme_textfield_disabled_holo_light     = 2131230804;
    public static int apptheme_textfield_focused_holo_light      = 2131230805;
    public static int appwidget                                  = 2131230806;
    public static int background                                 = 2131230807;
    public static int bdark                                      = 2131230808;
    public static int bhight                                     = 2131230809;
    /**
     * The value jumps from 2131230809 to 2131230818 here, so the eight numbers 2131230810 through
     * 2131230817 belong to no field in this class; the four fields from here to check then run
     * 2131230818 to 2131230821.
     */
    public static int btn_star_big_off                           = 2131230818;
    public static int btn_star_big_on                            = 2131230819;
    public static int buscar                                     = 2131230820;
    public static int check                                      = 2131230821;
    /**
     * After check at 2131230821 the next value is 2131230841, skipping 19 numbers; diccionariob at
     * 2131230843 is followed by historyic at 2131230846, and from there the 37 fields through menu
     * are consecutive up to 2131230882.
     */
    public static int daynigth                                   = 2131230841;
    public static int diccionario                                = 2131230842;
    public static int diccionariob                               = 2131230843;
    public static int historyic                                  = 2131230846;
    public static int ic_achievement                             = 2131230847;
    public static int ic_action_add                              = 2131230848;
    public static int ic_action_back                             = 2131230849;
    public static int ic_action_cancel                           = 2131230850;
    public static int ic_action_share                            = 2131230851;
    public static int ic_action_view_as_list                     = 2131230852;
    public static int ic_alien                                   = 2131230853;
    public static int ic_balance                                 = 2131230854;
    public static int ic_btn_speak_now                           = 2131230855;
    public static int ic_cleardicc                               = 2131230856;
    public static int ic_copy                                    = 2131230857;
    public static int ic_cross                                   = 2131230858;
    public static int ic_flame                                   = 2131230859;
    public static int ic_folder                                  = 2131230860;
    public static int ic_format_clear_black_24dp                 = 2131230861;
    public static int ic_gif                                     = 2131230862;
    public static int ic_graduate                                = 2131230863;
    public static int ic_language                                = 2131230864;
    public static int ic_launcher                                = 2131230865;
    public static int ic_navdraw                                 = 2131230866;
    public static int ic_note_add_black_24dp                     = 2131230867;
    public static int ic_planet                                  = 2131230868;
    public static int ic_puzzle                                  = 2131230869;
    public static int ic_record_voice_over_black_24dp            = 2131230870;
    public static int ic_refresh                                 = 2131230871;
    public static int ic_science                                 = 2131230872;
    public static int ic_seachdicc                               = 2131230873;
    public static int ic_search_black_24dp                       = 2131230874;
    public static int ic_share                                   = 2131230875;
    public static int ic_space                                   = 2131230876;
    public static int ic_star_border_black_24dp                  = 2131230877;
    public static int ic_translate_black_24dp                    = 2131230878;
    public static int ic_travel                                  = 2131230879;
    public static int ideaword                                   = 2131230880;
    public static int loadmd                                     = 2131230881;
    public static int menu                                       = 2131230882;
    /**
     * Twelve numbers, 2131230883 to 2131230894, are skipped before preview; the thirteen fields
     * from here through scrollbar_vertical_track are consecutive up to 2131230907.
     */
    public static int preview                                    = 2131230895;
    public static int previewfav                                 = 2131230896;
    public static int previewlistafav                            = 2131230897;
    public static int previewsingle                              = 2131230898;
    public static int round_blue                                 = 2131230899;
    public static int round_green                                = 2131230900;
    public static int round_orange                               = 2131230901;
    public static int round_pink                                 = 2131230902;
    public static int round_red                                  = 2131230903;
    public static int round_yellow                               = 2131230904;
    public static int savemd                                     = 2131230905;
    public static int scrollbar_vertical_thumb                   = 2131230906;
    public static int scrollbar_vertical_track                   = 2131230907;
    /**
     * searchic takes the next number, 2131230908, after which 2131230909 and 2131230910 are
     * skipped before widget_default.
     */
    public static int searchic                                   = 2131230908;
    public static int widget_default                             = 2131230911;
    /**
     * widget_preview is the largest value here and stays below the lowest value in ViewIds,
     * 2131296260, while ColorIds and ShortcutIds lie wholly below this class, so no drawable value
     * equals a value in any other holder.
     */
    public static int widget_preview                             = 2131230912;
}
