/*
 * Dialog that previews an entry's share HTML, as buildPage stores it, in an HtmlTextView with
 * black text, and shares that view when confirmed. The context passed in must be an Activity,
 * since it is cast for the window manager and for error toasts. Both buttons report to the
 * optional resultCallback, TRUE for confirm and FALSE for cancel, and then dismiss the dialog;
 * confirm reports TRUE even when sharing threw. showFullWidth shows the dialog at full screen
 * width with its height wrapping the content.
 */
package app.dictionary.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import app.html.ImageGetter;
import app.model.ResultCallback;
import app.model.WordEntry;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.AppUtils;

public class ShareDialog extends Dialog {

    HtmlTextView shareView;
    Button confirmButton, cancelButton;

    WordEntry item;
    Context context;

    /**
     * Package-visible and null unless the caller sets it; each button checks it before use.
     */
    ResultCallback resultCallback;

    public ShareDialog(Context context, WordEntry item) {
        super(context);

        this.context = context;
        this.item = item;
        setContentView(LayoutIds.ventanacompartirv2);

        shareView = findViewById(ViewIds.webShare);
        confirmButton = findViewById(ViewIds.button1);
        cancelButton = findViewById(ViewIds.button2);
        shareView.setBackgroundResource(DrawableIds.background);
        shareView.setTextColor(context.getResources().getColor(ColorIds.negro));
        shareView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // Sizes the view from the activity's window before the HTML is set.
        AppUtils.measureHtmlView(((Activity) context).getWindowManager(), getContext(), shareView);

        ImageGetter imgGetter = new ImageGetter(shareView);
        shareView.setHtml(item.getShareHtml(), imgGetter);



        setTitle(context.getString(StringIds.txtWinComparte));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure is printed and shown as a toast with its message; the callback and
                // dismissal still follow.
                try {
                    AppUtils appUtils = new AppUtils();
                    appUtils.shareHtmlView(context, shareView);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToastOnMain(((Activity)context),"Error:" + e.getMessage());
                }

                if (resultCallback != null) resultCallback.onResult(Boolean.TRUE);
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultCallback != null) resultCallback.onResult(Boolean.FALSE);
                dismiss();
            }
        });

    }

    public void showFullWidth() {
        //Creamos un nuevo LayoutParams, para obtener una copia de los parámetros actuales
        //del Dialog
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());

        //Indicamos que queremos que el ancho sea MATCH_PARENT (pantalla completa)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //Y por último mostramos el Dialog con show
        this.show();

        //Finalmente establecemos los parámetros en el Window del Dialog para
        //hacer que cambie el tamaño
        getWindow().setAttributes(layoutParams);
    }

}
