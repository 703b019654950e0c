/*
 * Puts the shared definition screen under this package with no added behavior.
 */
package com.ralrezo.diccionario;

import app.dictionary.ui.DefinitionActivity;

public class DefinicionRapidaActivity extends DefinitionActivity {

}
