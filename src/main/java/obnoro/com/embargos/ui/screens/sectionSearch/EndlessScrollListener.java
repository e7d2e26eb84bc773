package obnoro.com.embargos.ui.screens.sectionSearch;

/**
 * The search result tabs' name for the Home tabs' EndlessScrollListener (same behaviour).
 */
public abstract class EndlessScrollListener extends obnoro.com.embargos.ui.screens.sectionHome.EndlessScrollListener {
}
