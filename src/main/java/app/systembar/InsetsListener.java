package app.systembar;

import androidx.core.view.WindowInsetsCompat;

public interface InsetsListener {
	/**
	 * Called with insets of type WindowInsetsCompat; implementations decide how to apply them.
	 */
	public void onInsets(WindowInsetsCompat insets);
}
