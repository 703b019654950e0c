/*
 * Adds no behavior; widget rows build their click intents with this simple name.
 */
package com.ralrezo.diccionario;

import app.dictionary.ui.WidgetReceiver;

public class MyWidgetIntentReceiver extends WidgetReceiver {

}
