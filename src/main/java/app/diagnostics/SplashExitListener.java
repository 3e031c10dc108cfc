// Ends the platform splash screen as soon as it is allowed to exit: the home screen is already drawn by then.
package app.diagnostics;

import android.window.SplashScreen;
import android.window.SplashScreenView;

public final class SplashExitListener implements SplashScreen.OnExitAnimationListener {
    @Override
    public void onSplashScreenExit(SplashScreenView view) {
        view.remove();
    }
}
