package de.dalbevik.myzel.wear;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import de.dalbevik.myzel.link.android.RfcommKt;

import unnamed.AndroidSupport;
import unnamed.AppContent;
import unnamed.BaseActivity;
import unnamed.ComposableContent;
import unnamed.ContentDefaults;
import unnamed.ContentView;
import unnamed.Installs;
import unnamed.LifecycleSupport;
import unnamed.PendingConfirmation;
import unnamed.ViewModelSupport;
import unnamed.WearState;

public final class MainActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComposableContent content = AppContent.main;
        // A content view kept from an earlier creation of the window is reused and only given new
        // content.
        View childAt = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ContentView existing = childAt instanceof ContentView ? (ContentView) childAt : null;
        if (existing != null) {
            existing.setParentCompositionContext(null);
            existing.setContent(content);
            return;
        }
        ContentView view = new ContentView(this);
        view.setParentCompositionContext(null);
        view.setContent(content);
        // Register this activity as lifecycle, view model and saved state owner of the window
        View decorView = getWindow().getDecorView();
        // Owners already set on the window are kept; this activity only fills the missing ones,
        // which the content view needs to find them.
        if (LifecycleSupport.findLifecycleOwner(decorView) == null) {
            decorView.setTag(2131034229, this);
        }
        if (ViewModelSupport.findViewModelStoreOwner(decorView) == null) {
            decorView.setTag(2131034233, this);
        }
        if (AndroidSupport.findSavedStateOwner(decorView) == null) {
            decorView.setTag(2131034232, this);
        }
        setContentView(view, ContentDefaults.layoutParams);
    }

    @Override
    public final void onPause() {
        // Clearing the flag before pausing makes the install receiver post a notification instead
        // of starting a dialog.
        WearState.resumed = false;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The flag is set after super.onResume so dialogs are only started into a resumed
        // activity.
        WearState.resumed = true;
        if (RfcommKt.hasPermission(this)) {
            AndroidSupport.startLinkService(this);
        }
        // A confirmation left while in the background is taken once and shown now.
        PendingConfirmation wg = WearState.takeConfirmation(null);
        if (wg != null) Installs.showConfirmation(this, wg);
    }
}
