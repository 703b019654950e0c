package app.dictionary.ui;

/** Hook that BLogicaBuscar holds for its owner's theme. */
public interface ThemeListener {
}
