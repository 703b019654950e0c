/*
 * Puts the shared process-text activity under this package, unchanged.
 */
package com.ralrezo.diccionario;

import app.dictionary.ui.ProcessTextActivity;

public class ProcessText extends ProcessTextActivity {

}
