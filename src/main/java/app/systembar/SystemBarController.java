/*
 * Declares the operations for controlling system bars: their view, their visibility, their tinting
 * and their inset foreground color.
 */
package app.systembar;

import android.view.ViewGroup;

public interface SystemBarController {
    public ViewGroup getView();
    
    public void setSystemUIVisible(boolean visible);    
    public void setTintStatusBar(boolean tint);
    public void setTintNavigationBar(boolean tint);
    public void setInsetForeground(int color);
}
