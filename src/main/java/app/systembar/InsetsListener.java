package app.systembar;

import androidx.core.view.b0_2;

public interface InsetsListener {
	/**
	 * Called with insets of type b0_2; implementations decide how to apply them.
	 */
	public void onInsets(b0_2 insets);
}
