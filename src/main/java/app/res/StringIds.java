/*
 * Holds 80 named int values in public static fields that are not final. Each is therefore read at
 * run time, cannot label a switch case, and reflects any assignment made elsewhere. Values rise
 * strictly from 2131689500 to 2131689599, so no two names share a number, and they fall in
 * consecutive runs separated by small gaps. The range lies above every other holder in these
 * files.
 */
package app.res;

/**
 * Being abstract with only static members, the class is not instantiated directly; callers read
 * StringIds.name.
 */
public abstract class StringIds {
    /**
     * The first six fields, app_name through cleanHist, run 2131689500 to 2131689505 with no gaps.
     */
    public static int app_name                    = 2131689500;
    public static int checkMostrarTitulo           = 2131689501;
    public static int checkResaltarFavs            = 2131689502;
    public static int checkResaltarHist            = 2131689503;
    public static int cleanFav                     = 2131689504;
    public static int cleanHist                    = 2131689505;
    /**
     * After cleanHist, the eighteen numbers 2131689506 through 2131689523 belong to no field; the
     * thirty fields from copy_clipboard to save_gdrive then run consecutively from 2131689524 to
     * 2131689553.
     */
    public static int copy_clipboard               = 2131689524;
    public static int datos_vacios                 = 2131689525;
    public static int hello_world                  = 2131689526;
    public static int hint_buscar                  = 2131689527;
    public static int key_back_msg                 = 2131689528;
    public static int lblSugerencias               = 2131689529;
    public static int menuOrdenarFavoritos         = 2131689530;
    public static int menuOrdenarHistorial         = 2131689531;
    public static int msgAskFavoritos              = 2131689532;
    public static int msgAskHistorial              = 2131689533;
    public static int msgBackUpFavQues             = 2131689534;
    public static int msgBackupDenied              = 2131689535;
    public static int msgBackupNotFound            = 2131689536;
    public static int msgBackupSuccess             = 2131689537;
    public static int msgRestoreFavQues            = 2131689538;
    public static int msgRestoreSuccess            = 2131689539;
    public static int msgThanksApps               = 2131689540;
    public static int no_conexion_internet         = 2131689541;
    public static int opcOrdenarFecha              = 2131689542;
    public static int opcOrdenarNombre             = 2131689543;
    public static int palabra_aleatoria            = 2131689544;
    public static int palabra_fav_widget           = 2131689545;
    public static int pregunta_buscar              = 2131689546;
    public static int pregunta_play                = 2131689547;
    public static int question_borrar_historial    = 2131689548;
    public static int question_text               = 2131689549;
    public static int quick_view                   = 2131689550;
    public static int respuesta_afirmativa         = 2131689551;
    public static int respuesta_negativa           = 2131689552;
    public static int save_gdrive                  = 2131689553;
    /**
     * speak at 2131689555 stands alone: 2131689554 before it and 2131689556 after it are not used
     * by any field.
     */
    public static int speak                        = 2131689555;
    /**
     * From strAntonimo to widgetNoFav the 43 values run without a break, 2131689557 to 2131689599,
     * so the difference between any two of them equals their distance in lines; for example,
     * txtAceptar minus strAntonimo is 31.
     */
    public static int strAntonimo                  = 2131689557;
    public static int strCarpetaAnterior           = 2131689558;
    public static int strCarpetaNueva              = 2131689559;
    public static int strMostrarNotificacion       = 2131689560;
    public static int strNoFolders                 = 2131689561;
    public static int strNotas                     = 2131689562;
    public static int strParanonimo                = 2131689563;
    public static int strQuestionReport            = 2131689564;
    public static int strReportWord                = 2131689565;
    public static int strReporting                 = 2131689566;
    public static int strRespaldoExterno           = 2131689567;
    public static int strRespaldoInterno           = 2131689568;
    public static int strSelectFolder              = 2131689569;
    public static int strSinonimo                  = 2131689570;
    public static int strThanksReport              = 2131689571;
    public static int sync_gdrive                  = 2131689572;
    public static int tab_buscar                   = 2131689573;
    public static int tab_favoritos                = 2131689574;
    public static int tab_historial                = 2131689575;
    /**
     * The three tema_ fields take 2131689576, 2131689577 and 2131689578 in turn; the values follow
     * the order of the lines, not any grouping by meaning.
     */
    public static int tema_claro                   = 2131689576;
    public static int tema_darknigth               = 2131689577;
    public static int tema_oscuro                  = 2131689578;
    public static int text_about                   = 2131689579;
    public static int text_borrar_historial        = 2131689580;
    public static int text_pop_cancelar            = 2131689581;
    public static int text_searching               = 2131689582;
    public static int text_starting                = 2131689583;
    public static int text_sync_finish             = 2131689584;
    public static int text_time_out                = 2131689585;
    public static int title_activity_about         = 2131689586;
    public static int titulo_alerta                = 2131689587;
    public static int txtAceptar                   = 2131689588;
    public static int txtExport                    = 2131689589;
    public static int txtLetterSize                = 2131689590;
    public static int txtMostrarDate               = 2131689591;
    public static int txtNotFoundDef               = 2131689592;
    public static int txtOrderAsc                  = 2131689593;
    public static int txtOrderDesc                 = 2131689594;
    public static int txtRestore                   = 2131689595;
    public static int txtWinCancel                 = 2131689596;
    public static int txtWinComparte               = 2131689597;
    public static int widgetNoData                 = 2131689598;
    /**
     * Since the field is not final, a statement such as StringIds.widgetNoFav = 0 elsewhere would
     * change what every later reader gets, and a class compiled against it holds no copy of its
     * own.
     */
    public static int widgetNoFav                  = 2131689599;
}
