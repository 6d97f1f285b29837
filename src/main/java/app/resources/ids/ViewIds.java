/*
 * Fixed integer resource IDs for three icon views.
 */
package app.resources.ids;

public final class ViewIds {
	public static final int iconTertiary = 2131230946;

	public static final int iconSecondary = 2131230904;

	public static final int iconPrimary = 2131230840;
}
