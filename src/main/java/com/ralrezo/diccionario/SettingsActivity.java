/*
 * Puts the shared settings screen under this package, unchanged.
 */
package com.ralrezo.diccionario;

public class SettingsActivity extends app.dictionary.ui.SettingsActivity {

}
