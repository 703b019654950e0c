/*
 * Holds 126 named int values in public static fields that are not final, so readers get the
 * current value at run time and the fields cannot be switch case labels. Values rise strictly from
 * 2131296260 to 2131296562, giving each name its own number. Many gaps break the sequence, so the
 * 126 fields cover far fewer than the 303 numbers in that span. The whole range sits above
 * DrawableIds' largest value and below LayoutIds' smallest.
 */
package app.res;

/**
 * Abstract with static members only, so there is no instance to create; fields are read as
 * ViewIds.name.
 */
public abstract class ViewIds {
    /**
     * The ten Mnu fields run consecutively, 2131296260 to 2131296269; the next value, adpCodigo at
     * 2131296327, skips 57 numbers, the widest gap in the class.
     */
    public static int MnuNewFolderFav                  = 2131296260;
    public static int MnuOpc1                          = 2131296261;
    public static int MnuOpc2                          = 2131296262;
    public static int MnuOpc3                          = 2131296263;
    public static int MnuOpc4                          = 2131296264;
    public static int MnuOpc6                          = 2131296265;
    public static int MnuOpc7                          = 2131296266;
    public static int MnuOpc8                          = 2131296267;
    public static int MnuOrderFavs                     = 2131296268;
    public static int MnuOrderHist                     = 2131296269;
    public static int adpCodigo                        = 2131296327;
    public static int adpDescrip                       = 2131296328;
    /**
     * banner at 2131296333 follows four unused numbers after adpDescrip; the next field comes two
     * above it at 2131296335.
     */
    public static int banner                           = 2131296333;
    public static int bettermovementmethod_highlight_background_span = 2131296335;
    /**
     * The eleven fields from btnDayNigth to button2 run without a gap, 2131296338 to 2131296348.
     */
    public static int btnDayNigth                      = 2131296338;
    public static int btnExportarData                  = 2131296339;
    public static int btnImportarData                  = 2131296340;
    public static int btnOK                            = 2131296341;
    public static int btnRandomWord                    = 2131296342;
    public static int btnSpeak                         = 2131296343;
    public static int btnTabBuscar                     = 2131296344;
    public static int btnTabCerrar                     = 2131296345;
    public static int btnTabHistorial                  = 2131296346;
    public static int button1                          = 2131296347;
    public static int button2                          = 2131296348;
    /**
     * After button2 the numbers 2131296349 and 2131296350 are unused; the four check fields then
     * run 2131296351 to 2131296354.
     */
    public static int checkHighFavs                    = 2131296351;
    public static int checkHighHist                    = 2131296352;
    public static int checkShowDate                    = 2131296353;
    public static int checkTittle                     = 2131296354;
    public static int colorSubrayado                   = 2131296359;
    public static int content                          = 2131296360;
    /**
     * Eight numbers, 2131296361 to 2131296368, separate content from drawer_frame, and 2131296372
     * is skipped between drawer_layout_nav and edit_search.
     */
    public static int drawer_frame                     = 2131296369;
    public static int drawer_layout                    = 2131296370;
    public static int drawer_layout_nav                = 2131296371;
    public static int edit_search                      = 2131296373;
    public static int empty_view                       = 2131296374;
    public static int empty_view_fav                   = 2131296375;
    public static int empty_view_historial             = 2131296376;
    /**
     * header at 2131296383 is seven above empty_view_historial, skipping six numbers; idseparador
     * at 2131296390 is six above heading.
     */
    public static int header                           = 2131296383;
    public static int heading                          = 2131296384;
    public static int idseparador                      = 2131296390;
    /**
     * The fifteen fields from image to img_share are consecutive, 2131296392 to 2131296406, with
     * 2131296391 unused just before.
     */
    public static int image                            = 2131296392;
    public static int imageView                        = 2131296393;
    public static int imageView2                       = 2131296394;
    public static int imageView3                       = 2131296395;
    public static int imgFolder                        = 2131296396;
    public static int imgIcNavigation                  = 2131296397;
    public static int imgLogo                          = 2131296398;
    public static int img_back                         = 2131296399;
    public static int img_buscar                       = 2131296400;
    public static int img_clear                        = 2131296401;
    public static int img_clearhist                    = 2131296402;
    public static int img_dot                          = 2131296403;
    public static int img_favorito                     = 2131296404;
    public static int img_folder                       = 2131296405;
    public static int img_share                        = 2131296406;
    /**
     * italic and lblShotNotify each follow a single unused number, 2131296407 and 2131296409
     * respectively.
     */
    public static int italic                           = 2131296408;
    public static int lblShotNotify                    = 2131296410;
    public static int lblShotNotifyTime                = 2131296411;
    public static int left_drawer                      = 2131296412;
    /**
     * listViewWidget at 2131296417 follows four unused numbers after left_drawer; lista_favoritos
     * skips one more, and the eight fields through lyprincipal then run to 2131296426.
     */
    public static int listViewWidget                   = 2131296417;
    public static int lista_favoritos                  = 2131296419;
    public static int lista_historial                  = 2131296420;
    public static int lsdefiniciones                   = 2131296421;
    public static int lyAbout                          = 2131296422;
    public static int lyCabecera1                      = 2131296423;
    public static int lyCabecera2                      = 2131296424;
    public static int lycabgroup                       = 2131296425;
    public static int lyprincipal                      = 2131296426;
    /**
     * From negrita onward the gaps widen: 2131296430, 2131296434, 2131296440 and 2131296442 are
     * separated by three, five and one unused numbers.
     */
    public static int negrita                          = 2131296430;
    public static int notaTextView                     = 2131296434;
    public static int pager                            = 2131296440;
    public static int progressBar                      = 2131296442;
    public static int progressUpdate                   = 2131296443;
    public static int remove                           = 2131296447;
    public static int rootFl                           = 2131296450;
    /**
     * scrollView1 at 2131296455 is followed by ten unused numbers before seekBarLetra at
     * 2131296466, then five before space and nine before swPublicDir.
     */
    public static int scrollView1                      = 2131296455;
    public static int seekBarLetra                     = 2131296466;
    public static int space                            = 2131296472;
    public static int swPublicDir                      = 2131296482;
    public static int swShowNotificaciones             = 2131296483;
    public static int tab1                             = 2131296484;
    public static int tab2                             = 2131296485;
    public static int tab3                             = 2131296486;
    /**
     * tagTextView at 2131296488 precedes the second-largest gap in the class: eighteen numbers,
     * 2131296489 to 2131296506, go unused before textView2.
     */
    public static int tagTextView                      = 2131296488;
    public static int textView2                        = 2131296507;
    public static int themeColor                       = 2131296508;
    public static int titulo                           = 2131296513;
    /**
     * The sixteen fields from txtMostrarFechaHora to txt_nota are consecutive, 2131296516 to
     * 2131296531; 2131296514 and 2131296515 go unused just before them.
     */
    public static int txtMostrarFechaHora              = 2131296516;
    public static int txtMostrarFechaLista             = 2131296517;
    public static int txtReportWord                    = 2131296518;
    public static int txtResaltarFavs                  = 2131296519;
    public static int txtResaltarHist                  = 2131296520;
    public static int txtShowTittle                    = 2131296521;
    public static int txtTamanioLetra                  = 2131296522;
    public static int txtTimeRandom                    = 2131296523;
    public static int txtTitleAbout                    = 2131296524;
    public static int txtTituloAbout                   = 2131296525;
    public static int txtTituloPalabra                 = 2131296526;
    public static int txt_fecha_consultado             = 2131296527;
    public static int txt_firstletter                  = 2131296528;
    public static int txt_header                       = 2131296529;
    public static int txt_nombre                       = 2131296530;
    public static int txt_nota                         = 2131296531;
    /**
     * underline follows one unused number, and after a further gap of three the ten
     * view_action_mode fields run consecutively from 2131296537 to 2131296546.
     */
    public static int underline                        = 2131296533;
    public static int view_action_mode_hablar          = 2131296537;
    public static int view_action_mode_popup_blue      = 2131296538;
    public static int view_action_mode_popup_clear_format = 2131296539;
    public static int view_action_mode_popup_favoritos = 2131296540;
    public static int view_action_mode_popup_green     = 2131296541;
    public static int view_action_mode_popup_orange    = 2131296542;
    public static int view_action_mode_popup_pink      = 2131296543;
    public static int view_action_mode_popup_search    = 2131296544;
    public static int view_action_mode_popup_translate = 2131296545;
    public static int view_action_mode_popup_yellow    = 2131296546;
    /**
     * Four numbers, 2131296547 to 2131296550, go unused before webDefinicion; the four web fields
     * are consecutive up to 2131296554.
     */
    public static int webDefinicion                    = 2131296551;
    public static int webShare                         = 2131296552;
    public static int webview1                         = 2131296553;
    public static int webviewcontenedor                = 2131296554;
    /**
     * After 2131296555 is skipped, the seven widget fields run to 2131296562, the largest value
     * here and still below LayoutIds' smallest, 2131492892.
     */
    public static int widget                           = 2131296556;
    public static int widget_button_clipboard          = 2131296557;
    public static int widget_button_dic                = 2131296558;
    public static int widget_button_fav                = 2131296559;
    public static int widget_button_random             = 2131296560;
    public static int widget_button_share              = 2131296561;
    /**
     * As with every field here, an assignment such as ViewIds.widget_image = 0 made anywhere would
     * be seen by every later read, because none of these fields is final.
     */
    public static int widget_image                     = 2131296562;
}
